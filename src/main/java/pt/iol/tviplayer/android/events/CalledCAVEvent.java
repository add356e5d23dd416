package pt.iol.tviplayer.android.events;

/**
 * Posted (sticky) when the continue-watching list of the profile with the given id was fetched.
 */
public class CalledCAVEvent {

    private final String profileId;

    public CalledCAVEvent(String profileId) {
        this.profileId = profileId;
    }

    /**
     * The id of the profile whose list was fetched.
     */
    public String getValue() {
        return profileId;
    }
}
