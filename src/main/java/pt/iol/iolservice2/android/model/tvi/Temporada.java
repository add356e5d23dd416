package pt.iol.iolservice2.android.model.tvi;

import java.io.Serializable;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A season of a programa: id and title come from ItemBase, plus its number.
 */
public class Temporada extends ItemBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numero;

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}
}
