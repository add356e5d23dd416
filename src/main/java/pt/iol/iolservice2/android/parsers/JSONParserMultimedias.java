/*
 * Converts one multimedia JSON object into a Multimedias carrying only id, title and absolute
 * path; parse forwards to parseMultimedias, and the parser is built with no JSON of its own.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Multimedias;

public class JSONParserMultimedias extends JSONParser<Multimedias>{

    public Multimedias parseMultimedias(JSONObject jsonMultimedia){


        Multimedias multimedia = new Multimedias();
        multimedia.setId(getId(jsonMultimedia));
        multimedia.setTitulo(getTitle(jsonMultimedia));
        multimedia.setCaminhoAbsoluto(getString(jsonMultimedia, "caminhoAbsoluto"));


        return multimedia;



    }

    @Override
    public Multimedias parse(JSONObject json) {
        return parseMultimedias(json);
    }
}
