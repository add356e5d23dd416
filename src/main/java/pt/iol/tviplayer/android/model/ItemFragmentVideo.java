/*
 * One entry in a video screen's list: either a related video (built from a Video, kind
 * RELACIONADOS) or a marker of another kind such as a bar, about section, refresh row or error.
 * Equality compares only the kind.
 */
package pt.iol.tviplayer.android.model;

import java.io.Serializable;

import pt.iol.iolservice2.android.model.Video;

public class ItemFragmentVideo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Video video;
	private Tipo tipo;
	
	public enum Tipo {
		BARRA, SOBRE,  RELACIONADOS, ATUALIZAR, ERRO	
	}
	
	/**
	 * Only the kinds are compared, so two RELACIONADOS items holding different videos are equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o ==null?false:(((ItemFragmentVideo)o).getTipo().ordinal()==this.getTipo().ordinal());
	}
	
	public ItemFragmentVideo(Tipo tipo) {
		setTipo(tipo);
	}
	
	public ItemFragmentVideo(Video video) {
		super();
		setVideo(video);
		setTipo(Tipo.RELACIONADOS);
	}
	public Video getVideo() {
		return video;
	}
	public void setVideo(Video video) {
		this.video = video;
	}

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

}
