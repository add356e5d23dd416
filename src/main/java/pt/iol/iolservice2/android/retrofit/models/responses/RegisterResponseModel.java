package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of POST register: an error message only when the registration failed.
 */
public class RegisterResponseModel {
    @SerializedName("errorMessage")
    private String message;

    public String getMessage() {
        return message;
    }
}
