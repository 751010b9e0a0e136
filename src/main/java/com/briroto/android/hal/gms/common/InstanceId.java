package com.briroto.android.hal.gms.common;

import android.content.Context;

import java.lang.reflect.Method;

public class InstanceId {

    public static InstanceId getInstance(Context context) {
        InstanceId api = null;
        try {
            Object instance = getInstanceMethod.invoke(null, context);
            api =  new InstanceId(instance);
        } catch (Throwable ignored) {
            // Ignore
        }
        return api;
    }

    public String getToken(String authorizedEntity, String scope) {
        String token = null;
        try {
            token = (String)getTokenMethod.invoke(delegate, authorizedEntity, scope);
        } catch (Throwable ignored) {
            // Ignore
        }
        return token;
    }

    protected InstanceId(Object delegate) {
        this.delegate = delegate;
    }

    public static void init() {
        if (null == instanceIdClass) {
            try {
                instanceIdClass = Class.forName("com.google.android.gms.iid.InstanceID");
                getInstanceMethod = instanceIdClass.getMethod("getInstance", Context.class);
                getTokenMethod = instanceIdClass.getMethod("getToken", String.class, String.class);
            } catch (Throwable ignored) {
                // Library not present
                instanceIdClass = null;
            }
        }
    }

    private Object delegate = null;

    private static Class<?> instanceIdClass = null;
    private static Method getInstanceMethod = null;
    private static Method getTokenMethod = null;
}
