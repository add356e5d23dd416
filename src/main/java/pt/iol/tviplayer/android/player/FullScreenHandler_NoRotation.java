/*
 * Handles JW Player fullscreen requests by resizing the given ConstraintLayout container in place.
 * The constructor captures the player's layout params, and both the constructor and setContainer
 * capture a non-null container's layout params and system UI flags. setFullscreen(true) stretches
 * the container, hides the error and list views and switches to immersive flags, while
 * setFullscreen(false) puts these captured values back. Landscape is requested only for a non-null
 * multimedia whose isAoAlto is false, and the orientation lock is released on exit.
 */
package pt.iol.tviplayer.android.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.view.JWPlayerView;

import pt.iol.iolservice2.android.new_models.Multimedia;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The following class implements {@link FullscreenHandler}
 */
@SuppressWarnings("unused")
public class FullScreenHandler_NoRotation implements FullscreenHandler {

    public JWPlayerView playerView;
    public ViewGroup.LayoutParams playerLayoutParams;
    public ConstraintLayout containerLayout = null;
    public ViewGroup.LayoutParams containerLayoutParams;
    /**
     * Stays -1 until a container is supplied; afterwards it holds the flags to restore when
     * fullscreen ends.
     */
    public int savedUiVisibility = -1;
    public final VideoErrorView errorView;
    public StickyListHeadersListView listView;
    public int savedErrorVisibility = View.VISIBLE;
    public int savedListVisibility = View.VISIBLE;
    public Multimedia multimedia = null;
    public Activity activity = null;

    public FullScreenHandler_NoRotation(Activity activity, JWPlayerView playerView, ConstraintLayout containerLayout, final Multimedia multimedia, VideoErrorView errorView, StickyListHeadersListView listView) {
        this.playerView = playerView;
        // Captured before any fullscreen change so that exit can restore the player's original
        // size.
        playerLayoutParams = playerView.getLayoutParams();
        this.containerLayout = containerLayout;
        this.activity = activity;
        this.errorView = errorView;
        this.listView = listView;
        if(containerLayout!=null) {
            containerLayoutParams = containerLayout.getLayoutParams();
            savedUiVisibility = containerLayout.getSystemUiVisibility();
        }
        setMultimedia(multimedia);
    }

    /**
     * The player's fullscreen requests go straight to setFullscreen. Rotation changes are only
     * logged, and layout-flag and layout-param updates are ignored, so this class alone decides
     * the layout.
     */
    @Override  public void onFullscreenExitRequested()                  { setFullscreen(false); }
    @Override  public void onFullscreenRequested()                      { setFullscreen(true); }
    @Override public void onAllowRotationChanged( boolean allowed )     { Log.d("tviplayer","onAllowRotationChanged"); }
    @Override  public void setUseFullscreenLayoutFlags( boolean flags )   { }
    @Override public void updateLayoutParams(ViewGroup.LayoutParams params) {}
    /**
     * Sets the player to fullscreen or normal mode, depending on the parameter "fullscreen"
     * @param fullscreen if true, the player will be set to fullscreen, if false it will go back to
     *              the normal mode
     */
    public final void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            //When entering fullscreen mode, stretch the container over the whole screen
            if (activity != null && activity.getResources() != null) {
                if (containerLayoutParams != null) {
                    // The new params copy the saved originals rather than the current ones, so
                    // entering twice still starts from the normal layout.
                    ConstraintLayout.LayoutParams constraint = new ConstraintLayout.LayoutParams(containerLayoutParams);
                    constraint.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    constraint.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // A null multimedia is treated like an isAoAlto item, getting a 16:9 ratio and
                    // no orientation request; otherwise the ratio is 9:16 with a landscape
                    // request.
                    if(multimedia==null || multimedia.isAoAlto())
                        constraint.dimensionRatio = "16:9";
                    else
                        constraint.dimensionRatio = "9:16";
                    containerLayout.setLayoutParams(constraint);
                    if(multimedia!=null && !multimedia.isAoAlto()) {
                        if (activity != null) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }

                // The error and list views are hidden only when an activity with resources is
                // present, and each current visibility is saved first for exit.
                if (errorView != null) {
                    savedErrorVisibility = errorView.getVisibility();
                    errorView.setVisibility(View.GONE);
                }

                if (listView != null) {
                    savedListVisibility = listView.getVisibility();
                    listView.setVisibility(View.GONE);
                }
            }

            // The flags are re-read right before immersive mode is applied, replacing any value
            // captured earlier, so exit returns to the flags in effect at entry.
            savedUiVisibility = containerLayout.getSystemUiVisibility();
            containerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            if (activity != null) {
                // Requesting sensor portrait first turns the screen back toward portrait; sensor
                // then lets the device rotate freely again.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            }


            // As on the entry path, errorView and listView may be null (the live screen has no
            // list); containerLayout must be non-null.
            if (errorView != null)
                errorView.setVisibility(savedErrorVisibility);
            if (listView != null)
                listView.setVisibility(savedListVisibility);

            // Restores the flags, container params and player params from the saved values, then
            // tells the player its own fullscreen state is off.
            containerLayout.setSystemUiVisibility(savedUiVisibility);
            containerLayout.setLayoutParams(containerLayoutParams);
            playerView.setLayoutParams(playerLayoutParams);
            playerView.getPlayer().setFullscreen(false, true);
        }

        // Let the UI refresh its layout
        playerView.requestLayout();
        // postInvalidate queues the redraw through the view's message loop rather than drawing
        // immediately.
        playerView.postInvalidate();
    }

    /**
     * Re-captures params and flags for the new container; call this before entering fullscreen,
     * since exit restores whatever was captured.
     */
    public void setContainer(ConstraintLayout c){
        containerLayout = c;
        if(containerLayout!=null) {
            containerLayoutParams = containerLayout.getLayoutParams();
            savedUiVisibility = containerLayout.getSystemUiVisibility();
        }
    }

    public void setMultimedia(Multimedia mult) {
        multimedia = mult;
    }
}
