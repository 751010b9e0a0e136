package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

/**
 * This interface is used to manage a user's linked accounts.
 */
public interface GLinkedAccountsManager extends GEventSink
{
    /**
     * This gets a linked account.
     *
     * @return The linked account.
     */
    GLinkedAccount getAccount(String accountId);

    /**
     * This property returns the number of accounts.
     * 
     * If the caller is only interested in connected accounts,
     * it can call this method with 'connectedOnly' set to true.
     */
    int getCount(boolean connectedOnly);

    /**
     * This function tells whether the given invite can be sent.
     *
     * @param invite The invite to check.
     *
     * @return A boolean true if successful, and false otherwise.
     */
    boolean canSend(GInvite invite);

    /**
     * This gets the linked accounts array.
     *
     * @see #isSynced
     */
    GArray<GLinkedAccount> getAccounts();

    /**
     * This function can be used to determine if the accounts have been
     * synced.
     *
     * @see #getAccounts
     */
    boolean isSynced();

    /**
     * This function returns whether the passed in input (email, phone number, etc)
     * could potentially be linked to an account.
     *
     * @see #getAccounts
     */
    boolean checkAddress(String input, String subtype);

    /**
     * This function is used to link a new account for the user.
     *
     * @param accountType   Type of account being linked
     * @param credentials   The login credentials (i.e.: userid and password).
     *
     * @see #link
     */
    GLinkedAccount link(String accountType, GPrimitive credentials);

    /**
     * This function is used to link a new account for the user.
     *
     * @param accountType   Type of account being linked
     * @param credentials   The login credentials (i.e.: userid and password).
     * @param forceLogin    Whether to force a login
     *
     * @see #unlink
     */
    GLinkedAccount link(String accountType, GPrimitive credentials, boolean forceLogin);

    /**
     * This is the opposite function to link, and removes a linked account
     * for the user.
     *
     * @param id Id of linked account
     * @return The affected linked account.
     *
     * @see #link
     */
    GLinkedAccount unlink(String id);

    /**
     * This function is used to confirm an account.
     *
     * @param accountType Type of account being confirmed
     * @param secrets     The confirmation data.
     *
     * @see #link
     * @see #unlink
     */
    GEventSink confirm(String accountType, GPrimitive secrets);

    /**
     * This function is used to refresh linked account data.
     *
     * @param accountType Type of account being refreshed
     * @param options     The refresh options.
     *
     * @see #link
     * @see #unlink
     * @see #confirm
     */
    GLinkedAccount refresh(String accountType, GPrimitive options);

    /**
     * This function is used to refresh the linked accounts.
     */
    boolean refresh();

    /**
     * This function is used to retrieve a property for an account.
     *
     * @param name The property name.
     *
     * @return The GPrimitive object.
     *
     * @see #setAccountProperty
     */
    GPrimitive getAccountProperty(String id, String name);

    /**
     * This function is used to set an account property.
     *
     * @param name The property name.
     * @param value The property value as a GPrimitive.
     *
     * @see #getAccountProperty
     */
    void setAccountProperty(String id, String name, GPrimitive value);
}
