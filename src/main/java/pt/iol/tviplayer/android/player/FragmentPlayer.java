/*
 * Base for phone player fragments. setupPlayer must run once the fragment is attached: it fetches
 * and clears the shared Volley service, stores the host PlayerMobileActivity, loads the light font
 * and routes volume keys to the music stream.
 */
package pt.iol.tviplayer.android.player;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tviplayer.android.PlayerMobileActivity;
import pt.iol.tviplayer.android.utils.Utils;

public class FragmentPlayer extends Fragment {

    public PlayerMobileActivity activity;

    /**
     * Static, so all instances share one reference, and each setupPlayer call replaces it.
     */
    public static IOLService2Volley service;

    public View view;
    public boolean isFullscreen;
    public Typeface typeface;

    public void setupPlayer(boolean isPlaylistItem){
        service = IOLService2Volley.getInstance(getActivity());
        // Every setup clears the service's cache.
        service.clearCache();
        activity = (PlayerMobileActivity) getActivity();

        if (!isPlaylistItem) {
            // Portrait is requested as a fixed orientation, so the screen stays in portrait.
            // Playlist items keep their current orientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        typeface = Utils.getLightFont(activity);

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

}
