/*
 * Tracks network health for briroto and forwards every event-sink call to a CommonSink.
 * requestCompleted counts consecutive failures. It raises a failing event with a diagnostic log on
 * the fourth failure, and a recovered event on the next success after that. A change in push
 * availability raises its own event. issueHttpRequest queues a ServerRequestJob on briroto's job
 * queue. start must supply briroto before failures are counted or jobs are queued.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class NetworkManagerImpl
    implements GNetworkManagerPrivate
{

    public NetworkManagerImpl()
    {
        _initialDataReceived = false;
        _failureCount        = 0;
        // Push availability starts at 1, so a first call of updatePushAvailability(1) raises no
        // event.
        _pushAvailability    = 1;

        _sink = new CommonSink(Helpers.staticString("NetworkManager"));
    }

    /*************************************************************************
     * GEventSink
     *************************************************************************/

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _sink.addListener(listener);
    }

    @Override
    public void associateContext(long id, Object context)
    {
        _sink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id)
    {
        _sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto source, int eventCode, int eventDetail, Object target)
    {
        // Forwards to the sink, passing this manager, wrapped by Helpers.wrapThis, ahead of the
        // given source.
        _sink.eventsOccurred(Helpers.wrapThis(this), source, eventCode, eventDetail, target);
    }

    @Override
    public Object getContext(long id)
    {
        return _sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _sink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }

    @Override
    public boolean hasContext(long id)
    {
        return _sink.hasContext(id);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }


    /*************************************************************************
     * GNetworkManagerPrivate
     *************************************************************************/

    @Override
    public void updatePushAvailability(int newStatus)
    {
        // Only an actual change raises the event. Repeated calls with the same status do nothing.
        if (_pushAvailability != newStatus)
        {
        	_pushAvailability = newStatus;
            // Uses _briroto as the source, which is null before start and after stop.
            eventsOccurred(_briroto, 5, 1024, null);
        }
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    /**
     * Clears every listener and the briroto reference. After this, requestCompleted and
     * issueHttpRequest do nothing.
     */
    @Override
    public void stop()
    {
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public boolean isInitialDataReceived()
    {
        return _initialDataReceived;
    }

    @Override
    public void requestCompleted(boolean success)
    {
        if (null != _briroto)
        {
            if (!success)
            {
                ++_failureCount;
                // The check uses ==, so the failing event fires once per run of failures. The
                // fourth failure fires it, and the fifth and later ones do not, because the count
                // keeps rising.
                if (4 == _failureCount)
                {
                    eventsOccurred(_briroto, 5, 1, null);
                    _briroto.getDiagnosticsManager().logEvent(Helpers.staticString("network"), Helpers.staticString("state"),
                    											 Helpers.staticString("failing"));
                }
            }
            else
            {
                /* set the data loaded flag to show we've loaded the data set */
                boolean recovered = false;
                // Set on any success while briroto is present, and never cleared again in this
                // class.
                _initialDataReceived = true;
                // Recovery is checked before the count resets. For example, 6 failures followed by
                // a success reports recovered, while 3 failures followed by a success only resets
                // the count to 0.
                if (4 <= _failureCount)
                {
                    recovered = true;
                }
                _failureCount = 0;
                if (recovered)
                {
                    eventsOccurred(_briroto, 5, 2, null);
                    _briroto.getDiagnosticsManager().logEvent(Helpers.staticString("network"), Helpers.staticString("state"),
                    											 Helpers.staticString("recovered"));
                }
            }
        }
    }

    @Override
    public boolean isNetworkError()
    {
        // True from the fourth consecutive failure until the next success.
        return (4 <= _failureCount);
    }


    /*************************************************************************
     * GNetworkManager
     *************************************************************************/

    @Override
    public boolean issueHttpRequest(GPrimitive info)
    {
    	// The info must be a primitive of type 2 that has a url key. Null info, another type, a
    	// missing url or no briroto all return false and queue nothing.
    	if (_briroto != null &&
    		info != null &&
            2 == info.type())
    	{
    		if (!info.hasKey(Helpers.staticString("url")))
    		{
                return false;
    		}

    		// The job takes the given info as its payload. A return of true means only that the
    		// job was added to the queue.
    		ServerRequestJob job = new ServerRequestJob(1);
    		job.owner = _briroto;
    		job.payload = info;
    		_briroto.getJobQueue().addJob(job);
        	return true;
    	}

        return false;
    }

    @Override
    public int getPushAvailability()
    {
    	return _pushAvailability;
    }


    public GBrirotoPrivate _briroto;
    public CommonSink _sink;

    public boolean _initialDataReceived;
    public int _pushAvailability;
    public int _failureCount;


}
