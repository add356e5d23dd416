package pt.iol.tviplayer.android.events;

/**
 * Posted (sticky) when a program was added to the my list of the profile with the given id.
 */
public class AddedMyListProgramEvent {

    private final String profileId;

    public AddedMyListProgramEvent(String profileId) {
        this.profileId = profileId;
    }

    /**
     * The id of the profile whose list changed.
     */
    public String getData() {
        return profileId;
    }
}
