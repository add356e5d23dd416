// Stand-in for Google's User Messaging Platform (consent, com.google.android.ump): no consent service is rebuilt here.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state of this process: {@link ConsentStatus#REQUIRED} until a consent form has been
 * shown and dismissed, then {@link ConsentStatus#OBTAINED}. A form is always available.
 */
public class ConsentInformation {

    int consentStatus = ConsentStatus.REQUIRED;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    /**
     * Succeeds, on the main looper; the status is kept as it is.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
