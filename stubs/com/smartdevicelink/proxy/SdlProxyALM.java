// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.SdlMsgVersion;
import com.smartdevicelink.proxy.rpc.SoftButtonCapabilities;
import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.VehicleType;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.transport.MultiplexTransportConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The 4.x proxy: registers the app with the head unit on creation, sends its requests and hands
 * every response and notification to the listener's on... method for it (on the main looper).
 */
public class SdlProxyALM
{
    private final IProxyListenerALM _listener;
    private final HeadUnit.Connection _connection = new HeadUnit.Connection()
    {
        @Override
        public void deliver(RPCMessage message)
        {
            dispatch(message);
        }
    };
    private boolean _disposed;

    public SdlProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, String appID,
                       MultiplexTransportConfig transportConfig) throws SdlException
    {
        _listener = listener;
        HeadUnit.get().connect(_connection);
    }

    //! Registers with the app's speech and voice names and the languages it asks for; the head unit
    //! keeps its own language (getSdlLanguage), as a real one answers WRONG_LANGUAGE and goes on.
    public SdlProxyALM(IProxyListenerALM listener, String appName, Vector<TTSChunk> ttsName, String ngnMediaScreenAppName,
                       Vector<String> vrSynonyms, Boolean isMediaApp, SdlMsgVersion sdlMsgVersion, Language languageDesired,
                       Language hmiDisplayLanguageDesired, String appID, MultiplexTransportConfig transportConfig) throws SdlException
    {
        this(listener, appName, isMediaApp, appID, transportConfig);
    }

    public void sendRPCRequest(RPCRequest request) throws SdlException
    {
        if (_disposed)
        {
            throw new SdlException("This object has been disposed, it is no long capable of executing methods.");
        }
        HeadUnit.get().handle(request);
    }

    public void dispose() throws SdlException
    {
        _disposed = true;
        HeadUnit.get().disconnect(_connection);
    }

    //! Connects at once when the transport is already up (the head unit is there).
    public void forceOnConnected()
    {
        if (!_disposed && !HeadUnit.get().isConnected())
        {
            HeadUnit.get().connect(_connection);
        }
    }

    public VehicleType getVehicleType() throws SdlException
    {
        return HeadUnit.get().vehicleType;
    }

    public Language getSdlLanguage() throws SdlException
    {
        return HeadUnit.get().language;
    }

    public Language getHmiDisplayLanguage() throws SdlException
    {
        return HeadUnit.get().hmiDisplayLanguage;
    }

    public DisplayCapabilities getDisplayCapabilities() throws SdlException
    {
        return HeadUnit.get().displayCapabilities;
    }

    public List<SoftButtonCapabilities> getSoftButtonCapabilities() throws SdlException
    {
        return Collections.singletonList(HeadUnit.get().softButtonCapabilities);
    }

    private void dispatch(RPCMessage message)
    {
        if (_disposed)
        {
            return;
        }
        String name = "on" + message.getFunctionName();
        if (message instanceof RPCResponse)
        {
            name += "Response";
        }
        else if (name.equals("onOnLockScreenStatus"))
        {
            name = "onOnLockScreenNotification";
        }
        try
        {
            Method method = IProxyListenerALM.class.getMethod(name, message.getClass());
            method.invoke(_listener, message);
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            _listener.onError("No listener for " + message.getFunctionName(), e);
        }
        catch (InvocationTargetException e)
        {
            if (e.getCause() instanceof RuntimeException)
            {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        }
    }
}
