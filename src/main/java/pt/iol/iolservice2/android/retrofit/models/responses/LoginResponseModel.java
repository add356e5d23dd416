package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth token answer of oauth/token. A failed grant carries "error" instead of the tokens.
 */
public class LoginResponseModel {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("error")
    private String error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isError() {
        return error != null;
    }
}
