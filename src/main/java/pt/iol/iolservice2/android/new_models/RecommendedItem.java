package pt.iol.iolservice2.android.new_models;

/**
 * One item of the recommendations for a video.
 */
public class RecommendedItem {
    private String id;

    public String getId() {
        return id;
    }
}
