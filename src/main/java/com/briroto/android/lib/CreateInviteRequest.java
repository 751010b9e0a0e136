package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Creates an invite on the server and then either lets the server send it, marks it imported, or
 * hands it to InviteSender.
 */
public class CreateInviteRequest extends BaseApiRequest
{
    public CreateInviteRequest()
    {
        // response and _data refer to the same object.
        response = _data = new CreateInviteResponse();
    }

    @Override
    public void cancel()
    {
        // Swaps in a fresh response so a later process call does not read data from the cancelled
        // attempt.
        response = _data = new CreateInviteResponse();
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * Must run before url and post, which read the fields copied here.
     */
    public void loadFromInvite()
    {
        // Update invite itself, we are now encoding
        invite.setState(1);

        // Grab information
        type = invite.getType();
        sendFromServer = TicketInvite.isRecipientType(type);
        subtype = invite.getSubtype();
        name = invite.getName();
        address = invite.getAddress();
        inviteCode = invite.getCode();
        brand = invite.getBrand();
        premiumInviteId = invite.getPremiumInviteId();
        visible = invite.isVisible();
        createOnly = invite.isCreateOnly();
        reference = invite.getReference();

        // If create only is set, change send flag to client
        if (createOnly)
        {
            // createOnly always forces client-side sending, whatever the invite type says.
            sendFromServer = false;
        }
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // Add base params
        appendBaseParams(builder);

        // Always append locale and region
        builder.append("?locale=");
        builder.append(Helpers.urlEncode(Platform.getLanguage()));
        builder.append("&region=");
        builder.append(Helpers.urlEncode(Platform.getRegion()));

        // Determine type of invite
        builder.append("&type=");
        // The type parameter is always sent.
        builder.append(TicketInvite.typeName(type));

        // Tell the server whether it or the client sends the invite
        if (sendFromServer)
        {
            builder.append("&send=server");
        }
        else
        {
            builder.append("&send=client");
        }

        // If there is a subtype then add it
        if (!Helpers.isEmpty(subtype))
        {
            builder.append("&subtype=");
            builder.append(Helpers.urlEncode(subtype));
        }

        // If there is an address
        if (!Helpers.isEmpty(address))
        {
            builder.append("&address=");
            builder.append(Helpers.urlEncode(address));
        }

        // If there is a bot
        if (!Helpers.isEmpty(inviteCode))
        {
            builder.append("&bot=");
            builder.append(Helpers.urlEncode(inviteCode));
        }

        // If there is a name
        if (!Helpers.isEmpty(name))
        {
            builder.append("&name=");
            builder.append(Helpers.urlEncode(name));
        }

        // If we want visible invite
        if (visible)
        {
            // Visibility is sent only when true. Its absence means not visible.
            builder.append("&visible=all");
        }

        // If we have a custom message
        if (!Helpers.isEmpty(text))
        {
            builder.append("&text=");
            builder.append(Helpers.urlEncode(text));
        }

        // If we have a brand, add it in
        if (!Helpers.isEmpty(brand))
        {
            builder.append("&brand=");
            builder.append(Helpers.urlEncode(brand));
        }

        // If we have a premiumInviteId, add it in
        if (premiumInviteId != 0)
        {
            builder.append("&premium_invite_id=");
            builder.append(premiumInviteId);
        }

        // If we have a reference, add it in
        if (!Helpers.isEmpty(reference))
        {
            builder.append("&reference=");
            builder.append(Helpers.urlEncode(reference));
        }

        // Append any trailing params
        appendTrailingParams(builder);

        // Done
        return true;
    }

    /**
     * There is a body only when the invite carries a request ticket. The body is built once and
     * reused on later calls, and cancel does not clear it.
     */
    @Override
    public String post()
    {
        // Only requests carrying a ticket have a body
        GTicketPrivate sourceTicket = (GTicketPrivate)invite.getRequestTicket();
        if (null == sourceTicket)
        {
            return null;
        }

        // If we already created, return that
        if (!Helpers.isEmpty(cachedPostBody))
        {
            return cachedPostBody;
        }

        // Serialize the request ticket
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("duration"), sourceTicket.getDurationRaw());

        // Encode timing parameters
        long expires = sourceTicket.getExpireTime();
        // An expire time of 0 means no end time, so the key is left out.
        if (0 != expires)
        {
            root.put(Helpers.staticString("end_time"), expires);
        }

        // Encode message on ticket
        String ticketMessage = sourceTicket.getMessage();
        if (!Helpers.isEmpty(ticketMessage))
        {
            root.put(Helpers.staticString("message"), ticketMessage);
        }

        // Encode destination
        GPlace destination = sourceTicket.getDestination();
        // A destination without a valid location is left out entirely.
        if ((null != destination) && destination.hasLocation())
        {
            // Encode basic destination
            GPrimitive destinationJson = new Primitive(2);
            destinationJson.put(Helpers.staticString("lat"), destination.getLatitude());
            destinationJson.put(Helpers.staticString("lng"), destination.getLongitude());

            // Add name if its there
            String destinationName = destination.getName();
            if (!Helpers.isEmpty(destinationName))
            {
                destinationJson.put(Helpers.staticString("name"), destinationName);
            }

            // Push into root
            root.put(Helpers.staticString("destination"), destinationJson);
        }

        // Walk all parties and create entry
        GArray<GInvite> invites = sourceTicket.getInvites();
        int inviteCount = invites.length();
        if (inviteCount > 0)
        {
            // Create recipient json
            GPrimitive inviteArray = new Primitive(1);
            for (int ii=0; ii<inviteCount; ++ii)
            {
                // Encode this recipient
                GPrimitive recipientJson = new Primitive(2);
                // This local invite and the subtype below shadow the fields of the same names.
                GInvite invite = invites.at(ii);
                recipientJson.put(Helpers.staticString("type"), TicketInvite.typeName(invite.getType()));
                recipientJson.put(Helpers.staticString("address"), invite.getAddress());

                // See if we have an name
                String personName = invite.getName();
                if (!Helpers.isEmpty(personName))
                {
                    recipientJson.put(Helpers.staticString("name"), personName);
                }

                // See if we have an subtype
                String subtype = invite.getSubtype();
                if (!Helpers.isEmpty(subtype))
                {
                    recipientJson.put(Helpers.staticString("subtype"), subtype);
                }

                // Push into basic recipient
                inviteArray.put(recipientJson);
            }

            // Push recipients into root array
            root.put(Helpers.staticString("invites"), inviteArray);
        }

        // Encode no_reply
        root.put(Helpers.staticString("no_reply"), sourceTicket.getRequestNoReply());

        // Encode scenario if present
        String scenario = sourceTicket.getRequestScenario();
        // Only null is skipped here, so an empty scenario is still sent, unlike the message.
        if (null != scenario)
        {
            root.put(Helpers.staticString("scenario"), scenario);
        }

        // Serialize ticket
        return cachedPostBody = JsonSerializer.toString(root, root.size() * 128);
    }

    @Override
    public boolean process()
    {
        // Set invite from response
        if (_data.result.equals("ok") && _data.m_inviteCode != null && _data.m_url != null)
        {
            // Update invite code and URL which are now final
            invite.setCode(_data.m_inviteCode);
            invite.setUrl(_data.m_url);
            invite.setText(_data.m_text);
            invite.setCreatedTime(_data.m_created);
            if (sendFromServer)
            {
                // Update invite entry with state
                invite.setState(_data.m_status);

                // Send success to applet
                GEventListener eventListener = listener;
                if (null != eventListener)
                {
                    // The listener is passed both as the target and as the event parameter.
                    eventListener.eventsOccurred(briroto, eventType, eventSuccess, eventListener);
                }
            }
            else if (createOnly)
            {
                // Update invite entry to imported
                invite.setState(3);

                // Send success to applet
                GEventListener eventListener = listener;
                if (null != eventListener)
                {
                    eventListener.eventsOccurred(briroto, eventType, eventSuccess2, eventListener);
                }
            }
            else
            {
                // We are sending.. start task to actually send the invite
                InviteSender sender = new InviteSender(briroto, ticket, invite, listener, eventType, eventSuccess2, eventSuccess, eventFailure);
                sender.performSend();
            }

            // Finalize process
            onInviteCreated();
            return true;
        }
        else
        {
            int code;
            // Both linked-account errors also refresh the linked accounts.
            if (_data.error.equals("invalid_linked_account_token"))
            {
                code = 8;
                briroto.getLinkedAccountsManager().refresh();
            }
            else if (_data.error.equals("not_linked"))
            {
                code = 7;
                briroto.getLinkedAccountsManager().refresh();
            }
            else if (_data.error.equals("error_ts0f"))
            {
                code = 10;
            }
            else
            {
                code = 1;
            }
            // Every failure sets state 7 and an error carrying the mapped code and the server's
            // error text.
            invite.setState(7);
            invite.setError(new ServerError(code, _data.error, _data.errorDetail));

            // Send failure to applet
            GEventListener eventListener = listener;
            if (null != eventListener)
            {
                eventListener.eventsOccurred(briroto, eventType, eventFailure, eventListener);
            }
        }

        // Done
        return false;
    }

    /**
     * Empty hook. A subclass may write path segments before the query here.
     */
    public void appendBaseParams(StringBuilder builder)
    {
        // Do nothing
    }

    /**
     * Empty hook. A subclass may write extra query parameters here.
     */
    public void appendTrailingParams(StringBuilder builder)
    {
        // Do nothing
    }

    /**
     * Empty hook, called only after a successful create.
     */
    public void onInviteCreated()
    {
        // Do nothing
    }

    public GInvitePrivate invite;
    public GBrirotoPrivate briroto;
    public GTicketPrivate ticket;
    public GEventSink listener;
    public int eventType;
    public int eventSuccess;
    public int eventSuccess2;
    public int eventFailure;
    public String cachedPostBody;
    public String subtype;
    public String name;
    public String address;
    public String inviteCode;
    public String brand;
    public String reference;
    public long premiumInviteId;
    public String text;
    public int type;
    public boolean sendFromServer;
    public boolean visible;
    public boolean createOnly;

    public CreateInviteResponse _data;
}
