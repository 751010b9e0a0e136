package com.briroto.android.briroto.partners.fit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

/**
 * Briroto plug-in manager for Samsung Gear Fit devices.
 */
public class FitExtension implements GExtension {

    /**
     * Briroto context.
     */
    private Context _context;

    /**
     * Whether or not the extension is currently bound.
     */
    private boolean _isBound = false;

    /**
     * Device service.
     */
    private FitService _service = null;

    /**
     * Connection to the device service.
     */
    private ServiceConnection _serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast assumes the binder comes from FitService in this process; any other binder
            // type throws ClassCastException.
            FitService.FitBinder binder = (FitService.FitBinder) service;
            _service = binder.getService();
            _isBound = true;
        }

        public void onServiceDisconnected(ComponentName name)
        {
            _service = null;
            _isBound = true;
        }
    };

    /**
     * Construct the plug-in.
     *
     * @param context       Briroto context
     */
    public FitExtension(Context context) {
        _context = context;
    }

    private void bind() {
        Intent serviceIntent = new Intent(_context, FitService.class);
        // _isBound takes the result of bindService, so unbind() only calls unbindService when the
        // bind request was accepted.
        _isBound = _context.bindService(serviceIntent, _serviceConnection, _context.BIND_AUTO_CREATE);
    }

    private void unbind() {
        // Any exception from unbindService is swallowed, so stop() always completes and the flag
        // is still cleared.
        try {
            if(_isBound)
                _context.unbindService(_serviceConnection);
        }
        catch (Throwable t) {
        }
        // Cleared even when unbinding threw, so a later start() binds again from a clean state.
        _isBound = false;
    }

    @Override
    public String getBrand() {
        return FitService.getBrand();
    }

    @Override
    public String getName() {
        return "Gear Fit";
    }

    /**
     * Ignored; the service lifecycle follows only start() and stop().
     */
    @Override
    public void setActive (boolean value) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        _serviceConnection.onServiceConnected(name, binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        _serviceConnection.onServiceDisconnected(name);
    }

    /**
     * The briroto and listener arguments are not used; binding starts at once.
     */
    @Override
    public void start(GBriroto briroto, GExtensionListener listener) {
        //  Auto-start, does not wait for user.
        bind();
    }

    @Override
    public void stop() {
        unbind();
    }
}
