package pt.iol.iolservice2.android;

import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 *  USER ERRORS
 *   
 *  This file handle composing the error informations ( TITLE, DESCRIPTION)
 *
 */
public class UserError {
	
	/** Constants */
	private static final String TAG = "UserError"; 

	/**
	 * User Errors Codes
	 * */
	public static final int AUTHENTICATION = 400;
	/**
	 * These codes equal the HTTP status codes the server returns. OTHER is replaced by the actual
	 * status when one is available.
	 */
	public static final int NOTREGISTERED = 404;
	public static final int ISREGISTERED = 409;
	
	/**
	 * SERVER ERRORS Codes
	 */
	public static final int OTHER=500;
	
	/*
	 * User Defaults
	 */
	private static final String titleDefault = "Erro";
	/**
	 * The getters return these defaults when nothing is set, and setting null stores them. So
	 * getTitle and getDescription never return null.
	 */
	private static final String descriptionDefault = "Ocorreu um erro. Tente novamente.";
	
	/*
	 * ERROR DATA 
	 * */
	/* Error Status Code */
	private int statuscode = 0;
	/* Error msg - erro a mostrar ao utilizador */
	private String title;
	/* Error description - descricao do erro a apresentar pelo utilizador */
	private String description;

	public UserError(){
	}
	
	public UserError(int errorCode) {
		this.statuscode = errorCode;
	}

	//GETTERS & SETTERS	
	public String getTitle() {
		if (title == null) {
			return titleDefault;
		}
		return title;
	}

	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
		} else {
			this.title = titleDefault;
		}
	}

	public String getDescription() {
		if (description == null) {
			return descriptionDefault;
		}
		return description;
	}

	public void setDescription(String description) {
		if (description != null) {
			this.description = description;
		} else {
			this.description = descriptionDefault;
		}
	}

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int errorCode) {
		this.statuscode = errorCode;
	}
	
	// USER ERRORS
	
	/** Authentication - status code 400 */
	public static UserError AUTHENTICATION(){
		UserError err = new UserError(UserError.AUTHENTICATION);
		err.setTitle("Erro");
		err.setDescription("O email ou a palavra-chave estão incorretos. Tente novamente.");
		return err;
	}
	
	/** Not Registered - status code 404 */
	public static UserError NOTREGISTERED(){
		UserError err = new UserError(UserError.NOTREGISTERED);
		err.setTitle("Erro");
		err.setDescription("Este email não está registado.\nEfetue o registo.");
		return err;
	}
	
	/** Is Registered - status code 409 */
	public static UserError ISREGISTERED(){
		UserError err = new UserError(UserError.ISREGISTERED);
		err.setTitle("Erro");
		err.setDescription("Este email já se encontra registado");
		return err;
	}
	
	/** Other errors - built from the server response, 500 by default */
	public static UserError OTHER(VolleyError error){
		// error must be non-null. Without a networkResponse, e.g. when there is no connection, the
		// defaults with code 500 are returned.
		UserError err = new UserError(UserError.OTHER);
		//check NULL here
		if (error.networkResponse != null) {
			Log.w(TAG, "onErrorResponse code   - " + error.networkResponse.statusCode);
			err.setStatuscode(error.networkResponse.statusCode);
			String errorValue = null;
			String errorDescriptionValue = null;
			JSONObject jsonObject = null;
			try {
				//parse the error body; not JSON leaves it null
				jsonObject = new JSONObject(new String(error.networkResponse.data));
			} catch (JSONException e) {
			} 
			if (jsonObject == null) {
				// A body that is not JSON returns null rather than err, so callers must check for
				// null.
				return null;
			}
			//#Response CustomErrorMessage
			errorValue = getString(jsonObject, "error");
			errorDescriptionValue = getString(jsonObject, "error_description");
			// A missing "error" or "error_description" key yields null, which the setters turn
			// into the defaults.
			err.setTitle(errorValue);
			err.setDescription(errorDescriptionValue);
			Log.w(TAG, "onErrorResponse data error - "+errorValue);
			Log.w(TAG, "onErrorResponse data errorDescription - "+errorDescriptionValue);
			try {
				// Only the first entry of a non-empty validationErrors array overrides the
				// top-level values. A missing array throws, is caught, and keeps those values.
				JSONArray array = jsonObject.getJSONArray("validationErrors");
				if(array.length()!=0){
					JSONObject jsonObj  = array.getJSONObject(0); //ONLY FIRST
					String title = getString(jsonObj, "title");
					String descr = getString(jsonObj, "description");
					Log.w(TAG, " ------- TITLE: "+title);
					Log.w(TAG, " ------- DESCR: "+descr);
					err.setTitle(title);
					err.setDescription(descr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return err;
	}
	
	private static String getString(JSONObject json, String key){
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
