// Stand-in for the Google User Messaging Platform SDK's implementation of ConsentInformation. The
// consent-form service is not rebuilt here: the stand-in answers that no consent form is required.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Consent status is UNKNOWN until the first update, which answers NOT_REQUIRED: ads may be
 * requested from then on. The update completes on the main thread, as with the real service.
 */
final class NoFormConsentInformation implements ConsentInformation {
    private volatile int consentStatus = ConsentStatus.UNKNOWN;

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            consentStatus = ConsentStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    @Override
    public boolean canRequestAds() {
        return consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }
}
