/*
 * A log record with no getters, so its fields are read only through Gson or Java serialization;
 * which fields are filled depends on the constructor used.
 */
package pt.iol.iolservice2.android.model.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogUserSubscription implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("userId")
    private final String userId;
    @SerializedName("message")
    private String message;
    @SerializedName("token")
    private String token;
    @SerializedName("date")
    private String date;
    @SerializedName("purchaseJson")
    private String purchaseJson;


    /**
     * Leaves purchaseJson null; with Gson's default settings, null fields are left out of the JSON
     * output.
     */
    public LogUserSubscription (final String userId, final String msg, final String token, final String dateReceived){
        this.userId = userId;
        this.message = msg;
        this.token = token;
        this.date = dateReceived;
    }

    /**
     * Fills only userId and purchaseJson, leaving message, token and date null.
     */
    public LogUserSubscription (final String userId, final String purchaseJson){
        this.userId = userId;
        this.purchaseJson = purchaseJson;

    }
}
