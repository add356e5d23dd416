/*
 * Links an item to a Programa, a Temporada and a Video, and holds an int numero and a sinopse
 * string, all set through setters after construction. The contains methods report which of the
 * three links are non-null.
 */
package pt.iol.iolservice2.android.model.tvi;

import java.io.Serializable;

import pt.iol.iolservice2.android.model.ItemBase;
import pt.iol.iolservice2.android.model.Video;

public class Episodio extends ItemBase implements Serializable {

	private static final long serialVersionUID=1L;

	private Programa programa;
	private Temporada temporada;
	private Video video;
	private int numero;
	private String sinopse;

	public boolean containsPrograma() {
		return programa!=null;
	}

	public boolean containsTemporada() {
		return temporada!=null;
	}

	public boolean containsVideo() {
		return video!=null;
	}

	/**
	 * Equal only when the argument is non-null and its inherited id is non-null and equals this
	 * one's id; the links, numero and sinopse play no part, so two items with the same id but
	 * different videos compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj==null)
			return false;

		Episodio e = (Episodio) obj;

		if(e.getId()!=null)
			return e.getId().equals(this.getId()) ;

		return false;
	}

	public int getNumero() {
		return numero;
	}

	public Programa getPrograma() {
		return programa;
	}

	public String getSinopse() {
		return sinopse;
	}

	public Temporada getTemporada() {
		return temporada;
	}

	public Video getVideo() {
		return video;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public void setPrograma(Programa programa) {
		this.programa = programa;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public void setTemporada(Temporada temporada) {
		this.temporada = temporada;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

}
