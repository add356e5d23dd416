package pt.iol.tviplayer.android.events;

/**
 * Posted (sticky) when the current profile changed to the profile with the given id.
 */
public class ChangedProfileEvent {

    private final String profileId;

    public ChangedProfileEvent(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * The same profile id, under the name some subscribers read it by.
     */
    public String getData() {
        return profileId;
    }

    /**
     * The same profile id, under the name some subscribers read it by.
     */
    public String getValue() {
        return profileId;
    }
}
