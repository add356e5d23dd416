/*
 * Serializable holder for one competition's identity, name, image id, country, class, format,
 * standings flag and top/bottom page numbers. equals compares the id field alone, so two instances
 * with the same id but different names or pages count as equal.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

public class Competicao implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String nome;
	private String imagemId;
	private Pais pais;
	private String classe;
	private String formato;
	private boolean showClassificacao;
	private int paginaTop;
	private int paginaBottom;
	private String clubeOuSelecao;
	private String competitionId;

	/**
	 * The no-argument constructor starts both page numbers at 1.
	 */
	public Competicao() {
		paginaBottom=1;
		paginaTop=1;
	}
	/**
	 * Sets only id and nome through their setters and does not chain to the no-argument
	 * constructor, so paginaTop and paginaBottom stay at the int default of 0 here.
	 */
	public Competicao(String id, String nome) {
		setId(id);
		setNome(nome);
	}

	@Override
	public boolean equals(Object object) {
		// A null argument, or an argument whose id is null, gives false; if this id is null while
		// the other's is set, String.equals(null) also gives false.
		if(object==null || ((Competicao)object).getId()==null)
			return false;
		else
			return ((Competicao)object).getId().equals(getId());
	}
	public String getClasse() {
		return classe;
	}

	public String getClubeOuSelecao() {
		return clubeOuSelecao;
	}
	public String getCompetitionId() {
		return competitionId;
	}
	public String getFormato() {
		return formato;
	}

	public String getId() {
		return id;
	}

	public String getImagemId() {
		return imagemId;
	}

	public String getNome() {
		return nome;
	}

	public int getPaginaBottom() {
		return paginaBottom;
	}
	public int getPaginaTop() {
		return paginaTop;
	}

	public Pais getPais() {
		return pais;
	}

	public boolean isShowClassificacao() {
		return showClassificacao;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}
	public void setClubeOuSelecao(String clubeOuSelecao) {
		this.clubeOuSelecao = clubeOuSelecao;
	}

	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImagemId(String imagemId) {
		this.imagemId = imagemId;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setPaginaBottom(int paginaBottom) {
		this.paginaBottom = paginaBottom;
	}
	public void setPaginaTop(int paginaTop) {
		this.paginaTop = paginaTop;
	}
	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public void setShowClassificacao(boolean showClassificacao) {
		this.showClassificacao = showClassificacao;
	}
}
