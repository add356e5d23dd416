package pt.iol.tviplayer.android.events;

/**
 * Shows (true) or hides (false) the loading overlay of the program page.
 */
public class ShowSpinnerEvent {

    private final boolean show;

    public ShowSpinnerEvent(boolean show) {
        this.show = show;
    }

    public boolean shouldShow() {
        return show;
    }
}
