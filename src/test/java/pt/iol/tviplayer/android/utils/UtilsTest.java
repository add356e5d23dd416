/*
 * Covers three utility behaviours: the age limit of a profile against a content's rating, encoding
 * and matching a PIN, and a second channel load with the backend unreachable. That second load
 * must yield the same channel ids as the first one, which succeeded.
 */
package pt.iol.tviplayer.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.iol.tviplayer.android.AccountSteps.until;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.tviplayer.android.MainSmartphone;

/**
 * The parental rules: a profile's age limit against a content's rating, and the PIN encoding
 * that profiles are stored with and checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aProfileSeesContentUpToItsAgeLimit() {
        // Worked cases: TP accepts an empty rating but refuses AP10. AP12 accepts AP10 but refuses
        // AP16, and AP16 accepts AP16, so the limit is inclusive.
        assertTrue(Utils.isAccessAllowed("TP", ""));
        assertFalse(Utils.isAccessAllowed("TP", "AP10"));
        assertTrue(Utils.isAccessAllowed("AP12", "AP10"));
        assertFalse(Utils.isAccessAllowed("AP12", "AP16"));
        assertTrue(Utils.isAccessAllowed("AP16", "AP16"));
        // An empty profile limit accepts even AP16, while an unknown limit "X" refuses TP.
        assertTrue(Utils.isAccessAllowed("", "AP16"));
        assertFalse(Utils.isAccessAllowed("X", "TP"));
    }

    @Test
    public void aPinIsStoredEncodedAndMatchedOnlyByItself() {
        String stored = Utils.encodeDigits("1234");
        // The exact encoded form is pinned, so PINs already stored keep matching.
        assertEquals("NzY1NA==", stored);
        assertTrue(Utils.matchesEncoded("1234", stored));
        assertFalse(Utils.matchesEncoded("4321", stored));
    }

    @Test
    public void offlineTheChannelsComeFromTheCopyTheLastLoadCached() {
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().get();
        List<String> loads = new ArrayList<>();
        Utils.loadChannels(main, list -> loads.add(ids(list)));
        // The first load must finish, and fill the cached copy, before the backend address is
        // broken.
        until(() -> loads.size() == 1);
        // From here on the load fails to reach the backend, so the second result can only come
        // from the cache.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        Utils.loadChannels(main, list -> loads.add(ids(list)));
        until(() -> loads.size() == 2);
        assertEquals(loads.get(0), loads.get(1));
    }

    private static String ids(List<?> channels) {
        List<String> ids = new ArrayList<>();
        // A null list becomes "[]", and comparing strings lets the two results be checked in one
        // equality.
        if (channels != null) for (Object c : channels) ids.add(((CanalEmissao) c).getIdCanal());
        return ids.toString();
    }
}
