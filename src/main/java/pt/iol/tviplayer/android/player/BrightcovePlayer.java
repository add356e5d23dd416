package pt.iol.tviplayer.android.player;

import android.support.v4.app.Fragment;

/**
 * Declares no members; subclasses inherit only plain Fragment behaviour from it.
 */
public abstract class BrightcovePlayer extends Fragment {

}
