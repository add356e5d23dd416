package pt.iol.tviplayer.android.events;

/**
 * Posted when the user or the current profile may have changed, so the menus redraw name and
 * photo.
 */
public class UserInfoUpdateEvent {
}
