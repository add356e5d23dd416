/*
 * Builds a TokenInfo from three top-level string fields of the JSON object given to the
 * constructor. parseOne reads each field through verifyObject, so a field that is absent, empty or
 * the literal "null" is left null on the token.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.nos_login.TokenInfo;

public class JSONParserNOSTokenInfo {

	public JSONObject obj;

	public JSONParserNOSTokenInfo(JSONObject json) {
		super();
		this.obj = json;
	}

	public TokenInfo parseOne(){
		TokenInfo token = new TokenInfo();

		token.setUser_ca(verifyObject(obj, "user_ca"));
		token.setUser_display_name(verifyObject(obj, "user_display_name"));
		token.setUser_id(verifyObject(obj, "user_id"));

		return token;
		
	}

	public static String verifyObject(JSONObject obj, String tag) {
		String r = null;
		try {
			r = obj.getString(tag);
			if (r.equals("null") || r.equals(""))
				r = null;
		} catch (Exception ignored) { }
		return r;
	}
}
