package pt.iol.tviplayer.android.events;

/**
 * Posted when the user asks to log out from the personal area.
 */
public class LogoutEvent {
}
