/*
 * Serializable list item pairing a Tipo row kind with an optional Multimedia. Rows are built
 * through one of two constructors, and the multimedia is left null when only a Tipo is given.
 */
package pt.iol.tviplayer.android.model;

import java.io.Serializable;

import pt.iol.iolservice2.android.new_models.Multimedia;

public class ItemFragmentMultimedia implements Serializable{

	private static final long serialVersionUID = 1L;
	public enum Tipo {
		BARRA,
		EPISODIOS, 
		POPULARES,
		ATUALIZAR,
		ERRO,
		AD;
		
		public static Tipo[] all() {
			return new Tipo[] {BARRA, EPISODIOS, POPULARES, ATUALIZAR, ERRO, AD};
		}
	}
	
	public Tipo tipo;
	public Multimedia multimedia;
	

	public Multimedia getMultimedia(){
		return multimedia;
	}
	
	public Tipo getTipo(){
		return tipo;
	}
	
	public void setMultimedia(Multimedia v){
		multimedia = v;
	}
	
	public void setTipo(Tipo t){
		tipo = t;
	}
	
	public ItemFragmentMultimedia(Tipo t){
		setTipo(t);
		// At this point the multimedia field is still null.
		setMultimedia(this.multimedia);
	}

	/**
	 * Equality depends only on tipo, so two EPISODIOS items holding different Multimedia objects
	 * compare equal. Null returns false.
	 */
	public boolean equals(Object object){
		if (object == null)
			return false;
		ItemFragmentMultimedia item =  ((ItemFragmentMultimedia)object);
		if (item.getTipo().ordinal() == this.getTipo().ordinal())
				return true;
		
		return false;
	}

	public ItemFragmentMultimedia(Multimedia c, Tipo t){
		setTipo(t);
		setMultimedia(c);
	}
}
