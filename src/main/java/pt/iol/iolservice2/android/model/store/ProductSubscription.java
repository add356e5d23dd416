/*
 * Gson writes and reads each field under the JSON name given in its SerializedName. The
 * no-argument constructor leaves every field null. The one-argument constructor builds a handle
 * that holds only the subscription id. The two-argument constructor builds a request body with the
 * product and the user.
 */
package pt.iol.iolservice2.android.model.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The JSON body of POST Subscription-Services/subscription, and the handle of the created one.
 */
public class ProductSubscription implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("subscriptionId")
    private String subscriptionId;
    @SerializedName("productId")
    private String productId;
    @SerializedName("userId")
    private String userId;

    public ProductSubscription() {
    }

    public ProductSubscription(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * subscriptionId stays null here, and Gson by default leaves null fields out, so a request
     * built this way sends no subscriptionId key.
     */
    public ProductSubscription(String productId, String userId) {
        this.productId = productId;
        this.userId = userId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
