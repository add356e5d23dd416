/*
 * One standings row, filled through setters: the team with its season, phase and group, its counts
 * of wins, draws, losses, goals and points, and its current and previous position. The class has
 * no getters and no logic, so the counts are stored as received and never checked against each
 * other.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * One row of a standings table.
 */
public class Classificacao implements Serializable {
	/**
	 * Fixed serialization version id; a serialized row also carries its nested Epoca, Equipa, Fase
	 * and Grupo.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The int counts start at 0 when their setter is never called, so a missing count cannot be
	 * told apart from a real zero.
	 */
	private int derrotas;
	private int empates;
	private Epoca epoca;
	private Equipa equipa;
	private Fase fase;
	private Grupo grupo;
	private int golosMarcados;
	private int golosSofridos;
	private int jogosEfectuados;
	private int pontos;
	private int posicao;
	private int posicaoAnterior;
	private int vitorias;

	public void setId(String id) {
		this.id = id;
	}

	public void setDerrotas(int derrotas) {
		this.derrotas = derrotas;
	}

	public void setEmpates(int empates) {
		this.empates = empates;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public void setFase(Fase fase) {
		this.fase = fase;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}

	public void setGolosMarcados(int golosMarcados) {
		this.golosMarcados = golosMarcados;
	}

	public void setGolosSofridos(int golosSofridos) {
		this.golosSofridos = golosSofridos;
	}

	public void setJogosEfectuados(int jogosEfectuados) {
		this.jogosEfectuados = jogosEfectuados;
	}

	public void setPontos(int pontos) {
		this.pontos = pontos;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void setPosicaoAnterior(int posicaoAnterior) {
		this.posicaoAnterior = posicaoAnterior;
	}

	public void setVitorias(int vitorias) {
		this.vitorias = vitorias;
	}
}
