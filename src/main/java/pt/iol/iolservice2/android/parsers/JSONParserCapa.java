/*
 * Maps a cover object to Capa, taking its id from "id2" rather than "id", plus its title,
 * multimedia type and absolute path. Each absent, empty or "null" value becomes null.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;

public class JSONParserCapa extends JSONParser<Capa> {

    public JSONParserCapa(JSONObject json) {
        super(json);
    }

    public Capa parseCapa(JSONObject json) {
        Capa capa = new Capa();
        capa.setId(getId2(json));
        capa.setTitulo(getTitle(json));
        capa.setTipoMultimedia(getString(json, "tipoMultimedia"));
        capa.setCaminhoAbsoluto(getString(json, "caminhoAbsoluto"));

        return capa;
    }

    @Override
    public Capa parse(JSONObject o) {
        return parseCapa(o);
    }
}
