/*
 * A person record filled through setters. Only nome can be read back, via getNome, and Convocado
 * hands the person out through getPessoa.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * A person (player or coach): id and names.
 */
public class Pessoa implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String apelido;
	private String nome;
	private String primeiroNome;

	public String getNome() {
		return nome;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setPrimeiroNome(String primeiroNome) {
		this.primeiroNome = primeiroNome;
	}
}
