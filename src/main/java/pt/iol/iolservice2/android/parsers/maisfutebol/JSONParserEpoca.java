/*
 * Builds an Epoca season from one JSON object, including its nested Competicao.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEpoca extends JSONParser<Epoca> {

	public JSONParserEpoca(JSONObject json) {
		super(json);
	}

	public Epoca parseEpoca(JSONObject obj) {
		Epoca e = new Epoca();
		e.setId(getId(obj));
		e.setNome(getString(obj, "nome"));
		e.setSeasonId(getString(obj, "seasonId"));
		// The start date comes from the getData helper, which takes no key, while the end date is
		// read as a long from "dataFim".
		e.setData(getData(obj));
		e.setDatafim(getLong(obj, "dataFim"));
		e.setCompeticao((Competicao) parseObject(obj, "competicao"));
		return e;
	}

	@Override
	public Epoca parse(JSONObject json) {
		return parseEpoca(json);
	}

}
