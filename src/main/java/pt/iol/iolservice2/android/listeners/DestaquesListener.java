/*
 * Callback that receives the loaded destaques list; its element type is left open as List<?>, so
 * receivers cast the elements themselves.
 */
package pt.iol.iolservice2.android.listeners;

import java.util.List;

public interface DestaquesListener {

	void onDestaquesLoaded(final List<?> listaDestaque);

}
