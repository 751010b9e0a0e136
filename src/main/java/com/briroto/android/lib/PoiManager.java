package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Keeps a local list and an id index of POIs and mirrors changes to the server. Listeners get
 * event 26 with flag 1 on sync, 2 on add, 4 on update and 8 on removal.
 */
public class PoiManager
    implements GPoiManagerPrivate
{
    @Override
    public void eventsOccurred(GBriroto briroto, int what, int when, Object extra)
    {
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, what, when, extra);
    }

    /**
     * synced is set before the merge. The created flag reflects whether any POI exists after
     * merging, so an empty server list clears it. Later syncs then skip the server unless accounts
     * are linked.
     */
    public void onPoisSynced(GPrimitive poisData)
    {
        // Flag state of syncronizing with server
        synced = true;

        // Update local POI list based on server POI list
        mergePoisFromServer(poisData);

        // Record whether any POI exists
        boolean createdPoi = (pois.length() > 0);
        config.setPoiCreated(createdPoi);

        // Notify listeners
        eventsOccurred(briroto, 26, 1, pois);
    }

    public static void removeLocalPoi(PoiManager poiManager, GPoi poi)
    {
        poiManager.removeLocalPoi(poi);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GCommon interface
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean addListener(GEventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context)
    {
        sink.associateContext(key, context);
    }

    @Override
    public void deriveContext(GEventSink ctx)
    {
        sink.deriveContext(ctx);
    }

    @Override
    public Object getContext(long key)
    {
        return sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return sink.hasContext(key);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public void clearContext(long key)
    {
        sink.clearContext(key);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GPoiManager interface
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addPoi(GPoi poi)
    {
        // Ensure POI is not null, and that this POI isn't already in the system
        if ((poi == null) || (poi.getId() != null))
        {
            return;
        }

        // Check if user has not revoked consent
        if (!briroto.getConsentManager().hasConsent()) {
            // Listeners hear about the new POI before the server answers. Until it has an id it
            // sits in pois but not in poisById.
            return;
        }

        // Submit POI to server
        PoiCallback callback = new PoiCallback(0);
        callback.m_poiManager = Helpers.wrapThis(this);
        callback.m_poi = (GPoiPrivate) poi;
        GServerPost endpoint = briroto.getServerPost();
        endpoint.invokeEndpoint(new CreatePoiJob(briroto, callback, poi), false, true);

        // Store this POI locally
        storePoi(poi);
    }

    @Override
    public GPoi findPoiById(String id)
    {
        // Null or empty ids return null, so POIs still waiting for an id are never found here.
        if (Helpers.isEmpty(id))
        {
            return null;
        }
        return poisById.get(id);
    }

    @Override
    public GArray<GPoi> getPois()
    {
        return pois;
    }

    @Override
    public boolean isSynced()
    {
        return synced;
    }

    /**
     * Only posts the removal; the local list is left as it is here.
     */
    @Override
    public void removePoi(GPoi poi)
    {
        if (null == poi)
        {
            return;
        }

        // Submit POI to server
        PoiCallback callback = new PoiCallback(1);
        callback.m_poiManager = Helpers.wrapThis(this);
        callback.m_poi = (GPoiPrivate) poi;
        GServerPost endpoint = briroto.getServerPost();
        endpoint.invokeEndpoint(new UserPoiRequest(briroto, callback, poi), false, true);
    }

    /**
     * Posts the POI with callback kind 2 and changes nothing locally.
     */
    public void submitPoi(GPoi poi)
    {
        // Submit POI to server
        PoiCallback callback = new PoiCallback(2);
        callback.m_poiManager = Helpers.wrapThis(this);
        callback.m_poi = (GPoiPrivate) poi;
        GServerPost endpoint = briroto.getServerPost();
        endpoint.invokeEndpoint(new PoiRequest(briroto, callback, poi), false, true);
    }

    @Override
    public void updatePoi(GPoi oldPoi, GPoi newPoi)
    {
        // Ensure POIs are not null, and this is a valid POI
        if ((oldPoi == null) || (newPoi == null) || (oldPoi.getId() == null))
        {
            return;
        }

        // Check if user has not revoked consent
        if (!briroto.getConsentManager().hasConsent()) {
            return;
        }

        // Update POI on server
        PoiCallback callback = new PoiCallback(3);
        callback.m_poiManager = Helpers.wrapThis(this);
        callback.m_poi = (GPoiPrivate) oldPoi;
        GServerPost endpoint = briroto.getServerPost();
        endpoint.invokeEndpoint(new PoiSubmitRequest(briroto, callback, oldPoi, newPoi), false, true);

        // Merge new POI into local POI
        mergePoi(oldPoi, newPoi);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GPoiManagerPrivate interface
    ///////////////////////////////////////////////////////////////////////////

    public void dropPoi(GPoi poi)
    {
        removeLocalPoi(poi);
    }

    /**
     * briroto and config must be set before syncWithServer(), which reads both. The config
     * listener is added before the first sync.
     */
    @Override
    public void start(GBriroto instance)
    {
        // Record utilities
        briroto = (GBrirotoPrivate) instance;
        config = briroto.getConfigPrivate();

        // Listen for sync changes on config objects
        SyncEventListener listener = new SyncEventListener();
        listener.syncManager = Helpers.wrapThis(this);
        configListener = listener;
        briroto.getConfig().addListener(configListener);

        // Do initial sync with server. Ensures local POI structure is in sync with server state
        syncWithServer();
    }

    /**
     * pois and poisById are created only with the object. After this they are null, so the manager
     * cannot be started again.
     */
    @Override
    public void stop()
    {
        // Free up local POIs
        pois.removeAllElements();
        pois = null;
        poisById.clear();
        poisById = null;

        // Stop listening for sync changes on config
        briroto.getConfig().removeListener(configListener);
        configListener = null;

        // Free utilities
        briroto = null;
        sink = null;
    }

    @Override
    public void syncWithServer()
    {
        // If POI was already created, or device accounts are linked, user has a POI
        if (config.hasPoiBeenCreated() || config.areAccountsLinked())
        {
            // Sync POI information with server
            SinkDispatcher dispatcher = new SinkDispatcher(0);
            dispatcher.sink = Helpers.wrapThis(this);
            GServerPost endpoint = briroto.getServerPost();
            endpoint.invokeEndpoint(new PoiListRequest(briroto, dispatcher), false, true);
        }
        else if (!synced)
        {
            // Notify that initial sync has completed, locally
            synced = true;
            EventNotification.postEvent(briroto, Helpers.wrapThis(this), 26, 1, pois);
        }
    }

    /**
     * Overwrite the static attributes of a POI with new data for a POI with the same id
     *
     * @param newPoi           The POI to be updated
     * @param existingPoi      The data containing updated information
     */
    public void updateExistingPoi(GPoiPrivate newPoi, GPrimitive existingPoi)
    {
        // Update attributes in a POI with the same id.
        PoiSerializer.readPoi(newPoi, existingPoi);

        // Indexing after the read lets a locally created POI be found by the id the server data
        // gave it.
        poisById.put(newPoi.getId(), newPoi);

        // Flag that POI has been created on server
        config.setPoiCreated(true);

        // Notify observers that POI has updated
        eventsOccurred(briroto, 26, 4, newPoi);
    }

    /**
     * Delete a POI from the list
     *
     * @param existingPoi      The POI to be deleted
     */
    public void deletePoi(GPoiPrivate existingPoi)
    {
        // Remove the old version of the POI
        dropPoi(existingPoi);
    }

    /**
     * Updates information of a POI from other existing POI
     *
     * @param poi           The POI whose data is merged in
     * @param tempPoi       The POI to be updated
     */
    public final void mergePoi(GPoi tempPoi, GPoi poi)
    {
        // Update attributes in a POI
        GPoiPrivate privPoi = (GPoiPrivate) tempPoi;
        // A null target skips the merge, but the update event still fires.
        if (privPoi != null)
        {
            privPoi.merge(poi);
        }

        // Notify observers that POI has updated
        eventsOccurred(briroto, 26, 4, tempPoi);
    }

    /**
     * Overwrite the static attributes of a POI with new data
     *
     * @param existingPoi      The POI to be updated
     * @param newPoi           The POI containing updated information
     */
    public void updatePoiFromPrimitive(GPoi existingPoi, GPrimitive newPoi)
    {
        // If there are no attributes to update, we are done
        if (null == newPoi || newPoi.size() <= 0)
            return;

        // Update attributes in a POI
        PoiSerializer.readPoi(existingPoi, newPoi);

        // Notify observers that POI has updated
        eventsOccurred(briroto, 26, 4, existingPoi);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PoiManager member functions
    ///////////////////////////////////////////////////////////////////////////

    public final void removeLocalPoi(GPoi poi)
    {
        // Remove from list of pois
        pois.removeElement(poi);

        if (poi.getId() != null) {
            poisById.remove(poi.getId());
        }

        // Notify listeners
        eventsOccurred(briroto, 26, 8, poi);
    }

    public final void storePoi(GPoi poi)
    {
        // Adds a POI to local list
        pois.addElement(poi);
        // POIs without an id are listed but not indexed.
        if (poi.getId() != null) {
            poisById.put(poi.getId(), poi);
        }

        // Notify listeners
        eventsOccurred(briroto, 26, 2, poi);
    }

    /**
     * Server entries matched by id are updated in place; unmatched ones are created. Local POIs
     * absent from the server are dropped. For example, local {A, B, unsent} and server {A, C}
     * leave A updated, C added, B removed and the unsent one kept.
     */
    public final void mergePoisFromServer(GPrimitive serverPois)
    {
        // Copy local POIs
        GVector<GPoi> stalePois = pois.clone();

        // Iterate over server's POI definitions
        int count = serverPois.size();
        GPrimitive serverPoi;
        for(int ii=0; ii<count; ++ii)
        {
            // Get POI information
            serverPoi = serverPois.get(ii);

            // If this POI hasn't been defined on the system, store it locally
            GPoiPrivate poi = (GPoiPrivate) findPoiById(serverPoi.getString(Helpers.staticString("id")));
            if (null == poi)
            {
                PoiImpl newPoi = new PoiImpl();
                PoiSerializer.readPoi(newPoi, serverPoi);
                storePoi((GPoi) newPoi);
            }
            else
            {
                // Update local POI to reflect state stored on server
                PoiSerializer.readPoi(poi, serverPoi);
                stalePois.removeElement(poi);
            }
        }

        // The following loop removes locally stored POIs that do not exist on the server
        count = stalePois.length();
        GPoiPrivate poi;
        for(int ii=0; ii<count; ++ii)
        {
            poi = (GPoiPrivate) stalePois.elementAt(ii);

            // A POI with no id has not reached the server yet, so it is kept.
            if (Helpers.isEmpty(poi.getId()))
                continue;

            // POI does not match anything in the server list, so remove it
            removeLocalPoi(poi);
        }
    }

    public GBrirotoPrivate briroto;
    public GConfigPrivate config;
    public GVector<GPoi> pois = new GVector<>();
    public GHashtable<String, GPoi> poisById = new GHashtable<>();
    public SyncEventListener configListener;
    public CommonSink sink = new CommonSink(Helpers.staticString("PoiManager"));
    /**
     * Nothing here sets it back to false once a sync completes.
     */
    public boolean synced = false;
}
