/*
 * Builds a Competicao from one JSON object, mostly as strings, with the country read as a nested
 * Pais.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserCompeticao extends JSONParser<Competicao> {

	public JSONParserCompeticao(JSONObject json) {
		super(json);
	}

	@Override
	public Competicao parse(JSONObject json) {
		return parseCompeticao(json);
	}

	public Competicao parseCompeticao(JSONObject obj) {
		Competicao c = new Competicao();
		c.setClasse(getString(obj, "classe"));
		c.setClubeOuSelecao(getString(obj, "clubeOuSelecao"));
		c.setCompetitionId(getString(obj, "competitionId"));
		c.setFormato(getString(obj, "formato"));
		c.setId(getId(obj));
		c.setNome(getString(obj, "nome"));
		c.setImagemId(getString(obj, "imagemId"));
		// Any exception while reading or casting "pais" is caught and ignored. pais stays unset,
		// and the competition is still returned with the fields already set above.
		try {
			c.setPais((Pais) parseObject(obj, "pais"));
		} catch (Exception e) {
		}
		return c;
	}

}
