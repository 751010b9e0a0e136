package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Event sink calls are delegated to _sink. Pairing codes are claimed through the started Briroto
 * instance's server post.
 */
public class PairingManager implements GPairingManagerPrivate
{
    public PairingManager()
    {
        _sink = new CommonSink(Helpers.staticString("PairingManager"));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // _briroto must be set and started for claimPairingCode() to do anything.
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _sink.removeAllListeners();
        // Clears _briroto, so claimPairingCode() returns false until start() is called again.
        _briroto = null;
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _sink.deriveContext(sink);
    }

    @Override
    public void associateContext(long id, Object object)
    {
        _sink.associateContext(id, object);
    }

    @Override
    public void clearContext(long id)
    {
        _sink.clearContext(id);
    }

    @Override
    public boolean hasContext(long id)
    {
        return _sink.hasContext(id);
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
    public boolean addListener(GEventListener listener)
    {
        return _sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }

    @Override
    public boolean claimPairingCode(String code)
    {
        // Make sure we are started
        if ((_briroto == null) || (!_briroto.isStarted()))
            return false;

        // Generate the claim request to claim the code.
        PairingConfirmRequest request = new PairingConfirmRequest(Helpers.wrapThis(this), code);
        // A true result only means the request was handed to the server post, not that the code
        // was claimed.
        _briroto.getServerPost().invokeEndpoint(request, true);

        // Return true
        return true;
    }

    /*
        -- Methods for generating and packaging events we care about. --
     */

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object result)
    {
        // Events are raised with the wrapped this as their source, so listeners see this manager
        // as the sender.
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, result);
    }

    @Override
    public void pairingSucceeded(String code)
    {
        // All four callbacks report type 17 and differ only in code (1, 2, 4, 8). After stop()
        // they pass a null _briroto.
        eventsOccurred(_briroto, 17, 1, code);
    }

    @Override
    public void pairingFailed(GServerError error)
    {
        eventsOccurred(_briroto, 17, 2, error);
    }

    @Override
    public void getCodeSucceeded(String code)
    {
        eventsOccurred(_briroto, 17, 4, code);
    }

    @Override
    public void getCodeFailed(GServerError error)
    {
        eventsOccurred(_briroto, 17, 8, error);
    }

    public GBrirotoPrivate _briroto;
    public CommonSink _sink;
}
