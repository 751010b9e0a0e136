/*
 * Streaming JSON handler that fills a new ticket and user from parse callbacks, using nesting
 * depth to decide what each key means. startPair records the key. primitive assigns the value
 * according to depth: 2 for reference and owner, 3 for user and ticket fields, 4 for fields of a
 * destination or recipient object. When a depth-4 object closes, the values gathered so far become
 * the ticket's destination or an added invite. When the object at handlerDepth closes, the handler
 * pops itself off the stack.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public class TicketRequestJsonHandler extends JsonHandlerBasic {
    /**
     *  A reference to the stack this handler was pushed onto
     */
    public GJsonHandlerStack handlerStack;

    /**
     *  The depth of the block associated with this handler
     */
    public int handlerDepth;

    /**
     *  The current key pair to process
     */
    public String currentKey;

    /**
     *  The ticket that has been parsed
     */
    public GTicketPrivate ticket;

    /**
     *  The current user
     */
    public GUserPrivate user;

    /**
     * Which kind of depth-4 object is being read, set from the key that opened it.
     */
    public boolean isDestination;
    public boolean isRecipient;

    public String destinationName;

    /**
     * NaN until a lat or lng value is read; a destination without them is built with NaN
     * coordinates.
     */
    public double latitude;
    public double longitude;

    /**
     * Only destinationName is cleared when a new depth-4 object starts; these keep the last value
     * read.
     */
    public String address;
    public String inviteType;
    public String reference;

    public TicketRequestJsonHandler(GJsonHandlerStack stack, int depth) {
        handlerStack = stack;
        handlerDepth = depth;

        user = new UserImpl();
        ticket = new TicketImpl(false);

        isDestination = false;
        isRecipient = false;

        // Set invalid values for tracking purposes
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    @Override
    public boolean startPair(int depth, String key) {
        currentKey = key;
        return true;
    }

    @Override
    public boolean startObject(int depth) {
        // Objects at depth 4 are either the destination or a recipient
        if(4 == depth){
            destinationName = null;
            if (currentKey.equals("destination")){
                isDestination = true;
                isRecipient = false;
            } else if (currentKey.equals("recipient")){
                isDestination = false;
                isRecipient = true;
            }
        }
        return true;
    }

    @Override
    public boolean endPair(int depth) {
        return true;
    }

    @Override
    public boolean primitive(int depth, GJsonPrimitive value) {
        // Both depth-2 "owner" and depth-3 "id" set the user id, so whichever comes later in the
        // input wins.
        if( 2 == depth ) {
            if (currentKey.equals("reference")){
                reference = value.ownString(true);
            } else if (currentKey.equals("owner")){
                user.setId(value.ownString(true));
            }
        } else if( 3 == depth ) {
            if (currentKey.equals("id")){
                user.setId(value.ownString(true));
            } else if (currentKey.equals("name")) {
                user.setNicknameCore(value.ownString(false));
            } else if (currentKey.equals("avatar")) {
                ((GImagePrivate)user.getAvatar()).setUrl(value.ownString(false));
            } else if (currentKey.equals("duration")) {
                ticket.setDuration(value.getLong());
            } else if (currentKey.equals("end_time")) {
                ticket.setExpireTime(value.getLong(), true);
            } else if (currentKey.equals("message")) {
                ticket.setMessage(value.ownString(false));
            }
        } else if (4 == depth) {
            // The name key fills destinationName for both destinations and recipients.
            if (currentKey.equals("name")){
                destinationName = value.ownString(false);
            } else if (currentKey.equals("lat")) {
                latitude = value.getDouble();
            } else if (currentKey.equals("lng")) {
                longitude = value.getDouble();
            } else if (currentKey.equals("type")) {
                inviteType = value.ownString(true);
            } else if (currentKey.equals("address")) {
                address = value.ownString(false);
            }
        }
        return true;
    }

    @Override
    public boolean endObject(int depth) {
        if(4 == depth){

            // Uses the flags from the most recent startObject at depth 4 to choose between a
            // destination and an invite.
            if(isDestination){
                ticket.setDestination(new PlaceImpl(latitude, longitude, destinationName));
            } else if (isRecipient){

                // The recipient's type string is turned into a numeric invite type before the
                // invite is built.
                int invite_type = TicketInvite.typeFromName(inviteType);
                ticket.addInvite(new TicketInvite(invite_type, null, destinationName, address));

            }

        } else if (depth == handlerDepth) {
            // This block has terminated, so remove this
            //  handler from the stack
            handlerStack.popHandler();
        }
        return true;
    }
}
