/*
 * A squad entry that links a Pessoa to an Equipa, with a role and a shirt number. Only the person
 * and the team can be read back, through the two getters.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * A squad entry: the person, the team, the role and the shirt number.
 */
public class Convocado implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Pessoa pessoa;
	private String papel;
	private Equipa equipa;
	/**
	 * The shirt number is a string, so it is kept as sent and never checked as a number.
	 */
	private String numeroCamisola;

	public Pessoa getPessoa() {
		return pessoa;
	}

	public Equipa getEquipa() {
		return equipa;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	public void setPapel(String papel) {
		this.papel = papel;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public void setNumeroCamisola(String numeroCamisola) {
		this.numeroCamisola = numeroCamisola;
	}
}
