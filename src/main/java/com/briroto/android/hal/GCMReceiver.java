package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.briroto.android.lib.Debug;

public class GCMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleLegacyRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            try {
                if ("YOUR_GCM_SENDER_ID".equals(intent.getStringExtra("from"))) {
                    GCM.handlePayload(context, intent.getStringExtra("payload"));
                }
            } catch (Throwable ex) {
                Debug.ex(ex, false);
            }
        }
    }

    public static void startRegistration(Context context) {
        if (null == _handler) {
            _handler = new Handler();
        }
        // Initiate registration flow for legacy C2DM
        try {
            Debug.log(Debug.INFO, "[GCMReceiver::registerForLegacyPUSH] Registering for PUSH...");
            Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
            intent.setPackage("com.google.android.gsf");
            intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            intent.putExtra("sender", "YOUR_GCM_SENDER_ID");
            context.startService(intent);
        } catch (Throwable ignored) {
            // Ignore if this doesn't work
        }
    }

    private void handleLegacyRegistration(Context context, Intent intent) {
        try {
            // Initiate registration flow for legacy C2DM PUSH
            Debug.log(Debug.INFO, "[GCMReceiver::handleLegacyRegistration] Processing legacy registration intent...");
            String error = intent.getStringExtra("error");
            boolean needRetry = false;
            if (error != null) {
                Debug.log(Debug.INFO, "[GCMReceiver::handleLegacyRegistration] Generic registration error encountered: " + error);
                needRetry = true;
            } else {
                String regid = intent.getStringExtra("registration_id");
                needRetry = GCM.handleRegistration(context, regid);
            }
            if (needRetry) {
                scheduleRetry(context);
            }
        } catch (Throwable ignored) {
            // Ignore if this doesn't work
        }
    }

    private static void scheduleRetry(Context context) {
        if (retryCount < 4) {
            _handler.postDelayed(new RegistrationRetry(context), retryDelay);
        }
    }

    private static class RegistrationRetry implements Runnable
    {
        RegistrationRetry(Context context) {
            _context = context;
        }

        @Override
        public void run() {
            ++retryCount;
            retryDelay *= 2;
            startRegistration(_context);
        }

        private Context _context;
    }

    private static long retryDelay = 3000;
    private static int retryCount = 0;
    private static Handler _handler = null;
}
