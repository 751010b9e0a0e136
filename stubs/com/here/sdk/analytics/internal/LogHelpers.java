// Stand-in for LogHelpers of the HERE SDK's analytics component (not served): log tags and
// warnings through android.util.Log.
package com.here.sdk.analytics.internal;

import android.util.Log;

final class LogHelpers {
    static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
