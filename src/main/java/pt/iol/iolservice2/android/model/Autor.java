/*
 * A serializable author record filled through setters. It is nested inside an Artigo, so
 * serializing an article also serializes its author and that author's capa.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * The author of an artigo, read from its "autor1" object.
 */
public class Autor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nome;
	private String email;
	private Capa capa;

	public void setId(String id) {
		this.id = id;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCapa(Capa capa) {
		this.capa = capa;
	}
}
