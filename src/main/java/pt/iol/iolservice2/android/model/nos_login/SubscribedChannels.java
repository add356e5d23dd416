/*
 * An empty class with no fields, methods or declared constructor, so its instances hold no data.
 */
package pt.iol.iolservice2.android.model.nos_login;

public class SubscribedChannels {
}
