package pt.iol.tviplayer.android.events;

/**
 * Posted by MainActivity once ad consent is obtained, so the screens showing banners reload them.
 */
public class ConsentReceivedEvent {
}
