/*
 * Holds the two objects a share-prompt dialog needs: the received-invites store and the request
 * invite it shows, which is forgotten from that store on dismissal.
 */
package com.briroto.android.briroto;

import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.briroto.platform.ReceivedInvites.RequestInvite;

public class DialogSharePrompt$Data {
    ReceivedInvites _receivedInvites;
    ReceivedInvites.RequestInvite _requestInvite;

    public DialogSharePrompt$Data(ReceivedInvites receivedInvites, ReceivedInvites.RequestInvite requestInvite) {
        this._receivedInvites = receivedInvites;
        this._requestInvite = requestInvite;
    }
}
