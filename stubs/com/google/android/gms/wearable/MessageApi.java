// Stand-in for com.google.android.gms.wearable.MessageApi (Google Play services' Wearable data layer; see DataLayer).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi
{
    String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    interface SendMessageResult extends Result
    {
        int getRequestId();
    }

    interface MessageListener
    {
        void onMessageReceived(MessageEvent event);
    }

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
