/*
 * Builds a Fase competition phase from one JSON object, with the start date from getData, the end
 * date as a long from "dataFim", and a nested Epoca.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserFase extends JSONParser<Fase> {

	public JSONParserFase(JSONObject json) {
		super(json);
	}

	public Fase parseFase(JSONObject obj) {
		Fase f = new Fase();
		f.setData(getData(obj));
		f.setDatafim(getLong(obj, "dataFim"));
		f.setId(getId(obj));
		f.setNome(getString(obj, "nome"));
		f.setRoundId(getString(obj, "roundId"));
		f.setTipo(getString(obj, "tipo"));
		// Any exception from the nested season read is caught and ignored, which leaves epoca
		// unset but still returns the phase.
		try {
			f.setEpoca((Epoca) parseObject(obj, "epoca"));
		} catch (Exception e) {
		}
		return f;
	}

	@Override
	public Fase parse(JSONObject json) {
		return parseFase(json);
	}

}
