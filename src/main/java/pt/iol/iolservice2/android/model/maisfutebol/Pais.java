/*
 * A country record filled through setters, with no getters. It is nested in Equipa and Estadio, so
 * it is serialized along with them.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * A country, as the maisfutebol feed sends it. Every field is a string.
 */
public class Pais implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String areaId;
	private String bandeira;
	private String nome;
	private String codigoPais;
	/**
	 * oldId is kept beside id and set on its own; nothing here maps one to the other.
	 */
	private String oldId;

	public void setId(String id) {
		this.id = id;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}
}
