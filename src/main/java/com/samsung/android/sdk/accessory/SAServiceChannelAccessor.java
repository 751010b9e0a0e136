package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

/**
 * Gives this package access to non-public SAServiceChannel operations. getDefault initializes
 * SAServiceChannel so that its static setup can assign DEFAULT.
 */
public abstract class SAServiceChannelAccessor {
    public static SAServiceChannelAccessor DEFAULT;

    static public SAServiceChannelAccessor getDefault() {
        if(DEFAULT != null)
            return DEFAULT;

        try {
            // The true argument forces static initialization now rather than on first use.
            Class.forName(SAServiceChannel.class.getName(), true, SAServiceChannel.class.getClassLoader());
        }catch (ClassNotFoundException e) {
            assert false : e;
        }

        // With assertions disabled, an unassigned DEFAULT is returned as null.
        assert DEFAULT != null : "The DEFAULT field must be initialized";
        return DEFAULT;
    }
	
    /**
     * @exclude
     * Creates a service channel for the given transaction.
     */
    protected abstract SAServiceChannel makeServiceChannel(long transactionId, SAAdapter adapter, SAServiceChannel.EventCallback eventCallback);
                                                                                           
    /**
     * @exclude
     * Extract the result receiver associated with the object. This API is required only for ResultReceiver mechanism.
     */
	protected abstract ResultReceiver getResultReceiver2BRegistered(SAServiceChannel saServiceChannel);

    /**
     * @exclude
     * Sets the connection id of the service channel.
     */
    protected abstract void setConnectionId(SAServiceChannel serviceChannel, String connectionId);
    
    /**
     * Writes the given data on the service channel.
     */
    protected abstract boolean write(SAServiceChannel serviceChannel, byte[] data);
}
