/*
 * Holds one store subscription record that Gson reads and writes by its SerializedName keys, and
 * that Java serialization can also carry.
 */
package pt.iol.iolservice2.android.model.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleSubscription implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("payBy")
    private String payBy;
    @SerializedName("status")
    private String status;
    @SerializedName("token")
    private String token;
    /**
     * Has no getter, so it is only read back through serialization.
     */
    @SerializedName("subscriptionId")
    private String subscriptionId;
    @SerializedName("active")
    private boolean active;


    /**
     * Sets only subscriptionId and token; id, payBy and status stay null and active stays false
     * unless deserialization fills them.
     */
    public GoogleSubscription(String _subscriptionId, String _token){
        this.subscriptionId = _subscriptionId;
        this.token = _token;
    }

    public String getId() {
        return id;
    }

    public String getPayBy() {
        return payBy;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public boolean isActive (){
        return active;
    }

}
