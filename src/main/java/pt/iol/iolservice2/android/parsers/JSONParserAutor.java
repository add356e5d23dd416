/*
 * Builds an Autor from its "id", "nome" and "email" strings plus an optional "foto" object parsed
 * as a Capa; parseObject reaches it under the key "autor1".
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Capa;

public class JSONParserAutor extends JSONParser<Autor> {

    public JSONParserAutor(JSONObject json) {
        super(json);
    }

    public Autor parseAutor(JSONObject json) {
        Autor autor = new Autor();
        autor.setId(getId(json));
        autor.setNome(getString(json, "nome"));
        autor.setEmail(getString(json, "email"));
        // A missing or non-object "foto" leaves the cover unset without failing the author.
        try {
            JSONObject jsonCapa = json.getJSONObject("foto");
            Capa capa = new JSONParserCapa(jsonCapa).parseCapa(jsonCapa);
            autor.setCapa(capa);
        } catch (JSONException e) {
        }

        return autor;
    }

    @Override
    public Autor parse(JSONObject o) {
        return parseAutor(o);
    }
}
