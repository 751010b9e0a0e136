/*
 * Turns the extras of a result Intent into plain public fields. These are an event name,
 * recipients parsed from JSON strings, duration and remaining counters, a message, a destination
 * Place and a context string. Parsing happens once, in the Intent constructor. After that the
 * object only holds the values and returns them through getters.
 */
package com.briroto.android.intent;

import android.content.Intent;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BrirotoCallbackParams {

    public String event;
    public Recipient[] recipients;
    public long duration;
    public long remaining;
    public String message;
    public Place destination;
    public String context;

    // -1 marks duration and remaining as absent, because a real long extra can never be told apart
    // from a missing one otherwise.
    public BrirotoCallbackParams() {
        duration = -1;
        remaining = -1;
    }

    // A null intent leaves the object exactly as the no-argument constructor sets it, with every
    // reference null and both counters at -1.
    public BrirotoCallbackParams(Intent intent) {

        this();

        if (intent != null) {

            // recipients
            {
                // A missing or empty array leaves recipients null rather than a zero-length array,
                // so callers must check for null.
                String[] recipientsString = intent.getStringArrayExtra("recipients");
                if (recipientsString != null && recipientsString.length > 0) {
                    recipients = new Recipient[recipientsString.length];
                    for (int i = 0; i < recipientsString.length; i++) {
                        Recipient recipient = new Recipient();
                        // A Recipient is stored even when its JSON fails to parse, so the array
                        // length always equals the number of extra strings.
                        recipient.loaded = false;
                        try {
                            recipient.readJson(new JSONObject(recipientsString[i]));
                        } catch (Throwable ignore) {
                        }
                        recipients[i] = recipient;
                    }
                }
            }

            // duration
            duration = intent.getLongExtra("duration", duration);

            // remaining
            remaining = intent.getLongExtra("remaining", remaining);

            // event
            event = intent.getStringExtra("event");

            // message
            {
                // Message and context stay null for an empty extra, not "", so null is the single
                // absent value for both.
                String msg = intent.getStringExtra("message");
                if (msg != null && !Helpers.isEmpty(msg)) {
                    message = msg;
                }
            }

            // destination
            {
                // The destination is kept only if its JSON gives coordinates that pass
                // Place.isValid; a string that fails to parse or gives {0,0} leaves it null.
                String dest = intent.getStringExtra("destination");
                if (dest != null && !Helpers.isEmpty(dest)) {
                    Place place = new Place(dest);
                    if (place.isValid()) {
                        destination = place;
                    }
                }
            }

            // context
            {
                String ctx = intent.getStringExtra("context");
                if (ctx != null && !Helpers.isEmpty(ctx)) {
                    context = ctx;
                }
            }
        }
    }

    public String getEvent() {
        return event;
    }

    public Recipient[] getRecipients() {
        return recipients;
    }

    public long getDuration() {
        return duration;
    }

    public long getRemaining() {
        return remaining;
    }

    public String getMessage() {
        return message;
    }

    public Place getDestination() {
        return destination;
    }

    public String getContext() {
        return context;
    }
}
