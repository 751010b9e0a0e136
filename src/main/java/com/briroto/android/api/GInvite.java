package com.briroto.android.api;

import com.briroto.android.core.GComparable;

/**
 * This interface represents a Briroto invite.
 */
public interface GInvite extends GComparable
{
    // Invite types, as TicketInvite.typeFromName/typeName map them to the server's names.
    int TYPE_UNKNOWN = 0;
    int TYPE_ACCOUNT = 1;
    int TYPE_EMAIL = 2;
    int TYPE_SMS = 3;
    int TYPE_TWITTER = 4;
    int TYPE_FACEBOOK = 5;
    int TYPE_LINK = 6;
    int TYPE_GROUP = 7;
    int TYPE_SHARE = 8;
    int TYPE_CLIPBOARD = 9;
    int TYPE_EVERNOTE = 10;
    int TYPE_APP = 11;

    /**
     * This function creates a clone of this invite object.
     *
     * @return A duplicate of this invite object.
     */
    GInvite clone();

    /**
     * This function returns the invite type.
     */
    int getType();

    /**
     * This function returns the invite state.
     */
    int getState();

    /**
     * This function returns the invite error if one had previously
     * occurred.
     */
    GServerError getError();

    /**
     * This function retrieves the name of the invite.
     */
    String getName();

    /**
     * This function retrieves the address the invite was sent to.
     */
    String getAddress();

    /**
     * This function marks a client side send of this invite as completed.
     *
     * @param success Whether the send succeeded.
     *
     * @return The result of the method call.
     */
    boolean completeClientSideSend(boolean success);

    /**
     * This function starts a client side send of this invite.
     *
     * @return The result of the method call.
     */
    boolean initiateClientSideSend();

    /**
     * This function returns the reference of this invite.
     *
     * @return The reference.
     */
    String getReference();

    /**
     * This function sets the reference of this invite.
     *
     * @param ref The new reference.
     */
    void setReference(String ref);

    /**
     * Creation time as a long. getLastViewTime uses the same type.
     */
    long getCreatedTime();

    long getLastViewTime();

    /**
     * Counts as int. getViewerUsers and getViewingUsers return GInviteViewers objects for the same
     * viewer/viewing split.
     */
    int getViewers();

    int getViewing();

    /**
     * Sets the flag that isVisible reads.
     */
    void setVisible(boolean value);

    boolean isVisible();
    
    /**
     * This function sets whether the invite is only created and not sent.
     */
    void setCreateOnly(boolean value);

    /**
     * Reads the flag set by setCreateOnly.
     */
    boolean isCreateOnly();
    
    /**
     * This function returns the text body being sent as part of the invite
     *
     * @return The result of the method call.
     */
    String getText();
    
    /**
     * This function gets the URL of the invite.
     *
     * @return The result of the method call.
     */
    String getUrl();
    
    /**
     * This function gets the request ticket of the invite.
     *
     * @return The result of the method call.
     */
    GTicket getRequestTicket();
    
    /**
     * This function sets the request ticket of the invite.
     *
     * @param ticket The ticket
     */
    void setRequestTicket(GTicket ticket);

    /**
     * This function gets the subtype used with certain invite types.
     */
    String getSubtype();

    /**
     * This function returns the brand applied to this invite.
     */
    String getBrand();

    /**
     * This function sets the brand of an invite.
     *
     * @param tag The new brand to set.
     */
    void setBrand(String tag);

    /**
     * This function applies a given brand to an invite.
     *
     * @param brand The new brand to apply.
     */
    void applyBrand(String brand);

    /**
     * This function returns the invite code.
     */

    String getCode();

    /**
     * This function returns the premium invite id of this invite.
     */
    long getPremiumInviteId();

    /**
     * This function sets the premium invite id of this invite.
     */
    void setPremiumInviteId(long value);

    /**
     * Pairs with getViewing, and getViewerUsers pairs with getViewers.
     */
    GInviteViewers getViewingUsers();

    GInviteViewers getViewerUsers();
}
