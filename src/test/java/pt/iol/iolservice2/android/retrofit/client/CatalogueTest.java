/*
 * Reads catalogue data from the test server through APITVIPlayerV2, APIFrontAPI and
 * APIMultiProfileClient, then checks titles, counts and times against that server's fixed data.
 * The home test chains its calls: the programme id taken from a home rail feeds the detail
 * request. The schedule test converts Gson objects to org.json so that JSONParserEmissao can read
 * them. The last test uses Backend.call directly, because Backend.body would fail on a 404.
 */
package pt.iol.iolservice2.android.retrofit.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pt.iol.iolservice2.android.Backend.body;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.new_models.HomePageContentArrayResponse;
import pt.iol.iolservice2.android.new_models.HomePageContentElem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.iolservice2.android.new_models.MultimediaPagination;
import pt.iol.iolservice2.android.new_models.NewEpisodesProgramElems;
import pt.iol.iolservice2.android.new_models.NewProgramDetails;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.iolservice2.android.new_models.RecommendedItem;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import retrofit2.Response;

/**
 * The catalogue: home, programme, season, schedule, recommendations and the Bearer episode list.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * The API client is a singleton shared by all tests, while the rule gives each test a new
     * server.
     */
    private static final APITVIPlayerV2 API = APITVIPlayerV2.INSTANCE;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void homeRailLeadsToAProgramAndItsSeason() {
        // loadHomePrograms takes only a callback, so the method reference fits Backend.body's job
        // directly. Index 3 is the fourth rail in the server's home data.
        HomePageContentElem rail = Backend.<HomePageContentArrayResponse>body(API::loadHomePrograms).getHomePageContentElem().get(3);
        assertEquals("Novelas e séries", rail.getRailTitle());
        // The rail's elems are decoded here with Gson as an array of programme models.
        NewProgramModel[] programs = new Gson().fromJson(rail.getElems(), NewProgramModel[].class);
        assertEquals("Lisboa Noir", programs[1].getTitle());

        // The first programme of the rail is the one whose details are fetched, so the expected
        // title belongs to programs[0], not to programs[1].
        NewProgramDetails details = body(cb -> API.loadProgramDetails(programs[0].getProgramId(), cb));
        assertEquals("Amor à Vista", details.getTitulo());
        assertEquals(2, details.getSeasons().get(1).getNumero());
        // The total counts every episode of the programme, not just one page of them.
        assertEquals(6, details.getEpisodes().getTotalResults());
        assertNotNull(details.getDireitos());

        // The call is made with fixed arguments, and the three titles expected back are compared
        // as one joined string.
        MultimediaPagination season = body(cb -> API.loadProgramPaginationAndSeason("p1", "episodios", "1", null, "2", cb));
        assertEquals("[A cheia, O herdeiro, Um ano depois]", titles(season.getMultimedias()));
    }

    @Test
    public void dayScheduleParsesIntoConsecutiveBroadcasts() throws Exception {
        LocalDate today = LocalDate.now();
        List<Emissao> day = new ArrayList<>();
        // Each schedule item arrives as a Gson JsonObject and is turned back into text. The
        // org.json copy is needed because JSONParserEmissao reads org.json.
        for (JsonObject item : Backend.<List<JsonObject>>body(cb -> API.loadChannelProgramsByDay("CNN", today.toString(), cb))) {
            JSONObject json = new JSONObject(item.toString());
            day.add(new JSONParserEmissao(json).parseEmissao(json));
        }
        assertEquals("CNN Dia", day.get(0).getPrograma().getTitulo());
        // The expected start is today at 06:15 in the system default zone, converted to epoch
        // milliseconds, the same unit that getLongDate returns.
        assertEquals(today.atTime(6, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), day.get(0).getLongDate());
        // Consecutive broadcasts touch: the first one's end time equals the second one's start
        // time.
        assertEquals(day.get(0).getLongDataFim(), day.get(1).getLongDate());
    }

    @Test
    public void recommendationsAndBearerEpisodes() {
        List<RecommendedItem> items = body(cb -> APIFrontAPI.INSTANCE.getRecommendedItems2("v113", cb));
        List<String> ids = items.stream().map(RecommendedItem::getId).toList();
        // The id list itself is the failure message, so a failed check shows what actually came
        // back.
        assertTrue(ids.toString(), ids.contains("v112") && ids.contains("v403"));
        // The item the recommendations are asked for must not appear among them.
        assertFalse(ids.contains("v113"));

        // The "Bearer " prefix is added by the caller; getEpisodes2 is passed the complete header
        // value.
        String bearer = "Bearer " + Backend.login("ana@example.com", "segredo1").getAccessToken();
        NewEpisodesProgramElems episodes = body(cb -> APIMultiProfileClient.getInstance().getEpisodes2(bearer, "p2", cb));
        assertEquals("[A expulsão, A entrada]", titles(episodes.getElems()));
    }

    @Test
    public void unknownProgramIsNotFound() {
        // Backend.call returns the response whatever its status, so a 404 can be checked here
        // instead of failing an assertion inside Backend.body.
        Response<NewProgramDetails> response = Backend.call(cb -> API.loadProgramDetails("p404", cb));
        assertEquals(404, response.code());
        assertNull(response.body());
    }

    /**
     * Turns items into a bracketed, comma-separated title string such as "[A cheia, O herdeiro, Um
     * ano depois]", so a whole ordered list can be compared in one assertion.
     */
    private static String titles(List<Multimedia> items) {
        return items.stream().map(Multimedia::getTitle).toList().toString();
    }
}
