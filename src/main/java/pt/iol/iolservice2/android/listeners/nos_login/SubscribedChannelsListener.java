/*
 * Callback reporting a boxed Boolean subscription flag, which may therefore be null.
 */
package pt.iol.iolservice2.android.listeners.nos_login;

public interface SubscribedChannelsListener {
    void getsubscribedChannels(Boolean subscribed);
}
