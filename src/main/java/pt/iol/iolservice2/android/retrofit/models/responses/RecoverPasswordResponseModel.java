/*
 * Maps the password-recovery answer's boolean "error" key; when the key is absent, isError returns
 * false.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

public class RecoverPasswordResponseModel {
    @SerializedName("error")
    private boolean error;

    public boolean isError() {
        return error;
    }
}
