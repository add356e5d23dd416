package pt.iol.tviplayer.android.listeners;

import pt.iol.tviplayer.android.model.ItemFragmentMultimedia;

/**
 * Callback for a tab of the video page bar (episodes, clips, ...).
 */
public interface BarraItemVideoListener {
    void onTipoSelected(ItemFragmentMultimedia.Tipo tipo);
}
