/*
 * Maps a user JSON object onto a User model, field by field. getUser reads each key through
 * private helpers that catch JSONException, print it and fall back to null, 0 or false. A partly
 * filled object therefore still yields a User. getJSONObject returns the wrapped object as given.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.User;

public class JSONParserUser {

    private JSONObject jsonObject;

    public JSONParserUser(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public User getUser() {
        // A null object, or one with no keys, gives no User at all rather than one with every
        // field set to its default.
        if (jsonObject==null || jsonObject.length()==0)
            return null;
        User user = new User();
        user.setId(getString("id"));
        user.setGigya(getString("gigyaId"));
        user.setFirstName(getString("firstName"));
        user.setLastName(getString("lastName"));
        user.setEmail(getString("email"));
        user.setBirthdate(getLong("birthdate"));
        user.setGender(getString("gender"));
        user.setAddress(getString("address"));
        user.setZipCodeMinor(getString("zipCodeMinor"));
        user.setZipCodeMajor(getString("zipCodeMajor"));
        user.setZipCodeLocale(getString("zipCodeLocale"));
        user.setMobile(getString("mobile"));
        user.setPhone(getString("phone"));
        user.setPais(getString("pais"));
        user.setNewsletter(getBoolean("tviPlayerNewsletter"));
        // The two marketing flags are stored inverted: "marketing" true becomes
        // setMarketingMCM(false), and a missing key (read as false) becomes true.
        user.setMarketingMCM(!getBoolean("marketing"));
        user.setMarketingOutros(!getBoolean("marketingOutros"));
        user.setCondicoes(getBoolean("condicoes"));
        user.setRoles(getString("roles"));
        return user;
    }

    // region PRIVATE

    private String getString(String tag) {
        try {
            String value = jsonObject.getString(tag);
            // Only the literal text "null" is turned into null here, so unlike the other parsers
            // an empty string is kept.
            if (value == null || value.equals("null"))
                return null;
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private long getLong(String tag) {
        try {
            // A missing or non-numeric birthdate falls back to 0.
            return jsonObject.getLong(tag);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private boolean getBoolean(String tag) {
        try {
            return jsonObject.getBoolean(tag);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // endregion
}
