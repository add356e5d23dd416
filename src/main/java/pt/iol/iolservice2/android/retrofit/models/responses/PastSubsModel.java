/*
 * Error body holding error text, a numeric errorCode and a message. A missing errorCode reads as
 * 0, so it cannot be told apart from an explicit 0.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

public class PastSubsModel {
    @SerializedName("error")
    private String error;

    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
