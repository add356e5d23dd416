/*
 * Base class for org.json parsers that turn JSON objects into models of type E: subclasses
 * implement parse for one object, and parseList or parseOne apply it to the feed object held in
 * json. The getter helpers return defaults in place of throwing, and parseObject hands a nested
 * object to the parser matching its key, so subclasses combine by field name. json must be set
 * through the constructor before parseList or parseOne; the no-argument constructor leaves it
 * null, and both then return null.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserClassificacao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserCompeticao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserConvocado;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEpoca;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEquipa;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEstadio;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserFase;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserGrupo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserPais;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserPessoa;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEpisodio;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserPrograma;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserTemporada;

public abstract class JSONParser<E> {
    public JSONObject json;

    public JSONParser(JSONObject json) {
        this.json = json;
    }

    public JSONParser() {

    }

    public abstract E parse(JSONObject o);

    /**
     * Parses every object of the "elem" array in order. Returns null when json is null. If "elem"
     * is missing or an entry is not an object, the JSONException ends the loop and the items
     * parsed so far are returned, so a missing array gives an empty list.
     */
    public List<E> parseList() {
        if (json == null) {
            return null;
        }
        List<E> lista = new ArrayList<E>();

        try {
            JSONArray elems = json.getJSONArray("elem");
            for (int i = 0; i < elems.length(); i++) {
                JSONObject elem = elems.getJSONObject(i);
                E item = parse(elem);
                lista.add(item);
            }
        } catch (JSONException e) {
            return lista;
        }
        return lista;
    }

    /**
     * Parses the single object that a one-element feed wraps in "elemento". Returns null when no
     * json was given or "elemento" is missing.
     */
    public E parseOne() {
        JSONObject elemento = json == null ? null : json.optJSONObject("elemento");
        return elemento == null ? null : parse(elemento);
    }

    /**
     * Treats the literal string "null" and the empty string as absent and returns null for them,
     * just as for a missing key, a null object or any other failure.
     */
    public String getString(JSONObject o, String key) {
        try {
            String res = o.getString(key);
            if (res.equals("null") || res.equals(""))
                return null;
            else
                return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when the key is missing or is not a boolean, so false can't be told apart from
     * an absent value.
     */
    public boolean getBoolean(JSONObject o, String key) {
        try {
            return o.getBoolean(key);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns 0 when the key is missing or can't be read as a number, so 0 can't be told apart
     * from an absent value.
     */
    public int getInt(JSONObject o, String key) {
        try {
            return o.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Unlike the other typed getters, it also returns 0 for a null object or a null key.
     */
    public long getLong(JSONObject o, String key) {
        if (o == null || key == null) {
            return 0;
        }
        try {
            return o.getLong(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * key2 is the fallback when key1 is missing, "null" or empty, and key2 "TVI_DIRECT" always
     * gives "TVI_REALITY". For example, key1 "X" with key2 "OTHER" gives "X", and a missing key1
     * with key2 "OTHER" gives "OTHER".
     */
    public String getStringFallback(JSONObject o, String key1, String key2) {
        try {
            // optString gives "" for a missing key, so the checks below treat missing, "null" and
            // empty values alike.
            String res1 = o.optString(key1);
            String res2 = o.optString(key2);
            if (res2.equals("null") || res2.equals("")) {
                if (res1.equals("null") || res1.equals("")) {
                    return null;
                } else {
                    return res1;
                }
            } else {
                if (res2.equals("TVI_DIRECT")) {
                    return "TVI_REALITY";
                } else {
                    if (res1.equals("null") || res1.equals(""))
                        return res2;
                    else
                        return res1;
                }
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads field as a nested object and passes it to a new parser chosen by the field name.
     * "capa" and "capa2" share the cover parser, and "equipa", "equipaA" and "equipaB" share the
     * team parser. Returns null when the field is missing, is not an object or has a name with no
     * case, so callers that cast the result must expect null.
     */
    public Object parseObject(JSONObject o, String field) {
        Object res;
        JSONObject json;
        try {
            json = o.getJSONObject(field);
        } catch (JSONException e) {
            return null;
        }

        switch (field) {
            case "programa":
                res = new JSONParserPrograma(json).parsePrograma(json);
                break;
            case "video":
                res = new JSONParserMultimediaVideo(json).parseVideo(json);
                break;
            case "capa":
                res = new JSONParserCapa(json).parseCapa(json);
                break;
            case "capa2":
                res = new JSONParserCapa(json).parseCapa(json);
                break;
            case "temporada":
                res = new JSONParserTemporada(json).parseTemporada(json);
                break;
            case "episodio":
                res = new JSONParserEpisodio(json).parseEpisodio(json);
                break;
            case "competicao":
                res = new JSONParserCompeticao(json).parseCompeticao(json);
                break;
            case "equipa":
                res = new JSONParserEquipa(json).parseEquipa(json);
                break;
            case "autor1":
                res = new JSONParserAutor(json).parseAutor(json);
                break;
            case "fase":
                res = new JSONParserFase(json).parseFase(json);
                break;
            case "grupo":
                res = new JSONParserGrupo(json).parseGrupo(json);
                break;
            case "jogo":
                res = new JSONParserJogo(json).parseJogo(json);
                break;
            case "estadio":
                res = new JSONParserEstadio(json).parseEstadio(json);
                break;
            case "classificacao":
                res = new JSONParserClassificacao(json).parseClassificacao(json);
                break;
            case "pessoa":
                res = new JSONParserPessoa(json).parsePessoa(json);
                break;
            case "convocado":
                res = new JSONParserConvocado(json).parseConvocado(json);
                break;
            case "equipaA":
                res = new JSONParserEquipa(json).parseEquipa(json);
                break;
            case "equipaB":
                res = new JSONParserEquipa(json).parseEquipa(json);
                break;
            case "epoca":
                res = new JSONParserEpoca(json).parseEpoca(json);
                break;
            case "pais":
                res = new JSONParserPais(json).parse(json);
                break;
            default:
                res = null;
        }

        return res;
    }

    public String getId(JSONObject o) {
        return getString(o, "id");
    }

    /**
     * Covers read their id from "id2" through this getter.
     */
    public String getId2(JSONObject o) {
        return getString(o, "id2");
    }

    public String getTitle(JSONObject o) {
        return getString(o, "titulo");
    }

    /**
     * Returns 0 for a null object, a missing "data" key or a non-numeric value.
     */
    public long getData(JSONObject o) {
        long res = 0;
        if (o != null) {
            res = getLong(o, "data");
        }
        return res;
    }
}
