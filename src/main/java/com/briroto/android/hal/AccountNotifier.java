package com.briroto.android.hal;

import com.briroto.android.lib.GBrirotoPrivate;

/**
 * This class is responsible for sending and receiving broadcasts from Briroto local other clients
 * within the same device.
 */
class AccountNotifier extends ProfileListener
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Broadcaster related methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void subscribeGlobal()
    {
        // Start listening to broadcasts specific to Briroto App.
        _brirotoPrivate = (GBrirotoPrivate)_briroto;
        _context = _brirotoPrivate.getContextHolder().getContext();
        _receiver = new NotificationReceiver();
        _context.registerReceiver(_receiver, new android.content.IntentFilter(INTENT_CHANGED));
    }

    @Override
    public void unsubscribeGlobal()
    {
        // Stop listening to broadcasts.
        _context.unregisterReceiver(_receiver);
        _receiver = null;
        _context = null;
        _brirotoPrivate = null;
    }

    private void handle(android.content.Intent intent)
    {
        try
        {
            if (null != _briroto)
            {
                // Only handle the intent if it wasn't created by this package.
                String pkg = intent.getStringExtra(INTENT_EXTRA_PACKAGE);
                if (!_context.getPackageName().equals(pkg))
                {
                    // Only handle the intent if it applies to the same account.
                    String accountUri = intent.getStringExtra(INTENT_EXTRA_ACCOUNT);
                    if (prepareAccountUri().equals(accountUri))
                    {
                        int fields = intent.getIntExtra(INTENT_EXTRA_FLAGS, 0);
                        if (0 != fields)
                        {
                            // Tell the notification center to sync from the server.
                            _brirotoPrivate.getNotificationCenter().sync(fields);
                        }
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override
    public void send(int fields)
    {
        // Broadcast an intent notifying all listeners what fields were modified.
        try
        {
            android.content.Intent intent = new android.content.Intent(INTENT_CHANGED);
            intent.putExtra(INTENT_EXTRA_FLAGS, fields);
            intent.putExtra(INTENT_EXTRA_ACCOUNT, prepareAccountUri());
            intent.putExtra(INTENT_EXTRA_PACKAGE, _context.getPackageName());
            _context.sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }

    private String prepareAccountUri() throws Exception
    {
        String account = _self.getId() + "@" + _brirotoPrivate.getBaseUrl();
        return AuthProtocol.prepareSignature(account.getBytes("UTF-8"));
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal classes
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private class NotificationReceiver extends android.content.BroadcastReceiver
    {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent)
        {
            handle(intent);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Data members
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Action that goes into the Intent.
     */
    public final static String INTENT_CHANGED = "com.briroto.android.hal.acc.CHANGED";

    /**
     * Name of integer extra containing the changed field flags.
     */
    public final static String INTENT_EXTRA_FLAGS = "flags";

    /**
     * Name of extra containing a unique identifier for the Briroto account that changed.
     */
    public final static String INTENT_EXTRA_ACCOUNT = "account";

    /**
     * Name of extra containing the package name that created the Intent.
     */
    public final static String INTENT_EXTRA_PACKAGE = "package";

    /**
     * Reference to the context used for the broadcaster related operations.
     */
    private android.content.Context _context;

    /**
     * Private Briroto entry point.
     */
    private GBrirotoPrivate _brirotoPrivate;

    /**
     * Receiver instance used for receiving broadcasted messages after registered.
     */
    private NotificationReceiver _receiver;
}
