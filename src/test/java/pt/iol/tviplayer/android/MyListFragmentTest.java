/*
 * Exercises the my-list screen and continue watching for profile "2001". Each test first seeds the
 * server through the profile API client with the saved bearer token, then opens the fragment from
 * the main menu. The screen's adapters are compared with the seeded data. Finally, the server's
 * own list is read back to confirm removals.
 */
package pt.iol.tviplayer.android;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.*;

import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.*;
import pt.iol.tviplayer.android.utils.Utils;

/** My list and continue watching of Ana's profile, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MyListFragmentTest {

    /**
     * A single client instance serves both the seeding and the read-back.
     */
    private static final APIMultiProfileClient PROFILES = APIMultiProfileClient.getInstance();

    @Rule public Backend backend = new Backend();

    private MainSmartphone main;
    private String bearer;

    @Before
    public void signInAsAna() {
        main = signIn("ana@example.com", "segredo1");
        // Built once after sign-in from the token that sign-in saved.
        bearer = "Bearer " + Utils.getPreferences(main).getString("accessToken", "");
    }

    private MyListFragment open() {
        main.findViewById(R.id.menu_mylist).performClick();
        // The cast on the next line only holds because this waits until the frame holds a
        // MyListFragment.
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MyListFragment);
        return (MyListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void add(MyListMultimedia item) {
        Backend.body(cb -> PROFILES.addToMyList2(bearer, cb, "2001", item));
    }

    @Test
    public void savedItemsAreListedOpenedSharedAndRemoved() {
        // The items built with the program constructor land in the programs list and the one built
        // with the video constructor in the videos list, which gives the counts of 2 and 1 awaited
        // below.
        add(new MyListMultimedia("p1", "Amor à Vista", "c", null, "PRG"));
        add(new MyListMultimedia("p2", "Casa dos Segredos", "c", null, "PRG"));
        add(new MyListMultimedia("v113", "A cheia", "c", "VOD", "Amor à Vista", 2720));
        MyListFragment list = open();
        until(() -> list.myProgramsAdapter.getItemCount() == 2 && list.myVodsAdapter.getItemCount() == 1);

        row(list.myProgramsRecyclerView, 0).findViewById(R.id.cardProgramLayoutCV).performClick();
        assertEquals(ProgramActivity.class.getName(), started(main).getComponent().getClassName());
        row(list.myVodsRecyclerView, 0).findViewById(R.id.share_option).performClick();
        assertEquals(Intent.ACTION_SEND, started(main).getAction());

        // Removing the first program leaves one; clearing the videos needs the dialog confirmed.
        row(list.myProgramsRecyclerView, 0).findViewById(R.id.remove_option).performClick();
        until(() -> list.myProgramsAdapter.getItemCount() == 1);
        list.myVodsRemoveAllButton.performClick();
        answer(POSITIVE);
        until(() -> list.emptyStateContainerVods.isShown());
        // The server keeps the one program and no videos.
        MyListDTO left = Backend.body(cb -> PROFILES.getMyList2(bearer, cb, "2001"));
        assertEquals(1, left.getProgramas().size());
        assertTrue(left.getVideos().isEmpty());
    }

    @Test
    public void continueWatchingShowsTheProfilesProgressAndResumesIt() {
        // The 900 given here for video v113 is the value that reappears in preferences once the
        // row is tapped.
        VideoProgressInfoDTO cheia = new VideoProgressInfoDTO(2000, "A cheia", "c", 900, "v113", 0.33, "u", "p1", 2720, "d");
        Backend.<VideoProgressResponse>body(cb -> PROFILES.syncContinueWatching(bearer, cb,
                List.of(new SyncVideoProgressBody("2001", new VideoProgressInfoDTO[]{cheia}))));
        MyListFragment list = open();
        until(() -> list.continueWatchingAdapter.getItemCount() == 1 && list.continueWatchingTitle.isShown());
        tap(list.continueWatchingRecyclerView, 0);
        // Tapping the row stores that progress under CAV_PROGRESS and starts the player.
        assertEquals(900, Utils.getPreferences(main).getInt("CAV_PROGRESS", 0));
        assertEquals(PlayerActivity.class.getName(), started(main).getComponent().getClassName());
    }
}
