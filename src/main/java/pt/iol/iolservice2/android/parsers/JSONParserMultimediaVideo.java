/*
 * Turns a video object into Video, using the base getters for scalar fields and parseObject for
 * the nested cover, episode, season and program. A null object gives an empty Video rather than
 * null, so callers always receive an instance.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;

public class JSONParserMultimediaVideo extends JSONParser<Video> {

    public JSONParserMultimediaVideo(JSONObject json) {
        super(json);
    }

    @Override
    public Video parse(JSONObject o) {
        return parseVideo(o);
    }

    public Video parseVideo(JSONObject json) {

        Video video = new Video();
        if (json == null) {
            return video;
        }

        video.setId(getId(json));
        video.setTitulo(getTitle(json));
        video.setTexto(getString(json, "texto"));
        video.setData(getData(json));
        video.setDuracao(getInt(json, "duracao"));
        video.setVideoUrl(getString(json, "videoUrl"));
        // Only the cover's absolute path is kept, as the image path; an absent cover leaves that
        // path unset.
        Capa capa = (Capa) parseObject(json, "capa");
        if (capa != null) {
            video.setCaminhoImagem(capa.getCaminhoAbsoluto());
        }
        video.setThumbnail(getString(json, "thumbnail"));

        Episodio episodio = (Episodio) parseObject(json, "episodio");
        video.setEpisodio(episodio);

        Temporada temporada = (Temporada) parseObject(json, "temporada");
        video.setTemporada(temporada);

        Programa programa = (Programa) parseObject(json, "programa");
        video.setPrograma(programa);

        // The exclusive flag is copied from the program, so a video with no program keeps the
        // flag's default.
        if (video.getPrograma() != null) {
            boolean exclusivo = video.getPrograma().isExclusivo();
            video.setExclusivo(exclusivo);
        }

        // Sets programaIntegra when "programaintegra" appears among the "palavrasChaveControlo"
        // entries, stopping at the first match. A missing array raises a JSONException, which is
        // swallowed and leaves the flag unset.
        try {
            JSONArray palChaveControlos = json.getJSONArray("palavrasChaveControlo");

            for (int j = 0; j < palChaveControlos.length(); j++) {
                if (palChaveControlos.getString(j).equals("programaintegra")) {
                    video.setProgramaIntegra(true);
                    break;
                }
            }

        } catch (JSONException e) {
        }

        return video;
    }
}
