/*
 * Serializable row for a program-page list, made of a Tipo row kind and an optional Multimedia.
 * Items are built through three constructors: by kind only, by multimedia and kind, or as an ad
 * marker.
 */
package pt.iol.tviplayer.android.model;

import java.io.Serializable;

import pt.iol.iolservice2.android.new_models.Multimedia;

public class ItemProgramaView implements Serializable{

	private static final long serialVersionUID = 1L;

	public enum Tipo {
		BLANKLINE,
		BARRA,
		DIRETO,
		EPISODIO_ULTIMOS, 
		EPISODIO_POPULARES,
		CLIPS,
		SOBRE,
		ATUALIZAR,
		AD,
		IMAGE,
		TAB,
		TEMPORADAS,
		EMPTY_LIST_NOTIFIER;

		public static Tipo[] all() {
			return new Tipo[] {BLANKLINE, BARRA, DIRETO, EPISODIO_ULTIMOS, EPISODIO_POPULARES, CLIPS, SOBRE, ATUALIZAR, AD, IMAGE, TAB, TEMPORADAS, EMPTY_LIST_NOTIFIER};
		}
	}

	// Declaration of variables
	public Tipo tipo;
	public Multimedia multimedia;
	
	// Exclusive getters
	public Multimedia getMultimedia(){
		return multimedia;
	}

	public Tipo getTipo(){
		return tipo;
	}

	// Exclusive setters
	public void setMultimedia(Multimedia m_ultimo){
		multimedia = m_ultimo;
	}

	public void setTipo(Tipo t){
		tipo = t;
	}

	public ItemProgramaView(Tipo t){
		setTipo(t);
	}

	public ItemProgramaView(Multimedia m_ultimo, Tipo t){
		setMultimedia(m_ultimo);
		setTipo(t);
	}
	
	/**
	 * The tipo string is not read. When isAD is false, tipo stays null.
	 */
	public ItemProgramaView(String tipo, boolean isAD){
		if(isAD){
			setTipo(Tipo.AD);
		}
	}
}
