/*
 * Forwards calls made on a dynamic proxy to the held callback, passing onNdefPushComplete the
 * first argument and invoking any other method reflectively on it.
 */
package com.briroto.android.hal;

import com.briroto.android.lib.Debug;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class NfcPushCompleteHandler implements InvocationHandler
{
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args)
    {
        try
        {
            Reflection._OnNdefPushCompleteCallback callback = m_callback;
            if (method.equals(Reflection._NfcAdapter.onNdefPushCompleteMethod))
            {
                callback.onNdefPushComplete(args[0]);
            }
            else
            {
                return method.invoke(callback, args);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        // Returns null after the push-complete call and after any logged failure.
        return null;
    }

    Reflection._OnNdefPushCompleteCallback m_callback;

}
