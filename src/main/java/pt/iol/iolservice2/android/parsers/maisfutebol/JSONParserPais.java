/*
 * Builds a Pais country from one JSON object using only its id and string fields.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserPais extends JSONParser<Pais> {

	public JSONParserPais(JSONObject json) {
		super(json);
	}
	
	@Override
	public Pais parse(JSONObject json) {
		// Unlike the other parsers here, the fields are read directly in parse, with no separate
		// parsePais method.
		Pais p = new Pais();
		p.setId(getId(json));
		p.setAreaId(getString(json, "areaId"));
		p.setBandeira(getString(json, "bandeira"));
		p.setNome(getString(json, "nome"));
		p.setCodigoPais(getString(json, "codigoPais"));
		p.setOldId(getString(json, "oldId"));
		return p;
	}

}
