// Stand-in for a Pebble watch with the Briroto watch app, reached through the Pebble phone app
// (neither can be had). PebbleKit (the real library) talks to the Pebble phone app by broadcasts;
// this stand-in receives what the phone sends to the watch app (INTENT_APP_SEND), acks each
// message like the Pebble app does, and sends the watch app's messages to the phone as the Pebble
// app would (INTENT_APP_RECEIVE), where the manifest receiver partners.pebble.PebbleReceiver gets
// them.
package com.briroto.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PebbleWatchStandIn extends BroadcastReceiver
{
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
    }

    public void stop()
    {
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
