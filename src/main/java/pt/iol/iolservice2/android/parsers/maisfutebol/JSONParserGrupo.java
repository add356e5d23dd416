/*
 * Builds a Grupo from one JSON object using four fields and no nested objects.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Grupo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserGrupo extends JSONParser<Grupo> {

	public JSONParserGrupo(JSONObject json) {
		super(json);
	}

	public Grupo parseGrupo(JSONObject obj) {
		Grupo g = new Grupo();
		g.setId(getId(obj));
		g.setGroupId(getString(obj, "groupId"));
		g.setNome(getString(obj, "nome"));
		// The winning team arrives as a string, not as a nested Equipa.
		g.setEquipaVencedora(getString(obj, "equipaVencedora"));
		return g;
	}

	@Override
	public Grupo parse(JSONObject json) {
		return parseGrupo(json);
	}

}
