package com.briroto.android.api;

/**
 * The older name of BrirotoConstants, with the linked account property keys on top.
 * The app's platform GC extends it with its own constants.
 */
public class GC extends BrirotoConstants
{
    /**
     * Account property telling whether invites of that account type are sent by the client.
     */
    public static String LINKED_ACCOUNT_PROPERTY_INVITE_CLIENT_SEND() { return "invite_client_send"; }
}
