/*
 * Serializable cover record with a path, an id, a media type and a title, all filled through plain
 * setters.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

public class Capa implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caminhoAbsoluto;
	private String id;
	private String tipoMultimedia;
	private String titulo;

	public String getCaminhoAbsoluto() {
		return caminhoAbsoluto;
	}

	public String getId() {
		return id;
	}

	public String getTipoMultimedia() {
		return tipoMultimedia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setCaminhoAbsoluto(String caminhoAbsoluto) {
		this.caminhoAbsoluto = caminhoAbsoluto;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTipoMultimedia(String tipoMultimedia) {
		// Every branch stores a value equal to the argument, so the stored type is always what was
		// passed in. A null argument throws NullPointerException because equals is called on it.
		if (tipoMultimedia.equals("IMAGEM")) {
			this.tipoMultimedia = "IMAGEM";
			return;
		} else if (tipoMultimedia.equals("VIDEO")) {
			this.tipoMultimedia = "VIDEO";
			return;
		}
		this.tipoMultimedia = tipoMultimedia;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
