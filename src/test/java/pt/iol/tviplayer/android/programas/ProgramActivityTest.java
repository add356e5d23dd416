/*
 * Tests ProgramActivity against the Backend rule's server. open builds the activity with extras
 * for the program, whether to list one season's episodes, and the season, then waits for the list
 * to lay out. Helpers read the video ids from ProgramAdapter's items, join view texts, look inside
 * the latest dialog, and follow the access check's intent to the video or channel it carries.
 * Paging and search tests set the server's page size to 5, so p1's six episodes span two pages.
 * logIn leaves tokens, user and first profile stored for the My list and premium tests.
 */
package pt.iol.tviplayer.android.programas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.programas.Steps.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.retrofit.client.APIClient;
import pt.iol.iolservice2.android.retrofit.client.APIMultiProfileClient;
import pt.iol.iolservice2.android.retrofit.client.APITVIPlayerV2;
import pt.iol.iolservice2.android.retrofit.models.responses.MultiProfilesResponse;
import pt.iol.tviplayer.android.ProgramActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Utils;

/** The program page (ProgramFragment, or SeasonEpisodesFragment) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProgramActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** The page as Utils.openProgramActivity asks for it, once its list is laid out. */
    private static ProgramActivity open(String program, boolean seasonEpisodes, String season) {
        // season is null for the full program page; seasonEpisodes true with a season number opens
        // the one-season list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class).putExtra("PROGRAM_ID", program)
                .putExtra("SEASON_EPISODES", seasonEpisodes).putExtra("seasonNumber", season);
        ProgramActivity page = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
        // Each pass re-reads the view because it may not exist yet; more than one laid-out child
        // means the list holds more than a single row before tests read it.
        until(() -> list(page) != null && list(page).getAdapter() != null && list(page).getChildCount() > 1);
        return page;
    }

    private static RecyclerView list(ProgramActivity page) {
        return page.findViewById(R.id.nonScrollListView);
    }

    /** The ids of the videos in the list, in order. */
    private static String ids(RecyclerView list) {
        // Items without a multimedia are dropped, so only videos count; ids are joined with single
        // spaces, for example "v113 v112 v111".
        return ((List<?>) ((ProgramAdapter) list.getAdapter()).items).stream().map(i -> ((ItemProgramaView) i).getMultimedia())
                .filter(m -> m != null).map(Multimedia::getId).collect(Collectors.joining(" "));
    }

    /** The texts of the views, joined by spaces. */
    private static String text(ProgramActivity page, int... ids) {
        // Each id must name a TextView on the page; five views give one string such as "Amor à
        // Vista 12 AP Novela nacional 2024".
        return Arrays.stream(ids).mapToObj(id -> ((TextView) page.findViewById(id)).getText()).collect(Collectors.joining(" "));
    }

    /** A view of the dialog shown last, if it has one. */
    private static <V extends View> V inDialog(int id) {
        // Returns null both when no dialog was shown and when the latest dialog lacks the view,
        // which lets until poll for it.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void click(ProgramActivity page, int id) {
        page.findViewById(id).performClick();
    }

    /** Logged in as the app's login and profile choice leave it: the tokens, the user, the first profile. */
    private static SharedPreferences logIn(String email, String password) {
        UserService.create(RuntimeEnvironment.getApplication()); // as the login screen does
        var login = Backend.login(email, password);
        SharedPreferences prefs = Utils.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("accessToken", login.getAccessToken()).putString("refreshToken", login.getRefreshToken()).commit();
        // The user call gets the bare access token, while the profile call below gets it with the
        // "Bearer " prefix.
        UserService.updateUser(Backend.body(cb -> APIClient.INSTANCE.getUser2(login.getAccessToken(), cb)));
        // Saves the list's first profile; get(0) throws if the account has none.
        Utils.saveCurrentProfile(Backend.<List<MultiProfilesResponse>>body(cb -> APIMultiProfileClient.getInstance()
                .getAllProfiles2("Bearer " + login.getAccessToken(), cb)).get(0), RuntimeEnvironment.getApplication());
        return prefs;
    }

    /** The video or channel that the access check lets through to the player. */
    private static String played(ProgramActivity page) {
        Intent player = next(page); // PlayerActivity, which hands on to the player
        // A VOD intent carries EPISODIO and a live one CANALEMISSAO; with neither, the getId call
        // fails.
        return player.hasExtra("EPISODIO") ? ((Multimedia) player.getSerializableExtra("EPISODIO")).getId()
                : ((LiveItem) player.getSerializableExtra("CANALEMISSAO")).getId();
    }

    @Test
    public void headerShowsTheProgramAndOpensShareInfoAndTrailer() {
        ProgramActivity page = open("p1", false, null);
        assertEquals("Amor à Vista 12 AP Novela nacional 2024", text(page, R.id.program_title, R.id.program_classification,
                R.id.program_classification_ap, R.id.program_category, R.id.program_year));
        click(page, R.id.programShareLayout);
        Intent share = shadowOf(page).getNextStartedActivity();
        // Action and text are joined so one assertion checks both; the shared text is the server
        // URL plus "/programas/p1".
        assertEquals(Intent.ACTION_SEND + " " + backend.server.url() + "/programas/p1", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        click(page, R.id.programInfoLayout);
        // The info dialog appears only after its content loads, so the test polls for the synopsis
        // view.
        until(() -> inDialog(R.id.program_info_sinopse) != null);
        assertEquals("Duas famílias do Douro presas a um segredo antigo.", ((TextView) inDialog(R.id.program_info_sinopse)).getText().toString());
        click(page, R.id.programTrailerLayout);
        // The trailer goes through the same access check as an episode; v131 is the id expected.
        assertEquals("v131", played(page));
    }

    @Test
    public void tabsShowTheirOwnAndPageToTheLastPage() {
        // With a page size of 5 the latest tab first shows v113 to v102, and v101 arrives only
        // with page 2.
        backend.server.setPageSize(5);
        ProgramActivity page = open("p1", false, null);
        RecyclerView list = list(page);
        assertEquals("v113 v112 v111 v103 v102", ids(list));
        click(page, R.id.pvh_buttonclips);
        // The clips tab shows its own two items, not the episodes.
        assertEquals("v122 v121", ids(list));
        click(page, R.id.pvh_buttonpopulares);
        // Scrolling far past the end asks for the next page; the populares order runs oldest first
        // and ends with the clips, eight ids in all.
        list.scrollBy(0, 100_000);
        until(() -> ids(list).equals("v101 v102 v103 v111 v112 v113 v122 v121"));
        click(page, R.id.pvh_buttonultimos);
        for (int i = 0; i < 3; i++) { // page 2, then the empty page 3 that ends the paging
            list.scrollBy(0, 100_000);
            // The condition already holds after page 2, so later passes return at once and the
            // scroll only asks for page 3; the final equality shows nothing more was appended.
            until(() -> ids(list).endsWith("v101"));
        }
        assertEquals("v113 v112 v111 v103 v102 v101", ids(list));
    }

    @Test
    public void searchAndSeasonNarrowTheEpisodesAndAnEmptyResultSaysSo() {
        backend.server.setPageSize(5);
        ProgramActivity page = open("p1", false, null);
        RecyclerView list = list(page);
        EditText search = page.findViewById(R.id.pesquisa_edittext_episodios);
        // The uppercase query still finds v113, so the search ignores case.
        search.setText("CHEIA");
        click(page, R.id.search_button);
        until(() -> ids(list).equals("v113"));
        search.setText("nada disto");
        click(page, R.id.search_button);
        // The empty text view is looked up on each pass because it may not exist until the empty
        // result arrives.
        until(() -> page.findViewById(R.id.empty_list_text) != null);
        assertEquals(page.getString(R.string.empty_program_list), text(page, R.id.empty_list_text));
        // Cancel restores the unfiltered first page.
        click(page, R.id.pesquisa_cancel_episodios);
        until(() -> ids(list).equals("v113 v112 v111 v103 v102"));

        click(page, R.id.search_seasons);
        until(() -> inDialog(R.id.picker) != null);
        RecyclerView picker = inDialog(R.id.picker);
        until(() -> picker.findViewHolderForAdapterPosition(1) != null);
        // Position 1 of the picker is "Temporada 1", whose episodes are v103 v102 v101.
        picker.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.season_tv).performClick();
        until(() -> ids(list).equals("v103 v102 v101"));
        assertEquals("Temporada 1", text(page, R.id.season_selected));
    }

    @Test
    public void seasonEpisodesListsTheSeasonAndPlaysThroughTheAccessCheck() {
        // Season "2" travels as a string extra, and the list holds only that season's three
        // episodes.
        ProgramActivity page = open("p1", true, "2");
        assertEquals("v113 v112 v111", ids(list(page)));
        // Position 1 is v112, and its card click runs the access check.
        list(page).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.episodio_card).performClick();
        assertEquals("v112", played(page));
    }

    @Test
    public void onAirNowOpensTheLiveChannelThroughTheAccessCheck() {
        main(); // the link looks the channel up among those the main screen loaded
        // The program comes from the first on-air entry the server returns, so the page opened is
        // one currently on air.
        List<JsonObject> onAir = Backend.body(cb -> APITVIPlayerV2.INSTANCE.loadChannelsPrograms(cb));
        ProgramActivity page = open(onAir.get(0).getAsJsonObject("programa").get("id").getAsString(), false, null);
        // pv_direto shows once the page has matched the program to a loaded channel.
        until(() -> page.findViewById(R.id.pv_direto).isShown());
        click(page, R.id.pw_layout);
        assertEquals("TVI", played(page));
    }

    @Test
    public void myListNeedsALoginThenAddsAndRemovesTheProgram() {
        click(open("p2", false, null), R.id.programMyListLayout);
        // Without a login, the My list tap shows the register dialog.
        assertTrue(inDialog(R.id.registerButton).isShown());

        SharedPreferences prefs = logIn("ana@example.com", "segredo1");
        ProgramActivity page = open("p2", false, null);
        click(page, R.id.programMyListLayout);
        // The check looks for the quoted id, which longer ids such as p20 would not match; the
        // second tap then removes it.
        until(() -> prefs.getString("myList", "").contains("\"p2\""));
        click(page, R.id.programMyListLayout);
        until(() -> !prefs.getString("myList", "").contains("\"p2\""));
    }

    @Test
    public void premiumReCheckKeepsTheSubscription() {
        logIn("rui@example.com", "segredo2").edit().putLong("lastPremiumCheckedTs", 0).commit(); // a day went by since the last check
        UserService.setSubscribed(false); // and the flag is stale
        open("p1", false, null);
        // open starts the re-check as the page loads; until waits for the subscribed flag it sets.
        until(UserService::isSubscribed);
    }
}
