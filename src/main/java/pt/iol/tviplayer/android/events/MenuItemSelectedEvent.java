package pt.iol.tviplayer.android.events;

/**
 * Asks the main menu to highlight the entry with the given view id.
 */
public class MenuItemSelectedEvent {

    private final int menuId;

    public MenuItemSelectedEvent(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
