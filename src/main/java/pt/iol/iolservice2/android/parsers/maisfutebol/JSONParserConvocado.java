/*
 * Builds a Convocado squad entry from one JSON object. Plain fields are read as strings, and the
 * person and team are nested objects from parseObject, cast to Pessoa and Equipa.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Convocado;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Pessoa;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserConvocado extends JSONParser<Convocado> {

	public JSONParserConvocado(JSONObject json) {
		super(json);
	}

	public Convocado parseConvocado(JSONObject obj) {
		Convocado c = new Convocado();
		c.setId(getId(obj));
		c.setPessoa((Pessoa) parseObject(obj, "pessoa"));
		c.setPapel(getString(obj, "papel"));
		c.setEquipa((Equipa) parseObject(obj, "equipa"));
		// The shirt number is kept as a string, not as an int.
		c.setNumeroCamisola(getString(obj, "numeroCamisola"));
		return c;
	}

	@Override
	public Convocado parse(JSONObject json) {
		return parseConvocado(json);
	}

}
