/*
 * Turns an article's JSON object into an Artigo: plain fields are read through the inherited
 * helpers, then galleries, related articles and keyword arrays are each read inside their own try
 * block, so a missing or malformed array leaves only that property unset and the rest still load.
 * Gallery data is handed to JSONParserGaleria, related items are built here as stubs with just id
 * and title, and parse simply forwards to parseArtigo.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.ItemBase;
import pt.iol.iolservice2.android.model.Video;

/**
 * Objeto que constroi um artigo pela sua conversão do formato JSON.
 */
public class JSONParserArtigo extends JSONParser<Artigo> {


    /**
     * Construtor.
     *
     * @param contentArtigo O conteúdo do artigo em formato JSON.
     */
    public JSONParserArtigo(JSONObject contentArtigo) {
        super(contentArtigo);
    }

    /**
     * Método de conversão.
     *
     * @param obj O artigo em formato JSON.
     */
    public Artigo parseArtigo(JSONObject obj) {
        Artigo artigo = new Artigo();

        artigo.setId(getId(obj));
        artigo.setConteudo(getString(obj, "conteudo"));
        artigo.setFonte(getString(obj, "fonte"));
        artigo.setTexto(getString(obj, "texto"));
        artigo.setTitulo(getTitle(obj));
        artigo.setCaminho(getString(obj, "caminho"));
        artigo.setData(getData(obj));
        artigo.setAutor((Autor) parseObject(obj, "autor1"));
        artigo.setCapa((Capa) parseObject(obj, "capa"));
        artigo.setVideo((Video) parseObject(obj, "video"));

        // Only the first gallery of the array is parsed; a missing key or an empty array throws
        // JSONException and galerias stays unset.
        try {
            JSONArray jsonGalerias = obj.getJSONArray("galerias");
            artigo.setGalerias(new JSONParserGaleria(jsonGalerias.getJSONObject(0)).parseGaleria(jsonGalerias.getJSONObject(0)));
        } catch (JSONException e) {
        }

        // Without a relacionados array the property is left unset rather than set to an empty
        // list.
        try {
            JSONArray arrayRelacionados = obj.getJSONArray("relacionados");
            List artigosRelacionados = parseArtigosRelacionados(arrayRelacionados);
            artigo.setArtigosRelacionados(artigosRelacionados);
        } catch (JSONException e) {
        }

        // Only the first keyword is kept, so ["a","b"] gives "a"; an empty array throws and
        // nothing is set.
        try{
            JSONArray palChave=obj.getJSONArray("palavrasChave");
            artigo.setPrimeiraPalavraChave(palChave.getString(0));
        }catch (JSONException e){

        }

        try{
            JSONArray controlos=obj.getJSONArray("palavrasChaveControlo");
            // Scans in array order and keeps the first of the three recognised values, so
            // ["x","tvi24","cnn"] yields "tvi24"; with no match the property stays unset.
            for (int i=0;i<controlos.length();i++){
                String keyword=controlos.getString(i);
                if(keyword.equals("cnn")
                        || keyword.equals("tvi24")
                        || keyword.equals("maisfutebol")){
                    artigo.setPalavraChaveControlo(keyword);
                    break;
                }
            }
        }catch (JSONException e){

        }

        return artigo;
    }

    /**
     * Each related entry becomes an Artigo holding only id and title; an entry that is not an
     * object is skipped while the rest are still collected, and an empty array gives an empty
     * list.
     */
    public final List parseArtigosRelacionados(JSONArray jsonRelacionados) {
        List artigosRelacionados = new ArrayList();

        for (int i = 0; i < jsonRelacionados.length(); i++) {
            try {
                JSONObject jsonRelacionado = jsonRelacionados.getJSONObject(i);
                ItemBase artigoRelacionado = new Artigo();
                artigoRelacionado.setId(getId(jsonRelacionado));
                artigoRelacionado.setTitulo(getString(jsonRelacionado, "titulo"));
                artigosRelacionados.add(artigoRelacionado);
            } catch (JSONException e) {
            }
        }

        return artigosRelacionados;
    }

    @Override
    public Artigo parse(JSONObject json) {
        return parseArtigo(json);
    }
}
