/*
 * Callback that receives a loaded list of programmes; its element type is left open as List<?>, so
 * receivers cast the elements themselves.
 */
package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

public interface ProgramasListener {

	void onProgramsLoaded(final List<?> listaProgramas);

}
