package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.Artigo;

public interface ArtigoListener {

	/**
	 * The article, or null when it could not be fetched or read.
	 */
	void getArtigo(final Artigo artigo);

}
