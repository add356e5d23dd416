/*
 * Callback for a personal-area tablet bar action, keyed by TipoBarra, returning a boolean.
 */
package pt.iol.tviplayer.android.listeners;

import pt.iol.tviplayer.android.model.ItemAreaPessoal;

public interface BarraItemAreaPessoalTabletListener {
    boolean setAction(ItemAreaPessoal.TipoBarra tipo);
}
