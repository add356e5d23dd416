/*
 * A stadium record filled one field at a time through setters. It has no getters and no logic, so
 * nothing here reads the values back or checks them. The nested Pais is serialized along with the
 * stadium.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * A stadium. Capacity and coordinates stay strings as received.
 */
public class Estadio implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes stadiums serialized earlier fail to read
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The founding year is also a string, not an int.
	 */
	private String anoFundado;
	private String arquitecto;
	private String capacidade;
	private String cidade;
	private String descricao;
	private String email;
	private String fax;
	/**
	 * Latitude and longitude are separate strings. Using them as a position means parsing each
	 * one, for example with Double.parseDouble, which throws NumberFormatException on a blank or
	 * non-numeric value.
	 */
	private String geocodeLat;
	private String geocodeLong;
	private String morada;
	private String nome;
	private String nomesAnteriores;
	private Pais pais;
	private String telefone;
	private String url;
	/**
	 * venueId is a separate id from id, and nothing here ties the two together.
	 */
	private String venueId;

	public void setId(String id) {
		this.id = id;
	}

	public void setAnoFundado(String anoFundado) {
		this.anoFundado = anoFundado;
	}

	public void setArquitecto(String arquitecto) {
		this.arquitecto = arquitecto;
	}

	public void setCapacidade(String capacidade) {
		this.capacidade = capacidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setGeocodeLat(String geocodeLat) {
		this.geocodeLat = geocodeLat;
	}

	public void setGeocodeLong(String geocodeLong) {
		this.geocodeLong = geocodeLong;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setNomesAnteriores(String nomesAnteriores) {
		this.nomesAnteriores = nomesAnteriores;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
}
