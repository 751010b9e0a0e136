// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Android SDK), which is not served. Firebase's
// push relay is not rebuilt either: each app's token names a listener this stand-in opens on the loopback address,
// "<id>@<host:port>", and an app server sends to the token by POSTing {"data":{...}} to http://<host:port>/<id>.
// The message then goes, with the app's sender id as "from", to the messaging service the app's manifest declares.
// The same app on another phone in this JVM (a second user) has its own token, from otherPhone(its handler).
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONObject;

public class FirebaseMessaging {
    private final FirebaseApp app;
    private final String id = UUID.randomUUID().toString();
    private String token;
    private Consumer<RemoteMessage> phone; // another phone's handler; null: this app's messaging service

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** Used by FirebaseApp.get, which keeps one instance per app. */
    public static FirebaseMessaging create(FirebaseApp app) {
        return new FirebaseMessaging(app);
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class);
    }

    /** A token of this app on another phone: what is sent to it goes to that phone's handler. */
    public static String otherPhone(Consumer<RemoteMessage> phone) {
        FirebaseMessaging other = new FirebaseMessaging(null);
        other.phone = phone;
        return other.getToken().getResult();
    }

    /** The app instance's registration token; the first call opens the listener it names. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            try {
                InetAddress loopback = InetAddress.getLoopbackAddress();
                HttpServer listener = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
                listener.createContext("/" + id, this::receive);
                listener.start();
                token = id + "@" + loopback.getHostAddress() + ":" + listener.getAddress().getPort();
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(token);
    }

    private void receive(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            JSONObject data = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            Bundle message = new Bundle();
            message.putString("from", app == null ? null : app.getOptions().getGcmSenderId());
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                message.putString(key, data.get(key).toString());
            }
            Context context = app == null ? null : app.getApplicationContext();
            FirebaseMessagingService service = context == null ? null : FirebaseMessagingService.declared(context);
            if (phone != null) {
                phone.accept(new RemoteMessage(message));
            } else if (service == null) {
                status = 404;
            } else {
                service.onMessageReceived(new RemoteMessage(message));
            }
        } catch (Exception e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
