/*
 * Callback that passes the ItemProgramaView.Tipo chosen in a header to its listener.
 */
package pt.iol.tviplayer.android.listeners;

import pt.iol.tviplayer.android.model.ItemProgramaView;

public interface HeaderListener {

	public void setAction(ItemProgramaView.Tipo tipoItemAlfabeto);
}
