package pt.iol.tviplayer.android.events;

/**
 * Posted (sticky) when the my list of the profile with the given id was fetched again.
 */
public class MyListUpdatedEvent {

    private final String profileId;

    public MyListUpdatedEvent(String profileId) {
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
