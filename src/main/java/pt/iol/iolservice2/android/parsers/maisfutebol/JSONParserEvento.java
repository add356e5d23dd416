package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Convocado;
import pt.iol.iolservice2.android.model.maisfutebol.Evento;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEvento extends JSONParser<Evento> {

	public JSONParserEvento(JSONObject json) { super(json); }

	@Override
	public Evento parseObject(JSONObject obj) {
		Evento evento = new Evento();
		evento.setId(verifyID(obj));
		evento.setData(verifyData(obj));
		evento.setExternalId(verifyObject(obj, "externalId"));
		evento.setMinuto(verifyObject(obj, "minuto"));
		evento.setMinutosExtra(verifyObject(obj, "minutosExtra"));
		evento.setTipo(verifyObject(obj, "tipo"));
		// If pessoa or equipa is missing, the exception is swallowed. Because of the order, the
		// player's name may be set while the team is left unset.
		Convocado c = (Convocado) verifyObjectType(obj, "convocado");
		if (c != null) {
			try {
				evento.setConvocado(c.getPessoa().getNome());
				evento.setEquipaConvocado(c.getEquipa().getNome());
			} catch (Exception ignored) { }
		}
		evento.setDescricao(verifyObject(obj, "descricao"));
		return evento;
	}
}
