/*
 * Turns a JSON object holding an "elem" array into a list of Artigo objects, one per array entry.
 * parseAll walks the array and hands each entry to parseObject, which reads every string field
 * through verifyObject. A missing "elem" array yields an empty list, and a bad entry stops the
 * loop while keeping the articles already parsed.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Capa;

public class JSONParserMaisLidas {

	public JSONObject obj;

	public JSONParserMaisLidas(JSONObject json) {
		super();
		this.obj = json;
	}

	public List<Artigo> parseAll(){
		List<Artigo> lista = new ArrayList<>();
		try {

			JSONArray array = obj.getJSONArray("elem");
			for (int i=0; i<array.length(); i++){
				 // This local obj shadows the field, which still holds the root object.
				 JSONObject obj = array.getJSONObject(i);
				 lista.add(parseObject(obj));
			 }
		} catch (JSONException ignored) { }

		return lista;
	}

	public Artigo parseObject(JSONObject json){		
		Artigo artigo = new Artigo();
		artigo.setId(verifyObject(json, "id"));
		artigo.setTexto(verifyObject(json, "texto"));
		artigo.setTitulo(verifyObject(json, "titulo"));
		artigo.setCaminho(verifyObject(json, "url"));
		artigo.setVisitas(verifyObject(json, "visitas"));
		Capa capa = new Capa();
		// The "mulid" value becomes the id of a new Capa that is attached to the article.
		capa.setId(verifyObject(json, "mulid"));
		artigo.setCapa(capa);
		
		return artigo;
		
	}

	public static String verifyObject(JSONObject obj, String tag) {
		String r = null;
		try {
			r = obj.getString(tag);
			// Both the literal text "null" and an empty string become null, and a missing key also
			// ends as null through the catch.
			if (r.equals("null") || r.equals(""))
				r = null;
		} catch (Exception ignored) { }
		return r;
	}
}
