package pt.iol.tviplayer.android.listeners;

import pt.iol.tviplayer.android.model.ItemAreaPessoal;

/**
 * Callback for a tab of the personal-area bar. hasChangesView tells whether the save/cancel bar is
 * showing; the return value tells whether the adapter may switch to the tab.
 */
public interface BarraItemAreaPessoalListener {
    boolean onBarraItemSelected(ItemAreaPessoal.TipoBarra tipo, boolean hasChangesView);
}
