/*
 * Abstract gateway through which classes in this package create and drive SAServiceConnection
 * objects. It builds a connection from channels, sets its id, fetches its event ResultReceiver,
 * finds a channel, closes the connection and registers a disconnect callback. A single
 * implementation lives in the static DEFAULT field, and getDefault returns it, first forcing
 * SAServiceConnection's class to load when the field is still unset.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceConnection;

import java.util.List;

public abstract class SAServiceConnectionAccessor {
    public static SAServiceConnectionAccessor DEFAULT;
	
	public static SAServiceConnectionAccessor getDefault() {
        if (DEFAULT != null) {
            return DEFAULT;
        }

        try {
            // Loading with initialize set to true runs SAServiceConnection's static initializers,
            // and the assert below expects them to have assigned DEFAULT.
            Class.forName(SAServiceConnection.class.getName(), true, SAServiceConnection.class.getClassLoader());
        } catch (ClassNotFoundException ignore) {
            assert false : ignore;
        }

        // Java assertions are off unless enabled, so without them an unset DEFAULT is simply
        // returned as null.
        assert DEFAULT != null : "The DEFAULT field must be initialized";

        return DEFAULT;
    }

    /**
     * @exclude
     * Creates a service connection over the given service channels.
     */
    protected abstract SAServiceConnection makeServiceConnection(SAAdapter adapter,  List<SAServiceChannel> serviceChannels,
                                                                                      SAServiceConnection.DisconnectCallback disconnectCallback);

	/**
     * @exclude
     * Sets the connection identifier of the service connection.
     */
    protected abstract boolean setConnectionIdentifier(SAServiceConnection serviceConnection, String connectionId);
    	
    /**
     * Returns the ResultReceiver that serves as the connection's event listener.
     */
    protected abstract ResultReceiver getConnectionEventListener(SAServiceConnection serviceConnection);
    	
    /**
     * @exclude
     * Retrieves the service channel matching the given channel description.
     */
    protected abstract SAServiceChannel retrieveChannel(SAServiceConnection serviceConnection, SAServiceChannelDescription serviceChannelDescription);
	
	/**
     * Closes the service connection.
     */
    protected abstract void close(SAServiceConnection serviceConnection);
	
	/**
     * @exclude
     */
    protected abstract boolean registerEventListener(SAServiceConnection serviceConnection, SAServiceConnection.DisconnectCallback disconnectCallback);
	
}
