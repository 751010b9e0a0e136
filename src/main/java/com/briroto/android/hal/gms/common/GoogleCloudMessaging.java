package com.briroto.android.hal.gms.common;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        GoogleCloudMessaging api = null;
        try {
            Object instance = getInstanceMethod.invoke(null, context);
            api =  new GoogleCloudMessaging(instance);
        } catch (Throwable ignored) {
            // Ignore
        }
        return api;
    }

    public static String INSTANCE_ID_SCOPE() {
        return instanceIdScope;
    }

    protected GoogleCloudMessaging(Object delegate) {
        this.delegate = delegate;
    }

    public static void init() {
        if (null == gcmClass) {
            try {
                gcmClass = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
                getInstanceMethod = gcmClass.getMethod("getInstance", Context.class);
                Field scope = gcmClass.getField("INSTANCE_ID_SCOPE");
                instanceIdScope = (String)scope.get(null);
            } catch (Throwable ignored) {
                // Library not present
                gcmClass = null;
            }
        }
    }

    private Object delegate = null;

    private static Class<?> gcmClass = null;
    private static Method getInstanceMethod = null;
    private static String instanceIdScope = null;
}
