/*
 * Extracts a channel's start time from elemento.properties and joins it as hours-minutes, so
 * horasInicio "20" and minutosInicio "30" give "20-30".
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserHoraCanal {

    private JSONObject object;
    private String minutos;
    private String horas;

    public JSONParserHoraCanal(JSONObject object){
        this.object = object;
    }

    public String getHoraCanal(){
        try {
            JSONObject obj = object.getJSONObject("elemento");
            JSONObject properties = obj.getJSONObject("properties");
            minutos = properties.getString("minutosInicio");
            if((horas = properties.getString("horasInicio"))==null){
                return null;
            }
            // With no minutes the result is padded to "-00", so hours "9" gives "9-00".
            if(minutos==null)
                return horas+"-00";
            return horas+"-"+minutos;
        } catch (JSONException e) {
            // A missing elemento, properties or time key lands here, is printed, and makes the
            // method return null.
            e.printStackTrace();
        }
        return null;
    }
}
