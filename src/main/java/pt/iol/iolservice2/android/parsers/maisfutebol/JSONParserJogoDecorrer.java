/*
 * Parses an in-progress match by passing the nested "jogo" object to the base parser's parseObject
 * and casting the result to Jogo.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Jogo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserJogoDecorrer extends JSONParser<Jogo> {

	public JSONParserJogoDecorrer(JSONObject json) {
		super(json);
	}

	@Override
	public Jogo parse(JSONObject obj) {
		return (Jogo) parseObject(obj, "jogo");
	}

}
