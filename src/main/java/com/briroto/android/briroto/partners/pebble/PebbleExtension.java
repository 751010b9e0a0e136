/*
 * Connects the Pebble service to the extension lifecycle. start binds PebbleService with
 * BIND_AUTO_CREATE, the connection callback stores the service obtained from its LocalBinder, and
 * stop unbinds. _isBound and _service are shared by the bind methods and the connection callbacks,
 * which the GExtension service methods can also drive directly.
 */
package com.briroto.android.briroto.partners.pebble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

public class PebbleExtension implements GExtension
{
    //====================================================================
    // Private Members

    private Context _context;
    /**
     * True after a successful bind or a service connection; unbind reads it to decide whether to
     * call unbindService, then clears it.
     */
    private boolean _isBound = false;
    private PebbleService _service = null;

    /**
     * The same connection object is used for bindService, unbindService and the forwarded
     * callbacks, so unbind releases the binding that bind made.
     */
    private ServiceConnection _serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            PebbleService.LocalBinder pebbleService = (PebbleService.LocalBinder) binder;
            _service = pebbleService.getService();
            _isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            _service = null;
            _isBound = true;
        }
    };

    //====================================================================
    // Public Methods

    public PebbleExtension(Context context)
    {
        _context = context;
    }

    //====================================================================
    // Private Methods

    private void bind()
    {
        // bindService returns false when the service cannot be bound, which leaves _isBound false
        // so a later stop skips unbindService.
        _isBound = _context.bindService(new Intent(_context, PebbleService.class), _serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbind()
    {
        // Any throwable from unbinding is swallowed so stop does not throw, and the flag is
        // cleared either way.
        try
        {
            if (_isBound)
            {
                _context.unbindService(_serviceConnection);
            }
        }
        catch (Throwable ex)
        {
        }
        _isBound = false;
    }

    //====================================================================
    // GExtension

    @Override
    public String getBrand()
    {
        return "pebble";
    }

    @Override
    public String getName()
    {
        return "Pebble";
    }

    @Override
    public void start(GBriroto briroto, GExtensionListener listener)
    {
        // The briroto and listener arguments are not used.
        bind();
    }

    @Override
    public void stop()
    {
        unbind();
    }

    @Override
    public void setActive(boolean active)
    {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Forwards to the same callback that bindService uses, so the service and the flag update
        // the same way.
        _serviceConnection.onServiceConnected(name, binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        _serviceConnection.onServiceDisconnected(name);
    }
}
