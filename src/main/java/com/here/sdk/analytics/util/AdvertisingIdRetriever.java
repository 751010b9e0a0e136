package com.here.sdk.analytics.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;

/**
 * Class {@code AdvertisingIdRetriever} gets Google Advertising ID with respecting user choice.
 * The id info is accessed through reflection.
 */
public class AdvertisingIdRetriever extends AsyncTask<Context, Void, String> {

    @Override
    public String doInBackground(Context... params) {

        // Only the first context is used; calling with no arguments throws before the try block.
        Context context = params[0];

        try {
            Method getInfoMethod = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", Context.class);
            Object idInfo = getInfoMethod.invoke(null, context);

            Method isOptOutMethod = idInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            boolean isOptOut = (Boolean) isOptOutMethod.invoke(idInfo);

            // When ad tracking is limited, the id is withheld, giving the same empty string as a
            // failure.
            if (!isOptOut) {
                Method getAdIdMethod = idInfo.getClass().getMethod("getId");
                return (String) getAdIdMethod.invoke(idInfo);
            }
            return "";
        } catch (Throwable e) {
            // Any failure yields an empty id
            return "";
        }
    }
}
