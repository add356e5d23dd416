/*
 * Builds a Programa from JSON. It picks a usable title, maps the categoria, classificacaoEtaria
 * and genero strings to Programa enums, and derives flags from control arrays and a nested
 * direitos object. Each enum path handles unknown or missing values by leaving the field unset or
 * by falling back to OUTROS, so a bad value does not abort the parse.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserPrograma extends JSONParser<Programa> {

    public JSONParserPrograma(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Returns true only when the named array exists and holds an element equal to value. A missing
     * key makes getJSONArray throw; the exception is printed and the method returns false.
     */
    public final boolean arrayContains(JSONObject object, String arrayFieldName, String value) {
        try {
            JSONArray channels = object.getJSONArray(arrayFieldName);

            for (int j = 0; j < channels.length(); j++) {
                String c = channels.getString(j);
                if (c.equals(value)) return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Programa parsePrograma(JSONObject jsonObject) {
        Programa programa = new Programa();

        programa.setId(getId(jsonObject));
        programa.setData(getData(jsonObject));
        programa.setTexto(getString(jsonObject, "texto"));
        programa.setSinopse(getString(jsonObject, "sinopse"));

        String title = getString(jsonObject, "tituloPortugues");

        // tituloPortugues is preferred; when it is absent or one of these placeholder texts,
        // titulo is used instead, and titulo may itself be null.
        if (title == null || title.equals("NAO USAR") || title.equals("NÃO USAR") || title.equalsIgnoreCase("Programa a Designar")) {
            title = getString(jsonObject, "titulo");
        }

        programa.setTitulo(title);

        String categoria = getString(jsonObject, "categoria");
        // A recognised, non-null categoria becomes its enum constant, any other non-null value
        // becomes OUTROS, and null leaves categoria unset.
        if (programa.contains(categoria)) {
            if (categoria != null) {
                programa.setCategoria(Programa.Categoria.valueOf(categoria));
            }
        } else {
            if (categoria != null) {
                programa.setCategoria(Programa.Categoria.OUTROS);
            }
        }

        String classEtaria = getString(jsonObject, "classificacaoEtaria");
        // Unlike categoria, an unrecognised age rating is dropped rather than mapped to a
        // fallback.
        if (programa.containsClassificacaoEtaria(classEtaria)) {
            if (classEtaria != null) {
                programa.setClassificacaoEtaria(Programa.ClassificacaoEtaria.valueOf(classEtaria));
            }
        }

        String genero = getString(jsonObject, "genero");
        if (genero != null) {
            try {
                // valueOf throws IllegalArgumentException for a name with no matching constant; it
                // is caught here, so genero just stays unset.
                programa.setGenero(Programa.Genero.valueOf(genero));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        programa.setCapa((Capa) parseObject(jsonObject, "capa"));
        programa.setCapa2((Capa) parseObject(jsonObject, "capa2"));
        programa.setCapaVertical((Capa) parseObject(jsonObject, "capaVertical"));

        // A missing palavrasChaveControlo counts as not containing sem_num_episodio, so episode
        // numbers are shown by default.
        boolean hasEpNum = !arrayContains(jsonObject, "palavrasChaveControlo", "sem_num_episodio");
        programa.setShowNumeroEpisodio(hasEpNum);

        boolean exclusivo = arrayContains(jsonObject, "canais", "TVI_PLAYER");
        programa.setExclusivo(exclusivo);

        try {
            // When direitos is absent the exception is swallowed and neither rights flag is set.
            // The JSON fields name missing rights, so each value is negated.
            JSONObject direitos = jsonObject.getJSONObject("direitos");
            programa.setLiveHasRights(!getBoolean(direitos, "semDireitosLive"));
            programa.setvodHasRights(!getBoolean(direitos, "semDireitosVod"));
        } catch (JSONException e) {
        }

        return programa;
    }

    @Override
    public Programa parse(JSONObject jsonObject) {
        return parsePrograma(jsonObject);
    }
}
