/*
 * Builds a Jogo match from one JSON object. Scalar fields and scores are read directly, and the
 * competition, both teams, season, stadium and phase are nested objects from parseObject. The two
 * tactics strings are reshaped by joinCharsWithX, and the channel code is turned into a display
 * name. parse and parseJogo give the same result.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.model.maisfutebol.Jogo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserJogo extends JSONParser<Jogo> {

	public JSONParserJogo(JSONObject json) {
		super(json);
	}

	// Drops the first character and joins the remaining ones with "x".
	public static String joinCharsWithX(String t) {
		if (t == null)
			return null;
		String s = t.substring(1);
		String r = "" + s.charAt(0);
		for (int i = 1; i < s.length(); i++) {
			r += "x" + s.charAt(i);
		}
		return r;
	}

	public Jogo parseJogo(JSONObject obj) {
		Jogo j = new Jogo();
		j.setId(getId(obj));
		j.setAssistencia(getString(obj, "assistencia"));
		j.setData(getData(obj));
		j.setJornada(getString(obj, "jornada"));
		j.setEstado(getString(obj, "estado"));
		j.setAoVivo(getBoolean(obj, "aoVivo"));
		j.setComProlongamento(getBoolean(obj, "comProlongamento"));
		j.setCompeticao((Competicao) parseObject(obj, "competicao"));
		j.setEquipaA((Equipa) parseObject(obj, "equipaA"));
		j.setEquipaB((Equipa) parseObject(obj, "equipaB"));
		j.setEpoca((Epoca) parseObject(obj, "epoca"));
		j.setEstadio((Estadio) parseObject(obj, "estadio"));
		j.setFase((Fase) parseObject(obj, "fase"));
		j.setMatchId(getInt(obj, "matchId"));
		j.setPenaltiesA(getInt(obj, "penaltiesA"));
		j.setPenaltiesB(getInt(obj, "penaltiesB"));
		j.setResultadoFinalA(getInt(obj, "resultadoFinalA"));
		j.setResultadoFinalB(getInt(obj, "resultadoFinalB"));
		j.setResultadoIntervaloA(getInt(obj, "resultadoIntervaloA"));
		j.setResultadoIntervaloB(getInt(obj, "resultadoIntervaloB"));
		j.setResultadoTempoExtraA(getInt(obj, "resultadoTempoExtraA"));
		j.setResultadoTempoExtraB(getInt(obj, "resultadoTempoExtraB"));
		// The JSON keys are "taticaA" and "taticaB" while the setters are setTacticaA and
		// setTacticaB.
		j.setTacticaA(joinCharsWithX(getString(obj, "taticaA")));
		j.setTacticaB(joinCharsWithX(getString(obj, "taticaB")));
		String canal = getString(obj, "canal");
		// When "canal" yields null, setCanal is never called, so the channel keeps whatever value
		// a new Jogo starts with.
		if (canal != null) {
			// Known channel codes are replaced by readable names, and any other code is stored
			// unchanged.
			if (canal.equals("SPORT_TV1")) {
				canal = "Sport.TV 1";
			} else if (canal.equals("SPORT_TV2")) {
				canal = "Sport.TV 2";
			} else if (canal.equals("SPORT_TV3")) {
				canal = "Sport.TV 3";
			} else if (canal.equals("SPORT_TV4")) {
				canal = "Sport.TV 4";
			} else if (canal.equals("SPORT_TV_LIVE")) {
				canal = "Sport.TV Live";
			} else if (canal.equals("LIGHT_SPORT")) {
				canal = "Light Sport";
			} else if (canal.equals("BENFICA_TV")) {
				canal = "Benfica TV";
			} else if (canal.equals("RTPI")) {
				canal = "RTP Internacional";
			} else if (canal.equals("SEM_EMISSÃO")) {
				canal = null;
			}
			j.setCanal(canal);
		}
		return j;
	}

	@Override
	public Jogo parse(JSONObject json) {
		return parseJogo(json);
	}

}
