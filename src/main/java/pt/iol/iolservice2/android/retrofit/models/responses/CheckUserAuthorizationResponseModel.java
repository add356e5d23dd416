/*
 * Holds the code, detail and error strings of a user check, matched by field name. Absent fields
 * stay null.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

public class CheckUserAuthorizationResponseModel {

	private String code;

	private String detail;

	private String error;

	public String getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public String getError() {
		return error;
	}
}
