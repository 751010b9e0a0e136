package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * This interface represents a linked account
 */
public interface GLinkedAccount extends GCommon
{
    /**
     * This id is what GLinkedAccountsManager.unlink takes as the id of a linked account.
     */
    String getId();

    String getType();

    String getDisplayName();

    String getUserName();

    /**
     * This property can be used to determine if the account needs a login
     * performed or not.
     */
    int  getLogin();


    /**
     * @brief Used to determine whether the account name is hashed or not.
     * @return Whether the account name is hashed or not.
     */
    boolean isHashed();

    int getState();

    GServerError getError();

    /**
     * Separate from getState; the two values are returned independently.
     */
    int getStatus();
}
