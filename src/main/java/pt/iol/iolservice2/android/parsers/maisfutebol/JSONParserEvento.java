/*
 * Builds an Evento from one JSON object. It copies the id, the date and the plain string fields,
 * then flattens the nested "convocado" object into a player name and a team name, using helpers
 * from the JSONParser base class.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Convocado;
import pt.iol.iolservice2.android.model.maisfutebol.Evento;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEvento extends JSONParser<Evento> {

	public JSONParserEvento(JSONObject json) { super(json); }

	@Override
	public Evento parse(JSONObject obj) {
		Evento evento = new Evento();
		evento.setId(getId(obj));
		evento.setData(getData(obj));
		evento.setExternalId(getString(obj, "externalId"));
		evento.setMinuto(getString(obj, "minuto"));
		evento.setMinutosExtra(getString(obj, "minutosExtra"));
		evento.setTipo(getString(obj, "tipo"));
		Convocado c = (Convocado) parseObject(obj, "convocado");
		if (c != null) {
			// Any exception in these lookups is swallowed. If the team lookup fails, the player
			// name already set is kept, and if the player lookup fails, neither name is set.
			try {
				evento.setConvocado(c.getPessoa().getNome());
				evento.setEquipaConvocado(c.getEquipa().getNome());
			} catch (Exception ignored) { }
		}
		evento.setDescricao(getString(obj, "descricao"));
		return evento;
	}
}
