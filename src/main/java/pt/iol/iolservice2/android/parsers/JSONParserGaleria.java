/*
 * Builds a Galeria from JSON by reading its id, converting each element of the multimedias array
 * with a fresh JSONParserMultimedias, and reading its tamanho.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;

public class JSONParserGaleria extends JSONParser<Galeria>  {

	public JSONParserGaleria(JSONObject json) {
        super(json);
	}

	public Galeria parseGaleria(JSONObject json) {

	    Galeria galeria = new Galeria();
	    galeria.setId(getId(json));

	    // A missing multimedias key or any bad element ends the whole block, so no list is set at
	    // all, yet tamanho below is still read.
	    try {

            JSONArray jsonArrayMultimedias = json.getJSONArray("multimedias");
	        ArrayList<Multimedias> multimedias = new ArrayList<Multimedias>();


	        for(int i=0;i< jsonArrayMultimedias.length();i++){
	        	JSONObject jsonMultimedia = jsonArrayMultimedias.getJSONObject(i);
                JSONParserMultimedias multimediasJSONParser = new JSONParserMultimedias();
	        	multimedias.add(multimediasJSONParser.parseMultimedias(jsonMultimedia));
	        }
	        galeria.setMultimedias(multimedias);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    galeria.setTamanho(getInt(json, "tamanho"));
	    return galeria;
	}

    /**
     * Forwards to parseGaleria using the argument, not the object given to the constructor.
     */
    @Override
    public Galeria parse(JSONObject json) {
        return parseGaleria(json);
    }
}
