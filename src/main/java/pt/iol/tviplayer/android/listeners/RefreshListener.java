package pt.iol.tviplayer.android.listeners;

/**
 * Asked by a list adapter when its last row is reached, so the owner loads the next page.
 */
public interface RefreshListener {
    void refresh();
}
