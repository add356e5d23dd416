package pt.iol.tviplayer.android.listeners;

/**
 * Runs the action that was waiting for the user's answer about unsaved changes, or for a dialog
 * to close.
 */
public interface AfterChangesListener {
    void afterChanges();
}
