/*
 * Maps one episode JSON object onto an Episodio. Id, title, date, numero and sinopse are copied,
 * while capa, temporada and programa are delegated to parseObject. Each nested result is cast to
 * its model type, so a mismatched entry raises ClassCastException.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEpisodio extends JSONParser<Episodio> {

    public JSONParserEpisodio(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Episodio parseEpisodio(JSONObject jsonObject) {
        Episodio episodio = new Episodio();

        episodio.setId(getId(jsonObject));
        episodio.setTitulo(getTitle(jsonObject));
        episodio.setData(getData(jsonObject));
        episodio.setNumero(getInt(jsonObject, "numero"));
        episodio.setSinopse(getString(jsonObject, "sinopse"));
        episodio.setCapa((Capa) parseObject(jsonObject, "capa"));
        episodio.setTemporada((Temporada) parseObject(jsonObject, "temporada"));
        episodio.setPrograma((Programa) parseObject(jsonObject, "programa"));

        return episodio;
    }

    @Override
    public Episodio parse(JSONObject jsonObject) {
        return parseEpisodio(jsonObject);
    }
}
