// Stand-in for the app's backend server, which can't be had (see StandInServer).
// Push: the devices' registered Firebase tokens per user, and sending to them. The Firebase Messaging stand-in's
// token is "<id>@<host:port>"; a message is POSTed as {"data":{"payload":<JSON text>}} to http://<host:port>/<id>.
package com.briroto.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Map;

final class Push {
    private final HttpClient http = HttpClient.newHttpClient();

    /** Sends the payload to every device the user registered; the caller holds the state lock. */
    void send(State.User to, Map<String, Object> payload) {
        if (to == null || to.pushTokens.isEmpty()) return;
        String body = Json.write(Json.obj("data", Json.obj("payload", Json.write(payload))));
        for (String token : new ArrayList<>(to.pushTokens)) {
            int at = token.lastIndexOf('@');
            if (at < 0) continue;
            HttpRequest req = HttpRequest.newBuilder(URI.create("http://" + token.substring(at + 1) + "/" + token.substring(0, at)))
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build();
            http.sendAsync(req, HttpResponse.BodyHandlers.discarding());
        }
    }
}
