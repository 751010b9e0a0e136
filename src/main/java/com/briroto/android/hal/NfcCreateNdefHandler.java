/*
 * Dispatches calls made on a dynamic proxy to the held callback. createNdefMessage goes to the
 * callback with the first argument, and any other method is invoked reflectively on the callback.
 * Any failure is logged and returns null.
 */
package com.briroto.android.hal;

import com.briroto.android.lib.Debug;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class NfcCreateNdefHandler implements InvocationHandler
{
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
    {
        try
        {
            Reflection._CreateNdefMessageCallback callback = m_callback;
            if (method.equals(Reflection._NfcAdapter.createNdefMessageMethod))
            {
                return callback.createNdefMessage(args[0]);
            }
            return method.invoke(callback, args);
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
            return null;
        }
    }

    Reflection._CreateNdefMessageCallback m_callback;
}
