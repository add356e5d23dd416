/*
 * Builds a Classificacao standings row from one JSON object. Wins, draws, losses, goals, games
 * played, points and table positions are read as ints, and the season, team, phase and group
 * sub-objects come from parseObject and are cast to their model types. parse and
 * parseClassificacao give the same result.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Classificacao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.model.maisfutebol.Grupo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserClassificacao extends JSONParser<Classificacao> {

	public JSONParserClassificacao(JSONObject json) {
		super(json);
	}

	/**
	 * No nested read here is wrapped in a try, so an exception from parseObject, or a
	 * ClassCastException from one of the casts, ends the whole parse.
	 */
	public Classificacao parseClassificacao(JSONObject obj) {
		Classificacao c = new Classificacao();
		c.setId(getId(obj));
		c.setDerrotas(getInt(obj, "derrotas"));
		c.setEmpates(getInt(obj, "empates"));
		c.setEpoca((Epoca) parseObject(obj, "epoca"));
		c.setEquipa((Equipa) parseObject(obj, "equipa"));
		c.setFase((Fase) parseObject(obj, "fase"));
		c.setGrupo((Grupo) parseObject(obj, "grupo"));
		c.setGolosMarcados(getInt(obj, "golosMarcados"));
		c.setGolosSofridos(getInt(obj, "golosSofridos"));
		c.setJogosEfectuados(getInt(obj, "jogosEfectuados"));
		c.setPontos(getInt(obj, "pontos"));
		c.setPosicao(getInt(obj, "posicao"));
		c.setPosicaoAnterior(getInt(obj, "posicaoAnterior"));
		c.setVitorias(getInt(obj, "vitorias"));
		return c;
	}
	
	@Override
	public Classificacao parse(JSONObject json) {
		return parseClassificacao(json);
	}

}
