/*
 * Builds the main screen, opens the FAQ and support entries of its menu, and checks the URL each
 * WebView last loaded. It then shows the about fragment directly and compares the article text.
 */
package pt.iol.tviplayer.android.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.iol.tviplayer.android.AccountSteps.until;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.Backend;
import pt.iol.tviplayer.android.MainSmartphone;
import pt.iol.tviplayer.android.R;

/** FAQ and support from the main menu, and the about article. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Rule public Backend backend = new Backend();

    @Test
    public void faqSupportAndAboutShowTheirPages() {
        MainSmartphone main = Robolectric.buildActivity(MainSmartphone.class).setup().get();
        main.findViewById(R.id.menu_perguntas).performClick();
        // The WebView only exists once the fragment transaction has run, so the test waits for it.
        until(() -> main.findViewById(R.id.mywebview) != null);
        assertEquals("https://streamhub.example/app/faq", shadowOf((WebView) main.findViewById(R.id.mywebview)).getLastLoadedUrl());
        main.findViewById(R.id.menu_support).performClick();
        until(() -> main.findViewById(R.id.supportWebview) != null);
        assertEquals("https://streamhub.example/app/suporte?app=android", shadowOf((WebView) main.findViewById(R.id.supportWebview)).getLastLoadedUrl());

        main.showFragment(AboutFragment.getInstance());
        // The article text is awaited until it is non-empty. It is trimmed before comparing, so
        // surrounding whitespace does not matter.
        until(() -> main.findViewById(R.id.about_text) != null && ((TextView) main.findViewById(R.id.about_text)).length() > 0);
        assertEquals("A app de vídeo do canal: diretos, programas e episódios.", ((TextView) main.findViewById(R.id.about_text)).getText().toString().trim());
    }
}
