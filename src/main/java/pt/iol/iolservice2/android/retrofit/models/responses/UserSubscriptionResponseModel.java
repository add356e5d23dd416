package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription as the Subscription-Services answer it after create, confirm, cancel or abort.
 */
public class UserSubscriptionResponseModel {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
