/*
 * Forwards a player launch to the phone player: onCreate reads the episode, channel, auto-play and
 * fullscreen extras, may lock portrait, then finishes itself and starts PlayerMobileActivity with
 * the same four extras. Its back handling tries a few steps in a fixed order, and onDestroy clears
 * the Volley cache.
 */
package pt.iol.tviplayer.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import pt.iol.iolservice2.android.new_models.LiveItem;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.player.FragmentLiveTablet;
import pt.iol.tviplayer.android.player.FragmentVideoVodTablet;

public class PlayerActivity extends CustomActivity {
    public FragmentLiveTablet liveFragment;
    public FragmentVideoVodTablet vodFragment;
    public static final String logTag = "PlayerActivity";

    public LiveItem channelItem;
    public DrawerLayout drawerLayout;
    public Multimedia episode;

    @Override
    public boolean notifyInterstitialCounter() {
        // Order matters: an open end drawer is closed first, then the VOD fragment and then the
        // live fragment may consume the event, and super runs only when none of them returned
        // true.
        if(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return true;
        }
        if(vodFragment != null && vodFragment.handleBackPress())
            return true;
        if(liveFragment != null && liveFragment.handleBackPress())
            return true;
        return super.notifyInterstitialCounter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.parseColor("#F21A1C22"), Color.parseColor("#F21A1C22")), SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        Log.i(logTag, "Creating activity ...");
        setContentView(R.layout.frameactivity);
        // The action bar click opens the end drawer only while no live fragment is set.
        setupActionBar(null, false, v -> {
            if(liveFragment == null)
                drawerLayout.openDrawer(GravityCompat.END);
        });

        //noinspection deprecation
        episode = (Multimedia) getIntent().getExtras().getSerializable("EPISODIO");
        // Portrait is requested as a fixed orientation.
        if(episode != null && episode.isAoAlto()) {
            // Only an episode flagged by isAoAlto locks portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //noinspection deprecation
        channelItem = (LiveItem) (getIntent().getExtras().getSerializable("CANALEMISSAO"));
        // Both flags default to false when the extra is absent.
        boolean autoPlay = getIntent().getExtras().getBoolean("AUTO_PLAY", false);
        boolean isFullscreen = getIntent().getExtras().getBoolean("IS_FULLSCREEN", false);

        // The extras are copied as read, so a missing episode or channel is forwarded as null.
        Intent newIntent = new Intent(this, PlayerMobileActivity.class);
        newIntent.putExtra("EPISODIO", episode);
        newIntent.putExtra("CANALEMISSAO", channelItem);
        newIntent.putExtra("AUTO_PLAY", autoPlay);
        newIntent.putExtra("IS_FULLSCREEN", isFullscreen);
        // Finishing here removes this activity from the back stack, so backing out of the mobile
        // player does not return to it.
        finish();
        startActivity(newIntent);
    }

    @Override
    public void onDestroy() {
        // The cache of the service from getVolleyService is cleared before the superclass
        // teardown.
        getVolleyService().clearCache();
        super.onDestroy();
    }
}
