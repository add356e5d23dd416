package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A phase of a season. Id and start date come from ItemBase; the end date is kept as a
 * timestamp.
 */
public class Fase extends ItemBase {
	private static final long serialVersionUID = 1L;

	private long datafim;
	private String nome;
	private String roundId;
	private String tipo;
	private Epoca epoca;

	public void setDatafim(long datafim) {
		this.datafim = datafim;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setRoundId(String roundId) {
		this.roundId = roundId;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}
}
