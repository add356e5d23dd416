package pt.iol.tviplayer.android.events;

/**
 * A recommended video was tapped in the player: the player checks access to it and plays it.
 */
public class OnRecommendedClickEvent {

    private final String id;
    private final boolean autoPlay;

    public OnRecommendedClickEvent(String id, boolean autoPlay) {
        this.id = id;
        this.autoPlay = autoPlay;
    }

    public String getId() {
        return id;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
