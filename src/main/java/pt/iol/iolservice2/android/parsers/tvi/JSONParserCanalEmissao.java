/*
 * Builds a CanalEmissao from one channel JSON object. Scalar fields are copied through the
 * JSONParser getters, and the nested capa goes through parseObject. The palavrasChaveControlo
 * string array is turned into boolean flags in two steps: each keyword becomes a small integer
 * key, then each key selects a setter, so several keywords can share one flag.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserCanalEmissao extends JSONParser<CanalEmissao> {

    public JSONParserCanalEmissao(JSONObject jsonObject) {
        super(jsonObject);
    }

    public CanalEmissao parseCanalEmissao(JSONObject jsonObject) {
        CanalEmissao emissao = new CanalEmissao();

        emissao.setId(getId(jsonObject));
        emissao.setData(getData(jsonObject));
        // Passes idCanal and caminho as the key pair to getStringFallback.
        emissao.setIdCanal(getStringFallback(jsonObject, "idCanal", "caminho"));
        emissao.setLabel(getString(jsonObject, "label"));
        emissao.setNumero(getInt(jsonObject, "numero"));
        emissao.setHorasInicio(getInt(jsonObject, "horasInicio"));
        emissao.setMinutosInicio(getInt(jsonObject, "minutosInicio"));
        emissao.setVideoUrl(getString(jsonObject, "videoUrl"));
        // parseObject returns a general object; this cast throws ClassCastException if the capa
        // entry is parsed into anything other than a Capa.
        emissao.setCapa((Capa) parseObject(jsonObject, "capa"));
        emissao.setTitulo(getString(jsonObject, "titulo"));

        try {
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // the catch below then leaves every flag untouched; an error part-way through keeps
            // the flags already set.
            JSONArray array = jsonObject.getJSONArray("palavrasChaveControlo");

            for (int i = 0; i < array.length(); i++) {
                String pChave = array.getString(i);

                // -1 marks an unrecognised keyword; it matches no case in the second switch, so
                // unknown keywords are ignored.
                int key = -1;

                switch (pChave) {
                    case "tviplayer_live":
                        key = 0;
                        break;
                    case "role_nos":
                        key = 1;
                        break;
                    case "tviplayer_guiatv":
                        key = 2;
                        break;
                    case "tviplayer_programas":
                        key = 3;
                        break;
                    case "tviplayer_ultimos":
                        key = 4;
                        break;
                    case "tviplayer_menu_app":
                        key = 5;
                        break;
                }

                // Flags are only ever set to true here, never cleared. For example, ["role_nos",
                // "tviplayer_guiatv"] maps to keys 1 and 2 and sets live and grelha.
                switch (key) {
                    case 5:
                        emissao.setMenuApp(true);
                        break;
                    case 4:
                        emissao.setUltimos(true);
                        break;
                    case 3:
                        emissao.setProgramas(true);
                        break;
                    case 2:
                        emissao.setGrelha(true);
                        break;
                    // Keys 1 and 0 fall through together, so both role_nos and tviplayer_live mark
                    // the channel as live.
                    case 1:
                    case 0:
                        emissao.setLive(true);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return emissao;
    }

    @Override
    public CanalEmissao parse(JSONObject jsonObject) {
        return parseCanalEmissao(jsonObject);
    }
}
