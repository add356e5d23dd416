package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of POST register: a message only when the registration failed.
 */
public class RegisterResponseModel {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
