/*
 * Gathers the state of two social services into an RPC parameter array. For each service it reads
 * a logged-in handle from that service's manager in G and a linked flag from the given GBriroto's
 * linked accounts manager. The result holds two three-element vectors, "twitter" first and
 * "evernote" second, each made of the tag, the linked flag and the handle, and
 * RpcMessages.packParameters packs them.
 */
package com.briroto.android.briroto.partners.projectb;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.social.GEvernoteUser;
import com.briroto.android.briroto.social.GTwitterUser;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.rpc.RpcMessages;

import java.util.Vector;

public class SocialHelpers
{
    public static GArray<Object> prepareSocialTokens(GBriroto briroto)
    {
        // The handle stays null unless the manager reports a login. When logged in but getSelf
        // returns null, null still passes through safeStr.
        String twitterHandle = null;
        if (G.get().getTwitterManager().isLoggedIn()) {
            GTwitterUser twitterUser = G.get().getTwitterManager().getSelf();
            twitterHandle = Helpers.safeStr(twitterUser == null ? null : Helpers.safeTrim(twitterUser.getName()));
        }

        String evernoteHandle = null;
        if (G.get().getEvernoteManager().isLoggedIn()) {
            GEvernoteUser evernoteUser = G.get().getEvernoteManager().getSelf();
            evernoteHandle = Helpers.safeStr(evernoteUser == null ? null : Helpers.safeTrim(evernoteUser.getName()));
        }

        Vector socialArray = new GVector<>(3);

        GLinkedAccountsManager linkedAccountsManager = briroto.getLinkedAccountsManager();
        Vector twitterVector = new GVector<>();
        twitterVector.add(CoreFactory.createPrimitive("twitter"));
        // The linked flag only checks that an account of this type exists, independent of the
        // login check above, so an entry can be linked with a null handle, or logged in but
        // unlinked.
        twitterVector.add(CoreFactory.createPrimitive(linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_TWITTER()) != null));
        twitterVector.add(CoreFactory.createPrimitive(twitterHandle));
        socialArray.add(twitterVector);

        Vector evernoteVector = new GVector<>();
        evernoteVector.add(CoreFactory.createPrimitive("evernote"));
        evernoteVector.add(CoreFactory.createPrimitive(linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EVERNOTE()) != null));
        evernoteVector.add(CoreFactory.createPrimitive(evernoteHandle));
        socialArray.add(evernoteVector);

        return RpcMessages.packParameters(briroto, socialArray);
    }
}
