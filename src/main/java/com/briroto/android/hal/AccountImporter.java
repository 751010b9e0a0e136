package com.briroto.android.hal;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GAccountImportListener;
import com.briroto.android.lib.GAccountProvider;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * This class is responsible for providing a method to import an external account.
 * A request carrying a secret is broadcast to other apps on the device; a response
 * broadcast back to this package is passed on to the import listener.
 */
class AccountImporter implements GAccountProvider
{
    /**
     * Main constructor.
     * @param context   Native application context, used for most of the low-level activities.
     * @param handler   Handler used to post notifications and the response timer.
     * @param baseUrl   Briroto server's base URL.
     */
    public AccountImporter(android.content.Context context, GHandler handler, String baseUrl)
    {
        _context = context;
        _handler = handler;
        _baseUrl = baseUrl;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GAccountProvider implementation
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setAccountListener(GAccountImportListener listener)
    {
        _listener = listener;
    }

    @Override
    public boolean create(final String apiKey)
    {
        boolean started = false;

        // Make sure we didn't already start.
        if (_secret == null)
        {
            try
            {
                // Generate secret string that will be used as a password for the request/response.
                _secret = AuthProtocol.generateSecret();

                // Prepare request to be sent to multiple client apps.
                String request = AuthProtocol.prepareRequest(_context, _baseUrl, apiKey, _secret);

                // Register receiver for response type intents.
                android.content.IntentFilter filter = new android.content.IntentFilter(INTENT_RESPONSE);
                _localReceiver = new LocalAuthReceiver();
                _context.registerReceiver(_localReceiver, filter);

                // Send the request.
                sendRequest(_context, request);

                // Start the timer.
                _timer = new ResponseTimer();
                _handler.postDelayed(_timer, WAIT_RESPONSE_INTERVAL);

                started = true;
            }
            catch (Throwable e)
            {
                cancel();
            }
        }

        return started;
    }

    @Override
    public void cancel()
    {
        if (_secret != null)
        {
            // Remove receiver and cancel the timer.
            try
            {
                _context.unregisterReceiver(_localReceiver);
                _handler.cancel(_timer);
            }
            catch (Throwable throwable)
            {
                Debug.ex(throwable, false);
            }
            _localReceiver = null;
            _timer = null;
            _secret = null;

            // Release reference to the listener.
            _listener = null;
        }
    }

    static public void sendRequest(android.content.Context context, String body)
    {
        // Create intent without target specified so it will be broadcasted to all receivers.
        android.content.Intent intent = new android.content.Intent();
        intent.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(INTENT_REQUEST);
        intent.putExtra(INTENT_EXTRA_BODY, body);
        context.sendBroadcast(intent);
    }

    static public void sendResponse(android.content.Context context, String responder, String body)
    {
        // Create intent with specified target so it will only be delivered to the specified receiver.
        android.content.Intent intent = new android.content.Intent();
        intent.setAction(INTENT_RESPONSE);
        intent.setPackage(responder);
        intent.putExtra(INTENT_EXTRA_BODY, body);
        context.sendBroadcast(intent);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal listener
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private class LocalAuthReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            String action = intent.getAction();
            if (INTENT_RESPONSE.equals(action))
            {
                String body = intent.getStringExtra(INTENT_EXTRA_BODY);
                GPrimitive top = JsonSerializer.toPrimitive(body);
                String keyId = top.getString("responder_key_id");
                String data = top.getString("data");
                _handler.post(new ListenerNotifier(keyId, data, _secret));
            }
        }
    }

    private class ResponseTimer implements Runnable
    {
        @Override
        public void run()
        {
            if (_listener != null)
            {
                _listener.failedToImport(false, 0);
            }
            cancel();
        }
    }

    private class ListenerNotifier implements Runnable
    {
        public ListenerNotifier(String keyId, String data, String secret)
        {
            _keyId = keyId;
            _data = data;
            _secret = secret;
        }

        @Override
        public void run()
        {
            // Notify the listener of the import result.
            if (_listener != null)
            {
                boolean ok = !(Helpers.isEmpty(_keyId) || Helpers.isEmpty(_data) || Helpers.isEmpty(_secret));
                if (ok)
                {
                    _listener.accountImported(_keyId, _data, _secret);
                }
                else
                {
                    _listener.failedToImport(false, 0);
                }
                cancel();
            }
        }

        private String _keyId;
        private String _data;
        private String _secret;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Data members
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public final static String INTENT_REQUEST = "com.briroto.android.hal.auth.REQUEST";

    public final static String INTENT_RESPONSE = "com.briroto.android.hal.auth.RESPONSE";
    public final static String INTENT_EXTRA_BODY = "body";

    public final static long WAIT_RESPONSE_INTERVAL = 2000;

    private android.content.Context _context;
    private GHandler _handler;
    private String _baseUrl;
    private GAccountImportListener _listener;
    private String _secret;
    private LocalAuthReceiver _localReceiver;
    private ResponseTimer _timer;
}
