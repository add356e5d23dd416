/*
 * Reads a season's id, title and numero from a JSON object into a Temporada; parse simply forwards
 * to parseTemporada, so both entry points give the same object.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserTemporada extends JSONParser<Temporada> {

    public JSONParserTemporada(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Temporada parseTemporada(JSONObject jsonObject) {
        Temporada temporada = new Temporada();

        temporada.setId(getId(jsonObject));
        temporada.setTitulo(getTitle(jsonObject));
        temporada.setNumero(getInt(jsonObject, "numero"));

        return temporada;
    }

    @Override
    public Temporada parse(JSONObject jsonObject) {
        return parseTemporada(jsonObject);
    }
}
