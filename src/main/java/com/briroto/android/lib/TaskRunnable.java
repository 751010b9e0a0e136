/*
 * Runs one deferred action chosen by the type code. The constructor fixes that code, and the
 * caller fills _target and _parameters before the runnable executes. Each case casts _target and
 * _parameters to the types it expects, so they must match the type code or run throws
 * ClassCastException. Any code outside 0 to 5 falls into the default case.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public final class TaskRunnable implements Runnable {

    static final int TYPE_ACCOUNT_IMPORTED                  = 0;
    static final int TYPE_RUN_IF_PENDING                    = 1;
    static final int TYPE_ADD_JOB                           = 2;
    static final int TYPE_COMPLETED_PLACES_SEARCH_ENGINE    = 3;
    static final int TYPE_REMOVE_ENDPOINT                   = 4;
    static final int TYPE_SEND_NOTIFICATION                 = 5;

    public final int type;
    public GCommon _target;
    public Object _parameters;

    public TaskRunnable(int type)
    {
        this.type = type;
    }

    @Override
    public final void run()
    {
        switch(type)
        {
            case TYPE_ACCOUNT_IMPORTED:
            {
                GAccountImportListener target = (GAccountImportListener)_target;
                GPrimitive parameters = (GPrimitive)_parameters;
                target.accountImported(parameters);
                break;
            }

            case TYPE_RUN_IF_PENDING:
            {              
                DelayedRunnableManager target = (DelayedRunnableManager)_target;
                Runnable r = (Runnable)_parameters;
                // Passes a wrapped reference to this runnable together with the runnable held in
                // _parameters.
                target.runIfPending(Helpers.wrapThis(this), r);
                
                break;
            }
            
            case TYPE_ADD_JOB:
            {
                GJobQueue target = (GJobQueue)_target;
                GJob job = (GJob)_parameters;
                target.addJob(job);
                
                break;
            }
                    
            case TYPE_COMPLETED_PLACES_SEARCH_ENGINE:
            {
                GPlaceSearchEnginePrivate target = (GPlaceSearchEnginePrivate)_target;
                PlaceSearchResultsImpl parameters = (PlaceSearchResultsImpl)_parameters;
                target.completed(parameters);
                
                break;
            }

            case TYPE_REMOVE_ENDPOINT:
            {
                GServerPost target = (GServerPost)_target;
                GApiEndpoint parameters = (GApiEndpoint)this._parameters;

                target.removeEndpoint(parameters);
                break;
            }
            case TYPE_SEND_NOTIFICATION:
            {
                GBriroto target = (GBriroto)_target;
                EventNotification notification = (EventNotification) _parameters;
                // If the Briroto instance has stopped by now, the notification is dropped, not
                // retried.
                if(target.isStarted())
                {
                    notification.send(target);
                }
                break;
            }
            // For any other type code, _target is a DelayedActionScheduler and _parameters is a
            // ticket id.
            default:
            {
                DelayedActionScheduler target = (DelayedActionScheduler)_target;
                String ticketId = (String)_parameters;

                // The id leaves the pending table before the trigger is evaluated, so the
                // scheduler no longer lists it as pending while the evaluation runs.
                target.pending.remove(ticketId);

                TriggersManager.dispatchEvaluateTriggerById(target.owner, ticketId);

                break;
            }
        }
    }
}
