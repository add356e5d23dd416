/*
 * Builds an Estadio stadium from one JSON object, copying each scalar field as a string and the
 * country as a nested Pais from parseObject.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEstadio extends JSONParser<Estadio> {

	public JSONParserEstadio(JSONObject json) {
		super(json);
	}

	public Estadio parseEstadio(JSONObject obj) {
		Estadio e = new Estadio();
		e.setId(getId(obj));
		// The founding year is read from the key "anoFundacao", the same key JSONParserEquipa
		// uses, even though the setter is setAnoFundado.
		e.setAnoFundado(getString(obj, "anoFundacao"));
		e.setArquitecto(getString(obj, "arquitecto"));
		// Capacity, latitude and longitude stay strings, so callers must parse them before using
		// them as numbers.
		e.setCapacidade(getString(obj, "capacidade"));
		e.setCidade(getString(obj, "cidade"));
		e.setDescricao(getString(obj, "descricao"));
		e.setEmail(getString(obj, "email"));
		e.setFax(getString(obj, "fax"));
		e.setGeocodeLat(getString(obj, "geocodeLat"));
		e.setGeocodeLong(getString(obj, "geocodeLong"));
		e.setMorada(getString(obj, "morada"));
		e.setNome(getString(obj, "nome"));
		e.setNomesAnteriores(getString(obj, "nomesAnteriores"));
		e.setPais((Pais) parseObject(obj, "pais"));
		e.setTelefone(getString(obj, "telefone"));
		e.setUrl(getString(obj, "url"));
		e.setVenueId(getString(obj, "venueId"));
		return e;
	}

	@Override
	public Estadio parse(JSONObject json) {
		return parseEstadio(json);
	}

}
