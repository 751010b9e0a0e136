package com.briroto.android.hal;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GTicketPrivate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * IntentService handles each intent on a worker thread, one at a time.
 */
public class RequestResponseHandler extends IntentService {

    public static String REQUEST_ACTION = "com.briroto.android.briroto.REQUEST_RESPONSE";

    private static GBriroto brirotoInstance;
    private static Map<String, GTicketPrivate> pendingRequests =
            Collections.synchronizedMap(new HashMap<String, GTicketPrivate>());

    public static void init(GBriroto briroto) {
        brirotoInstance = briroto;
    }

    public static void addRequest(GTicketPrivate ticket) {
        if (pendingRequests == null) {
            pendingRequests = new HashMap<String, GTicketPrivate>();
        }
        // A ticket with an existing request code (its reference) replaces the earlier one. Entries stay in the map
        // after sending, so each matching intent sends the ticket again.
        pendingRequests.put(ticket.getReference(), ticket);
    }

    public RequestResponseHandler() {
        super("RequestResponseHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (REQUEST_ACTION.equals(action)) {
            sendPendingTicket(intent);
        }
    }

    private void sendPendingTicket(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            //
            // ...Get the request id that was stored in the intent.
            //
            String requestId = extras.getString("PENDING_REQUEST");
            //
            // ...Look up the corresponding ticket in our pending requests collection.
            //          
            GTicketPrivate ticket = (pendingRequests != null) ? pendingRequests.get(requestId) : null;

            // Intents with an unknown id, or arriving before init, are dropped.
            if (ticket != null && brirotoInstance != null) {
                brirotoInstance.sendTicket(ticket);
            }
        }
    }
}
