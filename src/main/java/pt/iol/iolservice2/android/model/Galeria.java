/*
 * Serializable gallery made of an id, a list of Multimedias items and a size value that is stored
 * separately.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Galeria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private ArrayList<Multimedias> multimedias;
	/**
	 * Set on its own; nothing here keeps it equal to multimedias.size().
	 */
	private int tamanho;

	public String getId() {
		return id;
	}

	public ArrayList<Multimedias> getMultimedias() {
		return multimedias;
	}

	public int getTamanho() {
		return tamanho;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Copies the given list, so later changes by the caller do not reach this gallery. A null
	 * argument throws NullPointerException. The getter, by contrast, hands out the internal list.
	 */
	public void setMultimedias(ArrayList<Multimedias> multimedias) {
		this.multimedias = new ArrayList<Multimedias>(multimedias);
	}

	public void setTamanho(int tamanho) {
		this.tamanho = tamanho;
	}
}
