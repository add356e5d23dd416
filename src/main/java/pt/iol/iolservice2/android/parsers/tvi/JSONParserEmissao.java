/*
 * Builds an Emissao (one broadcast slot) from JSON, parsing the nested temporada, episodio and
 * programa objects and then cross-linking them. The episode's date is replaced by the emission's
 * date. The episode gets the same Programa instance as the emission, so code reading either one
 * sees one program. The accessibility and premiere flags are copied last.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEmissao extends JSONParser<Emissao> {

    public JSONParserEmissao(JSONObject jsonObject) {
        super(jsonObject);
    }

    public Emissao parseEmissao(JSONObject jsonObject) {
        Emissao emissao = new Emissao();

        emissao.setId(getId(jsonObject));
        emissao.setTitulo(getTitle(jsonObject));

        emissao.setDataHora(getData(jsonObject));

        // dataFim is read as a long through getLong, separately from the start date that getData
        // fills.
        emissao.setDataHoraFim(getLong(jsonObject, "dataFim"));

        emissao.setTemporada((Temporada) parseObject(jsonObject, "temporada"));

        Episodio episodio = (Episodio) parseObject(jsonObject, "episodio");
        // The null checks stop a missing episodio or programa from being linked; the emission's
        // field for it is then left unset.
        if (episodio != null) {
            emissao.setEpisodio(episodio);
            episodio.setData(emissao.getLongDate()); // Define a data do episódio para a da emissão
        }

        Programa programa = (Programa) parseObject(jsonObject, "programa");
        if (programa != null) {
            emissao.setPrograma(programa);

            if (episodio != null) {
                // Linking needs both objects, so this runs only when the episode exists too; the
                // episode's own temporada is not set here.
                episodio.setPrograma(programa);
            }
        }

        emissao.setTexto(getString(jsonObject, "texto"));
        emissao.setLabelCanal(getString(jsonObject, "canal"));

        emissao.setEstreia(getBoolean(jsonObject, "estreia"));
        emissao.setAudioDescricao(getBoolean(jsonObject, "audioDescricao"));
        emissao.setLinguaGestual(getBoolean(jsonObject, "linguaGestual"));
        emissao.setLegendagemTeletexto(getBoolean(jsonObject, "legendagemTeletexto"));

        return emissao;
    }

    @Override
    public Emissao parse(JSONObject jsonObject) {
        return parseEmissao(jsonObject);
    }
}
