package com.briroto.android.briroto.partners.projectb;

import android.content.Context;
import android.content.SharedPreferences;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.hal.GMessageListener;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCP;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.rpc.RpcConstants;

import java.util.Locale;

public class SmsParser implements GMessageListener {

    public static final String KEY_WAS_CONNECTED = "was_connected";
    public static final String PREFS_NAME = "com.briroto.android.v2.projectb.sms";

    public void start(GBrirotoPrivate briroto) {
        _briroto = briroto;
        _context = _briroto.getContextHolder().getContext();
        _requestPhrases = _context.getString(R.string.message_parsing_phrases).split("\n");
        boolean wasConnected = wasConnected();
        if (wasConnected) {
            startReceiver(_context);
        }
    }

    public void stop() {
        stopReceiver();
        _context = null;
        _briroto = null;
    }

    public void connected() {
        saveConnected();
        startReceiver(_context);
    }

    //---------------------------------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------------------------------

    private void startReceiver(Context context) {
        if (_receiver == null) {
            _receiver = new SmsReceiver();
            _receiver.start(context, this);
        }
    }

    private void stopReceiver() {
        if (_receiver != null) {
            _receiver.stop(_context);
            _receiver = null;
        }
    }

    private boolean wasConnected() {
        SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_WAS_CONNECTED, false);
    }

    private void saveConnected() {
        if (_receiver == null) {
            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_WAS_CONNECTED, true);
            editor.commit();
        }
    }

    @Override
    public void messageReceived(boolean sms, long when, String fromId, String body) {
        if (!G.get().isParseIncomingMessages()) {
            // Ignore all errors
            try {
                String cleanBody = cleanup(body);
                if (!Helpers.isEmpty(cleanBody)) {
                    if (G.get().isParseWhereAreYou() && doesItLookLikeRequest(cleanBody)) {
                        GContact contact = G.get().getContactsManager().getContactAndMethod(GMethod.Type.Phone, fromId, null, true);
                        String name = contact.getName();
                        if (Helpers.isEmpty(name)) {
                            // No such number in contacts, use phone number
                            name = fromId;
                        }

                        GUserPrivate user = LibFactory.createUser();
                        user.setId(RpcConstants.SMS_PARSER_USER_ID());
                        user.setNicknameCore(name);
                        GDrawable avatar = AvatarHelpers.getImage(G.get(), contact);
                        ((GImagePrivate)user.getAvatar()).setDrawable(avatar);

                        // The request is reported as a group member whose ticket invites the sender
                        GTicketPrivate ticket = LibFactory.createTicket(false);
                        ticket.setCode(RpcConstants.SMS_PARSER_REQUEST_CODE());
                        ticket.setDuration(1800000); // 30 minutes
                        ticket.addInvite(BrirotoFactory.createInvite(3, name, fromId));
                        ticket.setSource(GCP.SOURCE_WRU_SMS());

                        GGroupMemberPrivate groupMember = LibFactory.createGroupMember(user, ticket);
                        _briroto.eventsOccurred(_briroto, 1, 8388608, groupMember);
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void lastMessageFound(GCommon sms, long when) {
        // Ignore
    }

    private boolean doesItLookLikeRequest(String cleanBody) {
        boolean isRequest = false;
        for (int i=0; i<_requestPhrases.length; i++) {
            if (cleanBody.contains(_requestPhrases[i])) {
                isRequest = true;
                break;
            }
        }
        return isRequest;
    }

    private String cleanup(String body) {
        String cleanBody = null;
        if (!Helpers.isEmpty(body)) {
            body = body.trim();
            if (!Helpers.isEmpty(body)) {
                // Squeeze multiple white spaces in body into single spaces, we don't really care about
                // them for detection. Also, convert to the lower case for simpler search
                body = body.toLowerCase(Locale.getDefault()).replaceAll("\\s+", " ");
                // Now, let's keep only letters, digits and spaces
                final int length = body.length();
                StringBuilder builder = new StringBuilder(length + 2);
                builder.append(' ');
                for (int i=0; i<length; i++) {
                    char c = body.charAt(i);
                    if (Character.isWhitespace(c) || Character.isLetter(c) || Character.isDigit(c)) {
                        builder.append(c);
                    }
                }
                builder.append(' ');

                // If we still have something meaningful - keep it
                String temp = builder.toString();
                if (!Helpers.isEmpty(temp)) {
                    cleanBody = temp;
                }
            }
        }
        return cleanBody;
    }

    private Context _context;
    private GBrirotoPrivate _briroto;
    private SmsReceiver _receiver;
    private String[] _requestPhrases;
}
