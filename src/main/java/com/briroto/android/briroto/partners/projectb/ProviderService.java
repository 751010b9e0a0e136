/*
 * Hosts an SAAgent service that accepts wearable accessory connections and bridges them to an RPC
 * provider component. Socket callbacks for connection response, data received and disconnect each
 * post a runnable to the main looper. Those runnables update the _connections map of
 * ConnectionHandler sockets, keyed by peer id, and then notify _provider. In the other direction,
 * _provider uses this class as its message gateway, so its sendData and disconnect calls look the
 * socket up in _connections and write to it or close it. onCreate starts _provider and the SMS
 * parser that ConnectedRunnable later notifies, and the nested activity and dialog prompt a peer
 * on profile 1.0 to upgrade.
 */
package com.briroto.android.briroto.partners.projectb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcFactory;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.util.ArrayList;
import java.util.HashMap;

public class ProviderService extends SAAgent implements ConnectionHandler.ConnectionHost, GMessageGateway {

    /**
     * Delivers one incoming string to _provider on the main thread. Data for an id the provider
     * does not know, such as one arriving after a disconnect, is dropped, and any Throwable is
     * caught and discarded.
     */
    public class DataReceivedRunnable implements Runnable {
        private String _connectionId;
        private String _data;

        public DataReceivedRunnable(String connectionId, String data) {
            _connectionId = connectionId;
            _data = data;
        }

        public void run() {
            try {
                GConnection connection = _provider.getConnection(_connectionId);
                if (connection != null) {
                    _provider.dataReceived(connection, _data);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Runs on the main looper after a successful connection. It stores the socket under its peer
     * id, makes this service the socket's host so the socket's callbacks reach this class, and
     * announces to _provider a connection on channel CHANNEL_ID.
     */
    public class ConnectedRunnable implements Runnable {
        private ConnectionHandler _socket;

        public ConnectedRunnable(ConnectionHandler socket) {
            _socket = socket;
        }

        public void run() {
            try {
                String connectionId = _socket.getConnectedPeerId();
                _connections.put(connectionId, _socket);
                _socket.setConnectionHost(ProviderService.this);
                _provider.connected(RpcFactory.createConnection(connectionId, CHANNEL_ID));
                // From now on the phone's incoming SMS requests reach the watch, after restarts too.
                _smsParser.connected();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Undoes ConnectedRunnable: it detaches the host so the socket no longer calls back here and
     * drops the socket from _connections. _provider is told only if it still holds a connection
     * for that id.
     */
    public class DisconnectedRunnable implements Runnable {
        private String _connectionId;

        public DisconnectedRunnable(String connectionId) {
            _connectionId = connectionId;
        }

        public void run() {
            try {
                ConnectionHandler socket = _connections.get(_connectionId);
                if (socket != null) {
                    socket.setConnectionHost(null);
                    _connections.remove(_connectionId);
                }

                GConnection connection = _provider.getConnection(_connectionId);
                if (connection != null) {
                    _provider.disconnected(connection);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Exists only to host the upgrade dialog and is started from the service. Each onStart
     * dismisses the previous fragment and adds a fresh one. commitAllowingStateLoss avoids the
     * exception a plain commit throws once the activity state has been saved.
     */
    public static class UpgradeDialogActivity extends AppCompatActivity {
        UpgradeDialogFragment _fragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_pairing);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (_fragment != null) {
                _fragment.dismiss();
            }
            _fragment = new UpgradeDialogFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(_fragment, "upgrade_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Cancelling and the download button both store UPGRADE_DIALOG_DISPLAYED, so the prompt is not
     * offered again. onDismiss finishes the host activity however the dialog closes.
     */
    public static class UpgradeDialogFragment extends DialogFragment {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (getActivity() != null) {
                G.get().putPref(UPGRADE_DIALOG_DISPLAYED, true);
                G.get().commitPrefs();
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setTitle(R.string.gear_s_update_title);
            dialog.setMessage(R.string.gear_s_update_body);
            dialog.setPositiveButton(R.string.gear_s_download_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    G.get().putPref(UPGRADE_DIALOG_DISPLAYED, true);
                    G.get().commitPrefs();
                    // Opens the store page with ACTION_VIEW. The host activity is then finished by
                    // onDismiss, because the alert dialog closes after the click.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.samsung.com/gear/appDetail.as?appId=glympsecom"));
                    startActivity(intent);
                }
            });
            return dialog.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Passed to MessageEventHandler in the constructor as the label for this integration.
     */
    public static final String GEAR = "Samsung Gear";

    private static final String SERVICE_NAME = "Briroto";
    private static final String SERVICE_UUID = "A69AC3DA-86DB-40E7-BACE-7C3D30D06195";
    /**
     * Channel id given to every connection created in ConnectedRunnable. sendData casts it back to
     * int for the socket.
     */
    private static final int CHANNEL_ID      = 201;
    /**
     * Preference key read by onServiceConnectionResponse with a default of false.
     */
    private static final String UPGRADE_DIALOG_DISPLAYED = "BRIROTO_PREF_PROJECT_B_UPGRADE_DIALOG_DISPLAYED";

    private final IBinder _binder = new LocalBinder();
    private GBrirotoPrivate _briroto;
    /**
     * Keyed by the peer id from getConnectedPeerId. Entries are added only by ConnectedRunnable
     * and removed only by DisconnectedRunnable, and both run on the main looper.
     */
    private HashMap<String, ConnectionHandler> _connections = new HashMap<String, ConnectionHandler>();
    private GRpcComponent _provider = RpcFactory.createProvider();
    private NotificationsHelper _notifications;
    private final SmsParser _smsParser = new SmsParser();
    /**
     * Runs the posted socket callbacks on the main thread, in the order they were posted.
     */
    private Handler _mainHandler;

    /**
     * SAAgent is given ConnectionHandler.class as its socket class, and the cast in
     * onServiceConnectionResponse relies on this. Attaching this service as the gateway routes
     * _provider's outgoing sends and disconnects back through sendData and disconnect.
     */
    public ProviderService() {
        super("ProviderService", ConnectionHandler.class);
        _provider.addListener(new MessageEventHandler(_provider, GEAR));
        _provider.attachGateway(this);
        _mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lets in-process clients that bind to the service get the instance directly.
     */
    public class LocalBinder extends Binder {
        public ProviderService getService() {
            return ProviderService.this;
        }
    }

    /**
     * Loops over a copy of the keys, so the loop is not affected if the map changes while sockets
     * close. This method itself removes no entry.
     */
    public void disconnectAll() {
        try {
            if (_connections != null) {
                ArrayList<String> connectionIds = new ArrayList<String>(_connections.keySet());
                for (String it : connectionIds) {
                    ConnectionHandler socket = _connections.get(it);
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // G must be started before getBriroto, and the provider before notifications listen to it.
        G.get().start();
        _briroto = G.get().getBriroto();
        _provider.start(_briroto);
        _notifications = new NotificationsHelper(getApplicationContext(), _provider);
        _briroto.addListener(_notifications);
        _smsParser.start(_briroto);
    }

    @Override
    public void onDestroy() {
        // Teardown: the SMS parser stops and the notifications listener is removed from _briroto
        // before the SAAgent is destroyed.
        _smsParser.stop();
        _briroto.removeListener(_notifications);
        _notifications = null;
        super.onDestroy();
    }

    @Override
    public void onFindPeerAgentResponse(SAPeerAgent saPeerAgent, int i) {
    }

    @Override
    public void onServiceConnectionResponse(SASocket socket, int result) {
        // Failed attempts are ignored, so no socket is registered and no prompt is shown.
        if (result != SAAgent.CONNECTION_SUCCESS) {
            return;
        }
        // Peers on profile 1.0 are asked once to upgrade the watch app.
        if ("1.0".equals(socket.getConnectedPeerAgent().getProfileVersion())) {
            if (!G.get().getBoolPref(UPGRADE_DIALOG_DISPLAYED, false)) {
                Intent upgradeDialogIntent = new Intent(G.get().getApplicationContext(), UpgradeDialogActivity.class);
                // Needed to start an activity from a service context.
                upgradeDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(upgradeDialogIntent);
            }
        }
        // Registration and provider notification happen later, on the main looper.
        _mainHandler.post(new ConnectedRunnable((ConnectionHandler)socket));
    }

    @Override
    public void dataReceived(String connectionId, long channelId, String data) {
        // channelId is not used here. Replies go out on the connection's own channel.
        _mainHandler.post(new DataReceivedRunnable(connectionId, data));
    }

    @Override
    public void disconnect(GConnection connection) {
        try {
            // Only closes the socket. The map entry is removed by DisconnectedRunnable, not here.
            ConnectionHandler socket = _connections.get(connection.getId());
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void disconnected(String connectionId) {
        try {
            _mainHandler.post(new DisconnectedRunnable(connectionId));
        } catch (Throwable t) {
        }
    }

    @Override
    public void sendData(GConnection connection, GPrimitive data) {
        try {
            // Serializes the primitive to JSON text and reuses the string overload.
            sendData(connection, JsonSerializer.toString(data));
        } catch (Throwable t) {
        }
    }

    @Override
    public void sendData(GConnection connection, String data) {
        try {
            if (_connections != null) {
                ConnectionHandler socket = _connections.get(connection.getId());
                if (socket != null) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android. An id
                    // with no registered socket sends nothing.
                    socket.send((int)connection.getChannelId(), data.getBytes());
                }
            }
        } catch (Throwable t) {
        }
    }
}
