package com.briroto.android.briroto.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Manager for initializing and connecting to all APIs and sending messages to the handheld device.
 * Incoming messages are received by DataLayerListenerService and relayed here as local broadcasts.
 */
public class ConnectionHolder implements GMessageGateway,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Get the instance.
     */
    public static synchronized ConnectionHolder instance()
    {
        // Lazy singleton; synchronized so concurrent first calls create only one holder.
        if (_instance == null)
        {
            _instance = new ConnectionHolder();
        }
        return _instance;
    }

    /**
     * Get a reference to the consumer if it's been initialized, otherwise null.
     */
    public static GRpcComponent getConsumer()
    {
        // This creates the holder as a side effect and returns null until init has run.
        return instance()._consumer;
    }

    /**
     * Initialize all apis and connect to the handheld device if the init call hasn't already started.
     * @param context Context used to set up the apis.
     */
    public void init(final Context context)
    {
        // _initialized is cleared again in onConnected and onConnectionFailed, so a later init
        // rebuilds the handler, receiver, consumer and client.
        if (!_initialized)
        {
            _initialized = true;

            // Main looper handler, so the timeout and restart tasks run on the main thread.
            _handler = new Handler(context.getMainLooper());

            // register a listener for new rpc messages
            if (_rpcReceiver != null)
            {
                _localBroadcast.unregisterReceiver(_rpcReceiver);
            }
            _localBroadcast = LocalBroadcastManager.getInstance(context);
            _rpcReceiver = new RpcReceiver();
            IntentFilter filter = new IntentFilter(DataLayerListenerService.ACTION_RPC_RECEIVED);
            _localBroadcast.registerReceiver(_rpcReceiver, filter);

            _connectivityMonitor = new ConnectivityMonitor();

            // Shared by the rpc timeout and by a "RESTART" message.
            _rpcTimeoutTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // rpc appears to have gotten hung up, reinit
                    _consumer.disconnected(_connection);
                    // This only rebuilds once onConnected or onConnectionFailed has cleared
                    // _initialized; while a connection is still pending it does nothing.
                    init(context);
                }
            };

            // init the notification listener if needed
            if (_notificationListener == null)
            {
                // The notification listener is created once and kept across re-inits.
                _notificationListener = new WearNotificationListener(context);
            }

            // init consumer
            _consumer = RpcFactory.createConsumer();
            _consumer.attachGateway(this);
            _consumer.start(null);

            // Connect last so the consumer exists before onConnected uses it.
            connectApi(context);
        }
    }

    /**
     * Start the GoogleApiClient used to send rpc messages to the phone.
     * @param context Context used to build the client.
     */
    private void connectApi(final Context context)
    {
        if (_apiClient != null)
        {
            _apiClient.disconnect();
        }
        _apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        Wearable.NodeApi.getConnectedNodes(_apiClient).setResultCallback(new ResultCallback()
        {
            @Override
            public void onResult(Result result)
            {
                handleConnectedNodes((NodeApi.GetConnectedNodesResult) result);
            }

            public void handleConnectedNodes(NodeApi.GetConnectedNodesResult result)
            {
                // With no reachable node the proxy event is the only signal; nothing is retried
                // here.
                if (result.getNodes().size() == 0)
                {
                    // no connected nodes, notify listeners
                    _eventsProxy.eventsOccurred(null, 1, 4, null);
                }
                else
                {
                    _nodeId = result.getNodes().get(0).getId();
                }
            }

        });

        if (!_apiConnecting)
        {
            _apiClient.connect();
        }
    }

    /**
     * Return whether or not rpc can connect to the phone
     */
    public boolean hasRpcConnection()
    {
        // False before init has created the monitor.
        return _connectivityMonitor != null ? _connectivityMonitor.isConnected() : false;
    }

    /**
     * If the rpc doesn't get the reply back in 2.5 seconds after sending it, just reinitialize
     * everything to make sure all the apis are in a valid state and we're up and running.
     */
    public void startRpcTimeout()
    {
        if (_handler != null)
        {
            _handler.removeCallbacks(_rpcTimeoutTask);
            // Removing first restarts the 2500 ms window on every send instead of stacking timers.
            _handler.postDelayed(_rpcTimeoutTask, 2500L);
        }
    }

    /**
     * Since we got a message back, just cancel the timeout
     */
    public void cancelRpcTimeout()
    {
        if (_handler != null)
        {
            _handler.removeCallbacks(_rpcTimeoutTask);
        }
    }

    /**
     * GMessageGateway implementation
     */
    @Override
    public void sendData(GConnection conn, GPrimitive prim)
    {
        try
        {
            // Serialization errors are swallowed and nothing is sent.
            sendData(conn, JsonSerializer.toString(prim));
        }
        catch (Throwable err)
        {
        }
    }

    /**
     * GMessageGateway implementation
     */
    @Override
    public void sendData(GConnection conn, String data)
    {
        try
        {
            // Before init there is no client and the data is dropped.
            if (_apiClient != null)
            {
                // Send failures are only logged; the consumer is not told.
                Wearable.MessageApi.sendMessage(_apiClient, _nodeId, "", data.getBytes()).setResultCallback(new ResultCallback()
                {
                    @Override
                    public void onResult(Result result)
                    {
                        handleSendResult((MessageApi.SendMessageResult) result);
                    }

                    public void handleSendResult(MessageApi.SendMessageResult result)
                    {
                        if (!result.getStatus().isSuccess())
                        {
                            Log.e("ConnectionHolder", "Failed to connect to Google Api Client with status: " + result.getStatus());
                        }
                    }
                });
            }
        }
        catch (Throwable err)
        {
            Log.e("ConnectionHolder", "Error sending message " + err.getMessage());
        }
    }

    /**
     * GMessageGateway implementation
     */
    @Override
    public void disconnect(GConnection conn)
    {
        // Only logs; the client and connection are left as they are.
        Log.d("ConnectionHolder", "DISCONNECT");
    }

    /**
     * @return The event sink used as a proxy for rpc events.
     */
    public GEventSink getEventsProxy()
    {
        return _eventsProxy;
    }

    /**
     * Reference to the Briroto WearableListenerService.
     * @return The listener service, or null.
     */
    public DataLayerListenerService getService()
    {
        return _service;
    }

    /**
     * GoogleApiClient.ConnectionCallbacks implementation
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.d("ConnectionHolder", "GAPI CONNECTED");
        try
        {
            _apiConnecting = false;

            // create connection and post connected state
            _connection = RpcFactory.createConnection("wear", 0L);
            _connection.setBrand("wear");

            // Listeners are attached before connected() so they receive the events it raises.
            _consumer.addListener(_eventsProxy);
            _consumer.addListener(_notificationListener);
            _consumer.addListener(_connectivityMonitor);
            _consumer.connected(_connection);

            // Clearing this lets a later init from the timeout or a restart rebuild everything.
            _initialized = false;
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * GoogleApiClient.ConnectionCallbacks implementation
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d("ConnectionHolder", "GAPI CONNECTION SUSPENDED");
        if (_consumer != null)
        {
            // Mirrors onConnected, which adds these listeners again on the next connect.
            _consumer.removeListener(_eventsProxy);
            _consumer.removeListener(_notificationListener);
            _consumer.removeListener(_connectivityMonitor);
            _consumer.disconnected(_connection);
        }
    }

    /**
     * GoogleApiClient.OnConnectionFailedListener implementation
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.d("ConnectionHolder", "GAPI CONNECTION FAILED");
        // No retry here; reconnection waits for the next call that rebuilds, such as the rpc
        // timeout task.
        _initialized = false;
    }

    /**
     * Class to handle new rpc data posted by the DataLayerListenerService.
     */
    private class RpcReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (DataLayerListenerService.ACTION_RPC_RECEIVED.equals(intent.getAction()))
            {
                String data = intent.getStringExtra(DataLayerListenerService.EVENT_KEY);
                // A "RESTART" payload takes the same path as a timed-out rpc, but at once.
                if ("RESTART".equals(data))
                {
                    // restart rpc
                    if (_handler != null)
                    {
                        // Posting runs the restart on the handler's looper, not inside this
                        // receiver.
                        _handler.post(_rpcTimeoutTask);
                    }
                }
                else
                {
                    // post results
                    _consumer.dataReceived(_connection, data);
                }
            }
        }
    }

    /**
     * handler used to time out rpc
     */
    private Handler _handler;
    /**
     * Client used to talk to the Wearable API
     */
    private GoogleApiClient _apiClient;
    /**
     * The connected phone's node, messages go to it
     */
    private String _nodeId;
    /**
     * Single instance of consumer
     */
    private GRpcComponent _consumer;
    /**
     * @see WearNotificationListener
     */
    private GEventListener _notificationListener;
    /**
     * Listener for rpc, used to send results back to controller
     */
    private GEventSink _eventsProxy;
    /**
     * Local broadcast manager used to receive rpc messages
     */
    private LocalBroadcastManager _localBroadcast;
    /**
     * Receiver for rpc messages
     */
    private RpcReceiver _rpcReceiver;
    /**
     * Connection reported to the consumer once established
     */
    private GConnection _connection;
    /**
     * Reference to the listener service
     */
    private DataLayerListenerService _service;
    /**
     * Tracks the rpc link state
     */
    private ConnectivityMonitor _connectivityMonitor;
    /**
     * Boolean to make sure this isn't connected twice on init
     */
    private boolean _apiConnecting = false;
    /**
     * Boolean to make sure this isn't initialized twice on init
     */
    private boolean _initialized = false;
    /**
     * Job to post re-init job
     */
    private Runnable _rpcTimeoutTask;
    /**
     * Singleton instance
     */
    private static ConnectionHolder _instance = null;


    private ConnectionHolder()
    {
        // The events proxy is created once per holder and survives re-inits.
        this._eventsProxy = LibFactory.createEventSink("Message");
    }
}
