package com.datadog.android.internal.utils;

import android.util.Base64;

import kotlin.text.Charsets;

public final class StringExtKt {
    /**
     * NO_WRAP keeps line breaks out of the output. Charsets.UTF_8 is also used by fromBase64, so a round
     * trip restores the text.
     */
    public static final String toBase64(String value) {

        byte[] bytes = value.getBytes(Charsets.UTF_8);

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Returns null instead of throwing when the input cannot be decoded.
     */
    public static final String fromBase64(String value) {
        try {

            byte[] decoded = Base64.decode(value, Base64.NO_WRAP);


            return decoded != null ? new String(decoded, Charsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            // Input is not valid Base64
            return null;
        }
    }
}
