/*
 * Implements the player manager view's back-button listener interface, holding the custom video
 * fragment it was built with.
 */
package pt.iol.tviplayer.android.player;

public final class FragmentVideoBackButtonListener implements PlayerManagerView.BackButtonListener {
    public final FragmentVideoCustom fragment;

    public FragmentVideoBackButtonListener(FragmentVideoCustom fragment) {
        this.fragment = fragment;
    }
}
