/*
 * Parses an app control object into AppControl by reading "app", "os", "message", "version" and
 * the integer "status" in that order.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.AppControl;

public class JSONParserAppControl extends JSONParser<AppControl> {

    /**
     * Leaves json null, so only parse is useful here; parseList and parseOne would return null.
     */
    public JSONParserAppControl() {

    }

    @Override
    public AppControl parse(JSONObject jsonObject) {
        AppControl item = new AppControl();
        // A missing or mistyped key stops the sequence at that key, prints the stack trace and
        // returns the partly filled item. For example, a missing "message" leaves version and
        // status at their defaults.
        try {
            item.setApp(jsonObject.getString("app"));
            item.setOs(jsonObject.getString("os"));
            item.setMessage(jsonObject.getString("message"));
            item.setVersion(jsonObject.getString("version"));
            item.setAppStatus(jsonObject.getInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
