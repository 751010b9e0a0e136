package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAAdapter.PeerAgentList;
import com.samsung.accessory.api.SAServiceDescription;

import java.util.List;

/**
 * Gives this package access to non-public SAAdapter operations. The implementation is expected to
 * be assigned to DEFAULT while SAAdapter initializes.
 */
public abstract class SAAdapterAccessor {
    public static SAAdapterAccessor DEFAULT;

    /**
     * Not synchronized. Concurrent first calls may both force class loading, but the JVM runs a
     * class's initialization only once.
     */
    public static SAAdapterAccessor getDefault() {
        if (DEFAULT != null) {
            return DEFAULT;
        }

        try {
            // The true argument makes SAAdapter initialize now, running the static setup that
            // should assign DEFAULT. Without it, DEFAULT stays null until SAAdapter is first used
            // elsewhere.
            Class.forName(SAAdapter.class.getName(), true, SAAdapter.class.getClassLoader());
        } catch (ClassNotFoundException ignore) {
            assert false : ignore;
        }

        // With assertions disabled, which is the usual runtime setting, an unassigned DEFAULT is
        // returned as null instead of failing here.
        assert DEFAULT != null : "The DEFAULT field must be initialized";

        return DEFAULT;
    }

    /**
     * This method cleans up the accessory service framework connection
     * after an application process crash.
     */
    protected abstract void cleanUponAppCrash(SAAdapter adapter);

    /**
     * @exclude
     */
    protected abstract String getPackageName(SAAdapter adapter, String filterName);

    /**
     * Get the default adapter.
     */
    protected abstract SAAdapter getDefaultAdapter(Context context) throws SAException ;

    /**
     * @exclude
     * get the latest error code
     */
    protected abstract int getLastErrorCode(SAAdapter adapter);

    /**
     * @exclude
     * get the list of peer agents matching the service description on the given transports.
     */
    protected abstract PeerAgentList getListOfPeerAgents(SAAdapter adapter, SAServiceDescription serviceDescription, long transportMask);
    /**
     * @exclude
     * Accepts a service connection from a peer agent
     */
    protected abstract String serviceConnectionAcceptAtomic(SAAdapter adapter, SAPeerAgent peerAgent, String channelIds, String filterName,
                                                            boolean hasIDL, List<String> serviceChannelNames,
                                                            List<ResultReceiver> listenerList,
                                                            ResultReceiver resultReceiver);

    /**
     * @exclude
     * Initiates service connection
     */
    protected abstract String makeServiceConnectionAtomic(SAAdapter adapter,
                                                                                 SAAccessory accessory,
                                                                                 String filterName, String channelIds,
                                                                                 List<String> serviceChannelNames, List<ResultReceiver> listenerList, ResultReceiver resultReceiver);

    protected abstract String register(SAAdapter saAdapter, SAServiceDescription serviceDescription);

    /**
     * @exclude
     * Get the list of services provided by local framework based on given transport filter
     */
    protected abstract List<SAServiceDescription> getServicesRegistered(SAAdapter adapter, int transportMask);

    /**
     * @exclude
     */
    protected abstract List<SAAccessory> getAttachedDeviceList(SAAdapter adapter, int transportMask);
}
