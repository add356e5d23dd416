/*
 * Implements the player manager view's fullscreen-listener interface, holding the tablet live
 * fragment it was built with.
 */
package pt.iol.tviplayer.android.player;

public final class FragmentLiveFullscreenListener implements PlayerManagerView.OnFullscreenListener {
    public final FragmentLiveTablet fragment;

    public FragmentLiveFullscreenListener(FragmentLiveTablet fragment) {
        this.fragment = fragment;
    }
}
