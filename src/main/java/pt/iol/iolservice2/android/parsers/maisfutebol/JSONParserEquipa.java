/*
 * Builds an Equipa team from one JSON object. Most fields are copied as strings, and the stadium
 * and country are nested objects built by parseObject and cast to Estadio and Pais.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEquipa extends JSONParser<Equipa> {

	public JSONParserEquipa(JSONObject json) {
		super(json);
	}

	@Override
	public Equipa parse(JSONObject json) {
		return parseEquipa(json);
	}

	public Equipa parseEquipa(JSONObject obj) {
		Equipa e = new Equipa();
		e.setId(getId(obj));
		// The founding year is kept as a string.
		e.setAnoFundacao(getString(obj, "anoFundacao"));
		e.setCidade(getString(obj, "cidade"));
		e.setClasse(getString(obj, "classe"));
		e.setCodigoPostal(getString(obj, "codigoPostal"));
		e.setEmail(getString(obj, "email"));
		e.setEstadio((Estadio) parseObject(obj, "estadio"));
		e.setFax(getString(obj, "fax"));
		e.setMorada(getString(obj, "morada"));
		e.setNome(getString(obj, "nome"));
		// The JSON key is "nomeAux" while the setter is setNomeaux. Both must stay as they are for
		// this field to be filled.
		e.setNomeaux(getString(obj, "nomeAux"));
		e.setNomeCompleto(getString(obj, "nomeCompleto"));
		e.setPais((Pais) parseObject(obj, "pais"));
		e.setTeamId(getString(obj, "teamId"));
		e.setTelefone(getString(obj, "telefone"));
		e.setTipo(getString(obj, "tipo"));
		e.setUrl(getString(obj, "url"));
		return e;
	}

}
