package pt.iol.tviplayer.android.events;

/**
 * Answer of the personal-area save bar: true saves the pending changes, false discards them.
 */
public class SaveCancelEvent {

    private final boolean save;

    public SaveCancelEvent(boolean save) {
        this.save = save;
    }

    public boolean isSave() {
        return save;
    }
}
