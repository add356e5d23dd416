/*
 * Base for tablet player fragments. setupTablet, called once attached, stores the host
 * PlayerActivity, takes its Volley service, loads the light font, routes volume keys to music and
 * reads tablet_full, which depends on resource qualifiers.
 */
package pt.iol.tviplayer.android.player;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class FragmentPlayerTablet extends Fragment {

    public PlayerActivity activity;
    public IOLService2Volley service;

    public View view;
    public boolean isInitialized;
    public boolean isTabletFull;
    public Typeface typeface;

    public void setupTablet() {
        activity = (PlayerActivity) getActivity();
        service = activity.getVolleyService();

        typeface = Utils.getLightFont(activity);

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
    }
}
