// Stand-in for com.google.android.ump.FormError (Google User Messaging Platform SDK). The consent-form
// service is not rebuilt here: the stand-in answers that no consent form is required.
package com.google.android.ump;

/** The stand-in never fails, so it makes no FormError; callers only pass the type on. */
public final class FormError {
    private FormError() {
    }
}
