// Stand-in for a Pebble watch with the Briroto watch app, reached through the Pebble phone app
// (neither can be had). PebbleKit (the real library) talks to the Pebble phone app by broadcasts;
// this stand-in receives what the phone sends to the watch app (INTENT_APP_SEND), acks each
// message like the Pebble app does, and sends the watch app's messages to the phone as the Pebble
// app would (INTENT_APP_RECEIVE), where the manifest receiver partners.pebble.PebbleReceiver gets
// them. PhoneApp is the Pebble app's state provider (content://com.getpebble.android.provider/state):
// it tells PebbleKit whether a watch is connected, which is while this stand-in runs.
package com.briroto.devices;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PebbleWatchStandIn extends BroadcastReceiver
{
    public static final String PHONE_APP_AUTHORITY = "com.getpebble.android.provider";

    private static boolean _connected;

    //! The Pebble phone app's state: connected, app messages, data logging, firmware 3.0.0.
    public static class PhoneApp extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor state = new MatrixCursor(new String[] { "connected", "app_msg", "data_logging", "major", "minor", "point", "tag" });
            state.addRow(new Object[] { _connected ? 1 : 0, 1, 1, 3, 0, 0, "" });
            return state;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    private final Context _context;
    private final UUID _appUuid;
    private final List<PebbleDictionary> _received = new ArrayList<PebbleDictionary>();
    private int _nextTransactionId = 1;
    private boolean _ack = true;

    public PebbleWatchStandIn(Context context, UUID appUuid)
    {
        _context = context.getApplicationContext();
        _appUuid = appUuid;
    }

    public void start()
    {
        _context.registerReceiver(this, new IntentFilter(Constants.INTENT_APP_SEND), Context.RECEIVER_EXPORTED);
        _connected = true;
    }

    public void stop()
    {
        _connected = false;
        _context.unregisterReceiver(this);
    }

    //! false: the watch refuses further messages (NACK), as when its queue is full.
    public void setAck(boolean ack)
    {
        _ack = ack;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        UUID uuid = (UUID)intent.getSerializableExtra(Constants.APP_UUID);
        if (!_appUuid.equals(uuid))
        {
            return;
        }
        int transactionId = intent.getIntExtra(Constants.TRANSACTION_ID, -1);
        try
        {
            _received.add(PebbleDictionary.fromJson(intent.getStringExtra(Constants.MSG_DATA)));
        }
        catch (Exception e)
        {
            // A message the watch can't read is refused.
            reply(Constants.INTENT_APP_RECEIVE_NACK, transactionId);
            return;
        }
        reply(_ack ? Constants.INTENT_APP_RECEIVE_ACK : Constants.INTENT_APP_RECEIVE_NACK, transactionId);
    }

    private void reply(String action, int transactionId)
    {
        Intent reply = new Intent(action);
        reply.putExtra(Constants.TRANSACTION_ID, transactionId);
        _context.sendBroadcast(reply);
    }

    //! What the watch app got from the phone, oldest first.
    public List<PebbleDictionary> getReceived()
    {
        return _received;
    }

    //! The watch app sends a message to the phone (a command such as send, expire or +15 min).
    public void sendToPhone(PebbleDictionary data)
    {
        Intent intent = new Intent(Constants.INTENT_APP_RECEIVE);
        intent.putExtra(Constants.APP_UUID, _appUuid);
        intent.putExtra(Constants.TRANSACTION_ID, _nextTransactionId++);
        intent.putExtra(Constants.MSG_DATA, data.toJsonString());
        _context.sendBroadcast(intent);
    }
}
