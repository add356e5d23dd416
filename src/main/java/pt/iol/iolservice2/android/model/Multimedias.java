package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * One entry of a galeria: id, title and absolute path.
 */
public class Multimedias implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String titulo;
	private String caminhoAbsoluto;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setCaminhoAbsoluto(String caminhoAbsoluto) {
		this.caminhoAbsoluto = caminhoAbsoluto;
	}
}
