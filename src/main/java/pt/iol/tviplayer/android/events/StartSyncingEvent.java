package pt.iol.tviplayer.android.events;

/**
 * Starts (true) or stops (false) the periodic continue-watching sync.
 */
public class StartSyncingEvent {

    private final boolean startSyncing;

    public StartSyncingEvent(boolean startSyncing) {
        this.startSyncing = startSyncing;
    }

    public boolean shouldStartSyncing() {
        return startSyncing;
    }
}
