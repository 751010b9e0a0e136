// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Android SDK), which is not served.
// The app's subclass is the service its manifest declares for the MESSAGING_EVENT action; FirebaseMessaging (the
// stand-in) finds it there and hands it each message the app server sends to this app's token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    /** Called on a worker thread for each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The app's declared messaging service, made and attached to the app as the system would; null if none. */
    static FirebaseMessagingService declared(Context context) throws Exception {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            return null;
        }
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        return service;
    }
}
