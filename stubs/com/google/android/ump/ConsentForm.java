// Stand-in for com.google.android.ump.ConsentForm (Google User Messaging Platform SDK). The consent-form
// service is not rebuilt here: the stand-in answers that no consent form is required.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
