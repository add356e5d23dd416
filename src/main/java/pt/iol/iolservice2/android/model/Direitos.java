/*
 * Serializable holder of two flags that have getters only. A true value means the live or
 * on-demand stream has no rights, and both flags default to false.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

public class Direitos implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean semDireitosLive;
	private boolean semDireitosVod;

	public boolean liveHasNoRights() {
		return semDireitosLive;
	}

	public boolean vodHasNoRights() {
		return semDireitosVod;
	}

}
