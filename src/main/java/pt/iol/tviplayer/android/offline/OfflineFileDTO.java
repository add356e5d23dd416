package pt.iol.tviplayer.android.offline;

/**
 * One offline file row: its name and its duration in milliseconds.
 */
public class OfflineFileDTO {

    private final String name;
    private final long duration;

    public OfflineFileDTO(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
