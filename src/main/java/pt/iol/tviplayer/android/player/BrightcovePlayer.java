/*
 * Abstract Fragment base for a player screen that declares no members of its own.
 */
package pt.iol.tviplayer.android.player;

import androidx.fragment.app.Fragment;

public abstract class BrightcovePlayer extends Fragment {

}
