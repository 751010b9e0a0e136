package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class RpcMessages
{
    //
    // Helpers for creating standard messages
    //

    // Base message with (at least) method inside
    public static GPrimitive createMessage(String method)
    {
        // The method name goes under the "method" key; callers add any further fields.
        GPrimitive message = CoreFactory.createPrimitive(2);
        message.put(Helpers.staticString("method"), method);
        return message;
    }

    //
    // Helpers for passing parameters to GRpcComponent::invoke()
    //

    public static GArray<Object> packParameters(Object p0)
    {
        // Parameters keep argument order, and handlers read them back by position.
        GVector<Object> vector = new GVector<Object>(1);
        vector.addElement(p0);
        return vector;
    }
    public static GArray<Object> packParameters(Object p0, Object p1)
    {
        GVector<Object> vector = new GVector<Object>(1);
        vector.addElement(p0);
        vector.addElement(p1);
        return vector;
    }
    public static GArray<Object> packParameters(Object p0, Object p1, Object p2)
    {
        GVector<Object> vector = new GVector<Object>(1);
        vector.addElement(p0);
        vector.addElement(p1);
        vector.addElement(p2);
        return vector;
    }
    public static GArray<Object> packParameters(Object p0, Object p1, Object p2, Object p3)
    {
        GVector<Object> vector = new GVector<Object>(1);
        vector.addElement(p0);
        vector.addElement(p1);
        vector.addElement(p2);
        vector.addElement(p3);
        return vector;
    }

    //
    // Provider-specific shared constants and helpers
    //

    // Integer indices to be used interchangeably between producer and consumer
    public static final int CONSUMER_PARAM_0 = 0;
    public static final int CONSUMER_PARAM_1 = 1;
    public static final int CONSUMER_PARAM_2 = 2;
    public static final int CONSUMER_PARAM_3 = 3;

    /**
     * Provider parameter arrays carry the Briroto instance at index 0. That is why provider
     * indices start at 1 and the sink sits at PROVIDER_PARAM_0.
     */
    public static GBrirotoPrivate providerUnpackBriroto(GArray<Object> p) { return (GBrirotoPrivate)p.at(0); }
    public static GEventSink providerUnpackSink(GArray<Object> p) { return (GEventSink)p.at(PROVIDER_PARAM_0); }
    /**
     * Each PROVIDER_PARAM_n equals CONSUMER_PARAM_n + 1, so PROVIDER_PARAM_2 is 3.
     */
    public static final int PROVIDER_PARAM_0 = 1;
    public static final int PROVIDER_PARAM_1 = 2;
    public static final int PROVIDER_PARAM_2 = 3;

    //
    // Consumer-specific shared constants and helpers
    //

    public static GEventSink consumerUnpackSink(GArray<Object> p) { return (GEventSink)p.at(CONSUMER_PARAM_0); }
}
