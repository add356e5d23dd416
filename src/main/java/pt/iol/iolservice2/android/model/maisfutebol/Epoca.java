package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A season of a competition. Id and start date come from ItemBase; the end date is kept as a
 * timestamp.
 */
public class Epoca extends ItemBase {
	private static final long serialVersionUID = 1L;

	private String nome;
	private String seasonId;
	private long datafim;
	private Competicao competicao;

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}

	public void setDatafim(long datafim) {
		this.datafim = datafim;
	}

	public void setCompeticao(Competicao competicao) {
		this.competicao = competicao;
	}
}
