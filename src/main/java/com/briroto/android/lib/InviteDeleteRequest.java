package com.briroto.android.lib;

/**
 * Request which attempts to delete an invite from the specified ticket.
 */
public class InviteDeleteRequest extends BaseApiRequest
{
    /**
     * The Briroto instance on which this message was created.
     */
    public GBrirotoPrivate briroto;

    /**
     * The ticket whose invites are to be updated.
     */
    public GTicketPrivate ticket;

    /**
     * The invite which was used to create this request.
     */
    public GInvitePrivate invite;

    /**
     * The unique code that identifies the desired invite.
     */
    public String code;

    /**
     * The response that was received for the request.
     */
    public ResponseParser deleteResponse;


    /**
     * Constructs a request for deleting an invite from the specified ticket.
     */
    public InviteDeleteRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite)
    {
        // Save the invite and ticket.
        this.briroto = briroto;
        this.ticket = ticket;
        // Constructing this request has side effects: the invite's code is captured and the invite
        // moves to state 5 before anything is sent. The invite must be non-null.
        this.invite = invite;

        // Determine the code of the invite.
        code = invite.getCode();

        // Mark the invite as being in the process of being deleted.
        this.invite.setState(5);

        // Prepare our response handler so that we can receive and parse any response.
        deleteResponse = new ResponseParser();
        response = deleteResponse;
    }


    /**
     * Cancels this request.
     */
    public void cancel()
    {
        // Replace the response handler since the listener is no longer valid.
        deleteResponse = new ResponseParser();
        // process() reads only deleteResponse, so the replaced handler's reply is never applied to
        // the invite or ticket.
        response = deleteResponse;
    }


    /**
     * Returns the HTTP method type for this request.
     */
    public int methodType()
    {
        // Return the method type.
        return METHOD_POST;
    }


    /**
     * Processes the response that was received for the request.
     */
    public boolean process()
    {
        // Check if we were successful.
        boolean inviteDeleted = deleteResponse.result.equals("ok");

        if (inviteDeleted)
        {
            // Mark the invite as having been deleted.
            invite.setState(6);
            // The invite is marked state 6 before removal. Listeners get event 32768 only after it
            // has been removed from the ticket.
            ticket.removeInvite(invite, true);

            // Notify any listeners that an invite has been successfully deleted.
            ticket.eventsOccurred(briroto, 4, 32768, ticket);

            // Success.
            return true;
        }
        else
        {
            // Record the fact that an invite deletion error has occurred.
            invite.setError(new ServerError(1, deleteResponse.error, deleteResponse.errorDetail));

            // Mark the invite with an error status.
            invite.setState(9);

            // Notify any listeners that an invite deletion error has occurred.
            ticket.eventsOccurred(briroto, 4, 65536, ticket);

            // Failure.
            return false;
        }
    }


    /**
     * Prepares the URL for this request.
     */
    public boolean url(StringBuilder url)
    {
        // Start to construct the URL.
        url.append("invites/");
        // Uses the code captured at construction, giving "invites/<code>/delete".
        url.append(code);
        url.append("/");

        // Append the method for the operation.
        boolean ready = false;
        // ready stays false because the code is part of the path and no query parameters are
        // added.
        url.append("delete");

        // No query parameters were appended.
        return ready;
    }
}
