/*
 * Holds the text of the error_description key from a login error body; it is null when the key is
 * absent.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginErrorResponseModel {
	@Expose
	@SerializedName("error_description")
	private String errorDescription;

	public String getErrorDescription() {
		return errorDescription;
	}
}
