package pt.iol.tviplayer.android.listeners;

/**
 * Called by Utils.showErrorMessage as the error layout is shown, so the caller can hide its
 * content views.
 */
public interface ErrorMessageListener {
    void onErrorShown();
}
