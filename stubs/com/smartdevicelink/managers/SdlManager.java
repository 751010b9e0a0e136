// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.managers.lifecycle.SystemCapabilityManager;
import com.smartdevicelink.managers.screen.ScreenManager;
import com.smartdevicelink.protocol.enums.FunctionID;
import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 5.x entry point: registers the app with the head unit on start(), sends its RPCs, hands each
 * response to the request's listener and each notification to the listeners added for it (all on
 * the main looper).
 */
public class SdlManager
{
    public static class Builder
    {
        private final SdlManager _manager;

        public Builder(Context context, String appId, String appName, SdlManagerListener listener)
        {
            _manager = new SdlManager(context, listener);
        }

        public SdlManager build()
        {
            return _manager;
        }
    }

    private final Context _context;
    private final SdlManagerListener _listener;
    private final ScreenManager _screenManager;
    private final SystemCapabilityManager _systemCapabilityManager = new SystemCapabilityManager();
    private final Map<FunctionID, List<OnRPCNotificationListener>> _notificationListeners = new EnumMap<>(FunctionID.class);
    private final Map<Integer, OnRPCResponseListener> _responseListeners = new HashMap<>();
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final HeadUnit.Connection _connection = new HeadUnit.Connection()
    {
        @Override
        public void deliver(RPCMessage message)
        {
            if (message instanceof RPCResponse)
            {
                onResponse((RPCResponse) message);
            }
            else if (message instanceof RPCNotification)
            {
                onNotification((RPCNotification) message);
            }
        }
    };

    private SdlManager(Context context, SdlManagerListener listener)
    {
        _context = context;
        _listener = listener;
        _screenManager = new ScreenManager(this, context);
    }

    public void start()
    {
        HeadUnit.get().connect(_connection);
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _listener.onStart();
            }
        });
    }

    public void dispose()
    {
        HeadUnit.get().disconnect(_connection);
        _responseListeners.clear();
        _listener.onDestroy();
    }

    public ScreenManager getScreenManager()
    {
        return _screenManager;
    }

    public SystemCapabilityManager getSystemCapabilityManager()
    {
        return _systemCapabilityManager;
    }

    public void addOnRPCNotificationListener(FunctionID notificationId, OnRPCNotificationListener listener)
    {
        List<OnRPCNotificationListener> listeners = _notificationListeners.get(notificationId);
        if (listeners == null)
        {
            listeners = new ArrayList<>();
            _notificationListeners.put(notificationId, listeners);
        }
        listeners.add(listener);
    }

    public void sendRPC(RPCMessage message)
    {
        if (!(message instanceof RPCRequest) || !HeadUnit.get().isConnected())
        {
            return;
        }
        RPCRequest request = (RPCRequest) message;
        if (request.getOnRPCResponseListener() != null)
        {
            _responseListeners.put(request.getCorrelationID(), request.getOnRPCResponseListener());
        }
        HeadUnit.get().handle(request);
    }

    private void onResponse(RPCResponse response)
    {
        OnRPCResponseListener listener = _responseListeners.remove(response.getCorrelationID());
        if (listener != null)
        {
            listener.onResponse(response.getCorrelationID(), response);
        }
    }

    private void onNotification(RPCNotification notification)
    {
        _screenManager.onNotification(notification);
        List<OnRPCNotificationListener> listeners = _notificationListeners.get(FunctionID.getEnumForString(notification.getFunctionName()));
        if (listeners != null)
        {
            for (OnRPCNotificationListener listener : new ArrayList<>(listeners))
            {
                listener.onNotified(notification);
            }
        }
    }
}
