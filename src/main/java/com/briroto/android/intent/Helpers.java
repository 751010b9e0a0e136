/*
 * Small static helpers for null-tolerant string checks, reading a string array from a Bundle that
 * may hold any of several value types, and checking whether an Intent resolves to an activity.
 */
package com.briroto.android.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

@SuppressWarnings("SameParameterValue")
public class Helpers {

    /**
     * True for null as well as "", so callers need no separate null check.
     */
    public static boolean isEmpty(String s) {
        return !(s != null && s.length() > 0);
    }

    /**
     * Accepts a String[], a List or a single String under the key, and returns null for a null
     * bundle, an empty key or any other type.
     */
    public static String[] getStringArray(Bundle bundle, String key) {
        if (bundle != null && !isEmpty(key)) {
            Object o = bundle.get(key);
            if (o instanceof String[]) {
                return (String[]) o;
            } else if (o instanceof List) {
                try {
                    List list = (List) o;
                    // A List with non-String elements makes toArray throw; that is caught, and
                    // since the value is not a String the method returns null.
                    return (String[]) list.toArray(new String[list.size()]);
                } catch (Throwable ignore) {
                }
            }
            if (o instanceof String) {
                return new String[]{(String) o};
            }
        }
        return null;
    }

    /**
     * True only if at least one activity matches with MATCH_DEFAULT_ONLY; any exception, such as a
     * null context, gives false.
     */
    public static boolean isIntentAvailable(Context context, Intent i) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            return list != null && list.size() > 0;
        } catch (Throwable ignore) {
        }
        return false;
    }

}
