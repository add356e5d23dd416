/*
 * Parses a highlight into Pagina.Destaque. Plain strings come through the base getters, the cover
 * and program come through parseObject, and a video is taken only from the first "multimedias"
 * entry, and only when that entry's type is "VIDEO".
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Programa;

public class JSONParserDestaques extends JSONParser<Pagina.Destaque> {

public JSONParserDestaques(JSONObject o) {
		super(o);
	}
	
	public Pagina.Destaque parseDestaque(JSONObject json) {
		Pagina.Destaque destaque = new Pagina.Destaque();
		destaque.setId(getId(json));
		destaque.setAnteTitulo(getString(json, "anteTitulo"));
		destaque.setTitulo(getTitle(json));
		destaque.setCaminho(getString(json, "caminho"));
		// Null when "capa" is absent; the cast depends on parseObject sending the "capa" key to
		// the cover parser.
		Capa capa = (Capa)parseObject(json, "capa");
		destaque.setCapa(capa);
		Programa p = (Programa)parseObject(json, "programa");
		destaque.setPrograma(p);
		// Any JSONException here, such as a missing array or a first entry with no
		// "tipoMultimedia", leaves the video null while the fields already set stay set. Entries
		// after the first are never examined.
		try {
			JSONArray multimedias = json.getJSONArray("multimedias");
			if (multimedias != null && multimedias.length()!=0) {
				JSONObject json2 = multimedias.getJSONObject(0);
				if (json2!=null && json2.getString("tipoMultimedia").equals("VIDEO")) {
					JSONParserMultimediaVideo parser = new JSONParserMultimediaVideo(json2);
					Video video = parser.parseVideo(json2);
					destaque.setVideo(video);
				}
			}
		} catch (JSONException e) {
		}
		
		return destaque;
	}

	@Override
	public Pagina.Destaque parse(JSONObject o) {
		return parseDestaque(o);
	}

}
