/*
 * Callback that receives a loaded channel list; its element type is left open as List<?>, so
 * receivers cast the elements themselves.
 */
package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

public interface CanaisEmissaoListener {

	void onChannelsLoaded(final List<?> listaCanais);

}
