package com.briroto.android.briroto.partners.projectb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.briroto.android.hal.GMessageListener;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

public class SmsReceiver extends BroadcastReceiver {

    public void start(Context context, GMessageListener listener) {
        _context = context;
        _listener = listener;
        try {
            IntentFilter filter = new IntentFilter(SMS_RECEIVED);
            filter.setPriority(Integer.MAX_VALUE);
            _context.registerReceiver(this, filter);
        } catch (Throwable e) {
            Debug.ex(e, false);
        }
    }

    public void stop(Context context) {
        _context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final long curTime = System.currentTimeMillis();
        if (intent != null) {
            try {
                if (intent.getAction().equals(SMS_RECEIVED)) {
                    Object[] messages = getMessagesFromIntent(intent);
                    if (messages != null) {
                        for (Object message : messages) {
                            if (message != null) {
                                try {
                                    String fromId = Reflection._SmsMessage.getDisplayOriginatingAddress(message);
                                    String body = Reflection._SmsMessage.getDisplayMessageBody(message);
                                    if (_listener != null) {
                                        _listener.messageReceived(true, curTime, fromId, body);
                                    }
                                } catch (Throwable e) {
                                    Debug.ex(e, false);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Debug.ex(e, false);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------------------------------

    private Object[] getMessagesFromIntent(Intent intent) {
        Object[] messages = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                Object[] pdus = (Object[])extras.get("pdus");
                messages = new Object[pdus.length];
                for (int i=0; i<pdus.length; ++i) {
                    messages[i] = Reflection._SmsMessage.createFromPdu((byte[])pdus[i]);
                }
            } catch (Throwable e) {
                // Messages parsed before the failure are still returned
                Debug.ex(e, false);
            }
        }
        return messages;
    }

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private Context _context;
    private GMessageListener _listener;
}
