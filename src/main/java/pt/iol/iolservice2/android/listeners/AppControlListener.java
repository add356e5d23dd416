/*
 * Callback that delivers a loaded AppControl, or signals failure through onError.
 */
package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.AppControl;

public interface AppControlListener {

	void onAppControlReceived(final AppControl appControl);
	void onError();

}
