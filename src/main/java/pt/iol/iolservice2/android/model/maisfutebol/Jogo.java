/*
 * Football match model holding teams, competition, season, stadium, tactics, half-time, full-time,
 * extra-time and penalty scores, and a status. getResultadoA and getResultadoB pick the extra-time
 * score or the full-time score depending on comProlongamento. setEstado converts a status code
 * into the Portuguese label of an Estado constant, so getEstado returns display text, not the
 * code. equals compares getId alone.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

public class Jogo extends ItemBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant carries a Portuguese display label, and toString returns that label.
	 */
	public enum Estado {
		FIXTURE("Marcado"),
		PLAYING("A decorrer"),
		PLAYED("Finalizado"),
		POSTPONED("Adiado"),
		SUSPENDED("Suspendido"),
		CANCELLED("Cancelado");

		String label;

		Estado() {
		}
		Estado(String label) {
			setLabel(label);
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Enum constants are single shared instances, so changing a label here changes it for
		 * every Jogo that reads that constant afterwards.
		 */
		public void setLabel(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}
	/**
	 * Fields suffixed A and B belong to equipaA and equipaB respectively.
	 */
	private String assistencia;
	private String canal;
	private Competicao competicao;
	private Epoca epoca;
	private Equipa equipaA;
	private Equipa equipaB;
	private Estadio estadio;
	/**
	 * Stores a display label such as "Finalizado", not the status code passed to setEstado.
	 */
	private String estado;
	private Fase fase;
	private String jornada;
	private int matchId;
	private int penaltiesA;
	private int penaltiesB;
	private int resultadoFinalA;
	private int resultadoFinalB;
	private int resultadoIntervaloA;
	private int resultadoIntervaloB;
	private int resultadoTempoExtraA;
	private int resultadoTempoExtraB;
	private String tacticaA;
	private String tacticaB;
	private boolean aoVivo;
	private boolean comProlongamento;

	public String getAssistencia() {
		return assistencia;
	}

	public String getCanal() {
		return canal;
	}

	public Competicao getCompeticao() {
		return competicao;
	}

	public Epoca getEpoca() {
		return epoca;
	}

	public Equipa getEquipaA() {
		return equipaA;
	}

	public Equipa getEquipaB() {
		return equipaB;
	}

	public Estadio getEstadio() {
		return estadio;
	}

	public String getEstado() {
		return estado;
	}
	public Fase getFase() {
		return fase;
	}

	public String getJornada() {
		return jornada;
	}

	public int getMatchId() {
		return matchId;
	}
	public int getPenaltiesA() {
		return penaltiesA;
	}
	public int getPenaltiesB() {
		return penaltiesB;
	}
	/**
	 * With comProlongamento true, resultadoTempoExtraA is returned, e.g. full-time 1 and
	 * extra-time 2 give 2. Penalty counts are never included.
	 */
	public int getResultadoA() {
		return isComProlongamento() ? resultadoTempoExtraA : resultadoFinalA;
	}

	public int getResultadoB() {
		return isComProlongamento() ? resultadoTempoExtraB : resultadoFinalB;
	}

	public int getResultadoFinalA() {
		return resultadoFinalA;
	}

	public int getResultadoFinalB() {
		return resultadoFinalB;
	}

	public int getResultadoIntervaloA() {
		return resultadoIntervaloA;
	}

	public int getResultadoIntervaloB() {
		return resultadoIntervaloB;
	}
	public int getResultadoTempoExtraA() {
		return resultadoTempoExtraA;
	}
	public int getResultadoTempoExtraB() {
		return resultadoTempoExtraB;
	}
	public String getTacticaA() {
		return tacticaA;
	}

	public String getTacticaB() {
		return tacticaB;
	}

	public boolean isAoVivo() {
		return aoVivo;
	}

	public boolean isComProlongamento() {
		return comProlongamento;
	}

	public void setAoVivo(boolean aoVivo) {
		this.aoVivo = aoVivo;
	}

	public void setAssistencia(String assistencia) {
		this.assistencia = assistencia;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public void setComProlongamento(boolean comProlongamento) {
		this.comProlongamento = comProlongamento;
	}

	public void setCompeticao(Competicao competicao) {
		this.competicao = competicao;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}

	public void setEquipaA(Equipa equipaA) {
		this.equipaA = equipaA;
	}

	public void setEquipaB(Equipa equipaB) {
		this.equipaB = equipaB;
	}

	public void setEstadio(Estadio estadio) {
		this.estadio = estadio;
	}

	public void setEstado(String estado) {
		// A null code returns early and keeps the previous status, while an unknown non-null code
		// clears it to null.
		if(estado==null) return;
		// Matching is exact and case-sensitive, e.g. "PLAYED" stores "Finalizado" but "played"
		// falls through to null.
		if(estado.equals("PLAYING"))
			this.estado=Estado.PLAYING.getLabel();
		else if(estado.equals("FIXTURE"))
			this.estado=Estado.FIXTURE.getLabel();
		else if(estado.equals("POSTPONED"))
			this.estado=Estado.POSTPONED.getLabel();
		else if(estado.equals("SUSPENDED"))
			this.estado=Estado.SUSPENDED.getLabel();
		else if(estado.equals("PLAYED"))
			this.estado=Estado.PLAYED.getLabel();
		else if(estado.equals("CANCELLED"))
			this.estado=Estado.CANCELLED.getLabel();
		else
			this.estado=null;

	}

	public void setFase(Fase fase) {
		this.fase = fase;
	}

	public void setJornada(String jornada) {
		this.jornada = jornada;
	}
	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public void setPenaltiesA(int penaltiesA) {
		this.penaltiesA = penaltiesA;
	}
	public void setPenaltiesB(int penaltiesB) {
		this.penaltiesB = penaltiesB;
	}

	public void setResultadoFinalA(int resultadoFinalA) {
		this.resultadoFinalA = resultadoFinalA;
	}

	public void setResultadoFinalB(int resultadoFinalB) {
		this.resultadoFinalB = resultadoFinalB;
	}

	public void setResultadoIntervaloA(int resultadoIntervaloA) {
		this.resultadoIntervaloA = resultadoIntervaloA;
	}

	public void setResultadoIntervaloB(int resultadoIntervaloB) {
		this.resultadoIntervaloB = resultadoIntervaloB;
	}
	public void setResultadoTempoExtraA(int resultadoTempoExtraA) {
		this.resultadoTempoExtraA = resultadoTempoExtraA;
	}
	public void setResultadoTempoExtraB(int resultadoTempoExtraB) {
		this.resultadoTempoExtraB = resultadoTempoExtraB;
	}
	public void setTacticaA(String tacticaA) {
		this.tacticaA = tacticaA;
	}

	public void setTacticaB(String tacticaB) {
		this.tacticaB = tacticaB;
	}

	@Override
	public boolean equals(Object object) {
		// A null argument gives false. Otherwise the result rests only on the two getId values,
		// with no other fields compared.
		if(object==null)
			return false;
		Jogo jogo = (Jogo) object;
		return this.getId().equals(jogo.getId());
	}
}
