/*
 * Reacts to the outcome of a POI server request on behalf of PoiManager, choosing the reaction by
 * the action code fixed at construction. dispatch handles a response using the request primitive.
 * send handles a failure: actions 1, 2 and the default remove the POI locally on invalid_access or
 * invalid_poi, and a further reason specific to actions 1 and the default removes or resubmits it
 * through the manager. m_poiManager and m_poi must be set before either call.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPoi;
import com.briroto.android.core.GPrimitive;

public final class PoiCallback implements HandoffSink
{
    public PoiCallback(int action)
    {
        m_action = action;
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive request, GPrimitive response)
    {
        switch (m_action)
        {
            // Action 0 updates the POI as an existing one, action 1 drops it, and action 2 and any
            // other code both update it from the request primitive.
            case 0:
                m_poiManager.updateExistingPoi(m_poi, request);
                break;
                
            case 1:
                m_poiManager.dropPoi(m_poi);
                break;
                
            case 2:
                m_poiManager.updatePoiFromPrimitive((GPoi)m_poi, request);
                break;

            default:
                m_poiManager.updatePoiFromPrimitive((GPoi)m_poi, request);
                break;
        }
    }
    
    @Override
    public final void send(String reason)
    {
        switch (m_action)
        {
            // A failure of action 0 drops the POI without looking at the reason.
            case 0:
                m_poiManager.dropPoi(m_poi);
                break;
                
            case 1:
                removeLocal(reason);
                break;
                
            case 2:
                updateLocal(reason);
                break;
                
            default:
                submit(reason);
                break;
        }
    }
    
    private void removeLocal(String reason)
    {
        String VALUE_FAILED_TO_REMOVE = "failed_to_remove";
        
        // reason must not be null. Any reason other than the three handled here leaves the POI as
        // it is.
        if (reason.equals("invalid_access") ||
                reason.equals("invalid_poi"))
        {
            PoiManager.removeLocalPoi(m_poiManager, m_poi);
        } 
        else if (reason.equals(VALUE_FAILED_TO_REMOVE))
        {
            m_poiManager.removePoi(m_poi);
        }
    }
    
    private void updateLocal(String reason)
    {
        // For action 2, only the two access reasons cause a local removal. Every other reason is
        // ignored.
        if (reason.equals("invalid_access") ||
                reason.equals("invalid_poi"))
        {
            PoiManager.removeLocalPoi(m_poiManager, m_poi);
        }       
    }
    
    private void submit(String reason)
    {
        String VALUE_FAILED_TO_UPDATE = "failed_to_update";
        
        if (reason.equals("invalid_access") ||
                reason.equals("invalid_poi"))
        {
            PoiManager.removeLocalPoi(m_poiManager, m_poi);
        } 
        else if (reason.equals(VALUE_FAILED_TO_UPDATE))
        {
            m_poiManager.submitPoi(m_poi);
        }
    }
    
    public PoiManager m_poiManager;
    public GPoiPrivate m_poi;
    public final int m_action;
}
