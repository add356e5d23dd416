/*
 * Runs the main screen against the backend rule's home rails, on a tall screen so that lower rails
 * are laid out. Each test taps what a user would, such as the carousel, live strip, rails, latest
 * episodes, continue-watching, my list or the error layout's retry. After each tap it checks what
 * started or appeared: a program page, a player video id, a channel extra or a dialog message. The
 * signed-in test first seeds my list and continue-watching on the server through the profile
 * client, then signs in. The failure test stops the backend before the screen is built.
 */
package pt.iol.tviplayer.android.videos;

import static org.junit.Assert.*;
import static pt.iol.tviplayer.android.AccountSteps.message;
import static pt.iol.tviplayer.android.AccountSteps.started;
import static pt.iol.tviplayer.android.AccountSteps.until;
import static pt.iol.tviplayer.android.videos.ContentSteps.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.models.responses.MyListMultimedia;
import pt.iol.iolservice2.android.retrofit.models.responses.SyncVideoProgressBody;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressInfoDTO;
import pt.iol.iolservice2.android.retrofit.models.responses.VideoProgressResponse;
import pt.iol.tviplayer.android.AccountSteps;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

/** The home of the main screen, against the backend's home rails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class HomeTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void carouselOpensAProgramAndChecksAVideo() {
        MainSmartphone main = home();
        ViewPager pager = main.findViewById(R.id.destaques_viewpager);
        // The carousel has three pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false skips smooth scrolling, so the page shows at once and its title can be
        // found.
        pager.setCurrentItem(0, false);
        tap(withText(main, "Amor à Vista"));
        assertEquals("p1", programPage(main));
        pager.setCurrentItem(1, false);
        tap(withText(main, "O último elétrico"));
        // a subscriber's video: the access check stops an anonymous user
        assertTrue(message().contains("exclusivo para assinantes"));
    }

    @Test
    public void liveStripOpensTheChannel() {
        MainSmartphone main = home();
        RecyclerView lives = main.findViewById(R.id.channelsList);
        assertEquals(3, lives.getAdapter().getItemCount());
        // Child 1 is the strip's second channel, and its id is read from the started intent.
        tap(lives.getChildAt(1));
        assertEquals("CNN", ((LiveItem) started(main).getSerializableExtra("CANALEMISSAO")).getId());
    }

    @Test
    public void railsOpenProgramsSeasonsVideosAndLatestEpisodes() {
        MainSmartphone main = home();
        // railAfter returns the view following the header, and its second child is the card that
        // is tapped.
        tap(((ViewGroup) railAfter(main, "Novelas e séries")).getChildAt(1));
        assertEquals("p4", programPage(main));
        tap(((ViewGroup) railAfter(main, "Novas temporadas")).getChildAt(0));
        // A season card opens the episodes view with the SEASON_EPISODES flag set.
        assertTrue(started(main).getBooleanExtra("SEASON_EPISODES", false));
        tap(withText(main, "O segredo revelado"));
        assertEquals("v221", playerVideo(main));
        // the latest episodes
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.ultimos_horizontal_view)).getAdapter().getItemCount());
        tap(withText(main, "A expulsão"));
        assertEquals("v203", playerVideo(main));
    }

    @Test
    public void signedInHomeContinuesWatchingAndShowsMyList() {
        // The bearer token comes from a direct login, and it seeds the server before the app signs
        // in.
        String bearer = "Bearer " + Backend.login("ana@example.com", "segredo1").getAccessToken();
        APIMultiProfileClient profiles = APIMultiProfileClient.getInstance();
        Backend.body(cb -> profiles.addToMyList2(bearer, cb, "2001", new MyListMultimedia("p2", "Casa dos Segredos", "c", null, "PRG")));
        Backend.<VideoProgressResponse>body(cb -> profiles.syncContinueWatching(bearer, cb, List.of(new SyncVideoProgressBody("2001",
                new VideoProgressInfoDTO[]{new VideoProgressInfoDTO(2000, "A cheia", "c", 900, "v113", 0.33, "u", "Amor à Vista", 2720, "d")}))));
        MainSmartphone main = AccountSteps.signIn("ana@example.com", "segredo1");
        // Both rails appear only after the signed-in home loads, so the test waits for both.
        until(() -> texts(main).contains("Continuar a Ver") && texts(main).contains("A minha lista"));
        tap(withText(main, "A cheia"));
        assertEquals("v113", playerVideo(main));
        // The default 0 would mean the app saved no progress before opening the player.
        assertEquals(900, Utils.getPreferences(main).getInt("CAV_PROGRESS", 0));
        View myList = railAfter(main, "A minha lista");
        tap(myList.findViewById(R.id.cardProgramLayoutCV));
        assertEquals("p2", programPage(main));
        // The options menu must be opened before each action inside it, for both share and remove.
        tap(myList.findViewById(R.id.mylist_options));
        tap(myList.findViewById(R.id.share_option));
        assertTrue(started(main).getStringExtra(Intent.EXTRA_TEXT).endsWith("/programa/casa-dos-segredos/p2"));
        tap(myList.findViewById(R.id.mylist_options));
        tap(myList.findViewById(R.id.remove_option));
        // Removing the only entry makes the whole my-list rail disappear.
        until(() -> !texts(main).contains("A minha lista"));
    }

    @Test
    public void failedHomeOffersARetry() throws Exception {
        // The server is stopped before the screen is built, so the first home load fails and the
        // error layout shows.
        backend.server.stop();
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().get();
        View error = main.findViewById(R.id.errorlayout);
        until(error::isShown);
        backend.server = BackendServer.start();
        // The new server may have a different address, so the property is updated before the
        // retry.
        System.setProperty("backend.url", backend.server.url());
        tap(main.findViewById(R.id.errorrefresh));
        until(() -> texts(main).contains("Novelas e séries"));
        assertFalse(error.isShown());
    }

    /**
     * Requires the header and its rail to share a parent with the rail right after the header; if
     * the header is the last child, getChildAt returns null.
     */
    private static View railAfter(MainSmartphone main, String title) {
        View header = withText(main, title);
        ViewGroup rails = (ViewGroup) header.getParent();
        return rails.getChildAt(rails.indexOfChild(header) + 1);
    }
}
