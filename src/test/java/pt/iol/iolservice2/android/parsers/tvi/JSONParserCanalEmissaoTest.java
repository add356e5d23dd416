/*
 * Feeds hand-written JSON straight to JSONParserCanalEmissao, with no server, and checks the
 * fields and the flags it reads from each channel's keyword list. The tests cover well-formed
 * items, items with missing keys, and a feed whose list key is not "elem".
 */
package pt.iol.iolservice2.android.parsers.tvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;

/**
 * The channel feed that the live menu and the TV guide are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserCanalEmissaoTest {

    @Test
    public void parsesChannelsWithTheirFlags() throws Exception {
        // The first channel has all three of its keywords and a numeric number. The second has a
        // string where a number goes, no videoUrl, and a single keyword.
        JSONObject feed = new JSONObject("{\"elem\":["
                + "{\"id\":\"1\",\"idCanal\":\"TVI\",\"caminho\":\"TVI\",\"label\":\"TVI\",\"numero\":4,\"videoUrl\":\"http://h/tvi.m3u8\","
                + "\"palavrasChaveControlo\":[\"tviplayer_live\",\"tviplayer_guiatv\",\"tviplayer_menu_app\"]},"
                + "{\"id\":\"2\",\"idCanal\":\"CNN\",\"caminho\":\"CNN\",\"label\":\"CNN\",\"numero\":\"x\",\"palavrasChaveControlo\":[\"role_nos\"]}]}");

        // parseList keeps the feed order, which is why channels.get(0) is the TVI item.
        List<CanalEmissao> channels = new JSONParserCanalEmissao(feed).parseList();

        assertEquals(2, channels.size());
        CanalEmissao tvi = channels.get(0);
        assertEquals("TVI", tvi.getIdCanal());
        assertEquals(4, tvi.getNumero());
        assertEquals("http://h/tvi.m3u8", tvi.getVideoUrl());
        // Each of the three keywords sets its own flag. isProgramas stays false because no keyword
        // for it is present.
        assertTrue(tvi.isLive());
        assertTrue(tvi.isGrelha());
        assertTrue(tvi.isMenuApp());
        assertFalse(tvi.isProgramas());
        // a mistyped number reads 0, and role_nos marks the channel as live
        assertEquals(0, channels.get(1).getNumero());
        assertTrue(channels.get(1).isLive());
    }

    @Test
    public void missingKeywordsOrListGiveNoFlagsAndNoItems() throws Exception {
        // The item has only id, idCanal and caminho, so this checks that missing keys neither
        // throw nor set flags.
        JSONObject feed = new JSONObject("{\"elem\":[{\"id\":\"3\",\"idCanal\":\"TVI_INT\",\"caminho\":\"TVI_INT\"}]}");
        CanalEmissao channel = new JSONParserCanalEmissao(feed).parseList().get(0);
        assertEquals("TVI_INT", channel.getIdCanal());
        // Without a palavrasChaveControlo array, every flag checked here reads false.
        assertFalse(channel.isLive());
        assertFalse(channel.isMenuApp());

        // The list is read only under "elem". A feed that names it "elems" yields an empty list,
        // not an exception.
        assertTrue(new JSONParserCanalEmissao(new JSONObject("{\"elems\":[]}")).parseList().isEmpty());
    }
}
