package pt.iol.tviplayer.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J32: the parental rules: a profile's age limit against a content's rating, and the PIN encoding
 * that profiles are stored with and checked against.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aProfileSeesContentUpToItsAgeLimit() {
        assertTrue(Utils.isAccessAllowed("TP", ""));
        assertFalse(Utils.isAccessAllowed("TP", "AP10"));
        assertTrue(Utils.isAccessAllowed("AP12", "AP10"));
        assertFalse(Utils.isAccessAllowed("AP12", "AP16"));
        assertTrue(Utils.isAccessAllowed("AP16", "AP16"));
        assertTrue(Utils.isAccessAllowed("", "AP16"));
        assertFalse(Utils.isAccessAllowed("X", "TP"));
    }

    @Test
    public void aPinIsStoredEncodedAndMatchedOnlyByItself() {
        String stored = Utils.encodeDigits("1234");
        assertEquals("NzY1NA==", stored);
        assertTrue(Utils.matchesEncoded("1234", stored));
        assertFalse(Utils.matchesEncoded("4321", stored));
    }
}
