/*
 * Holds the state of one linked account as plain fields behind getters and setters. merge folds a
 * newer copy of the same account into this one. A zero int or a null reference in that copy counts
 * as "no value" and leaves the local field alone. isHashed reports whether the display name looks
 * masked. The constructor fixes the type, which merge later uses to decide whether two accounts
 * match at all.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.hal.Helpers;

/**
 * A linked third-party account.
 */
public class LinkedAccount implements GLinkedAccountPrivate
{

    /**
     * merge compares this field with the incoming account's type, so changing it after
     * construction changes which updates are accepted.
     */
    public String          type;
    /**
     * Zero is the unset value here: merge never copies a 0 state over a stored one.
     */
    public int             state;
    public int             status;
    public String          id;
    public String          userName;
    public String          displayName;
    public int             login;
    public GServerError    error;


    /*******************************/
    /*** GLinkedAccountPrivate  ***/
    /*******************************/
    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String typeLinking) {
        this.type = typeLinking;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getLogin() {
        return login;
    }

    @Override
    public void setLogin(int login) {
        this.login = login;
    }

    @Override
    public GServerError getError() {
        return error;
    }

    @Override
    public void setError(GServerError error) {
        this.error = error;
    }

    @Override
    public boolean isHashed()
    {
        boolean hashed = false;

        // The empty check runs first, so a null display name reports false instead of failing in
        // indexOf.
        if(!Helpers.isEmpty(displayName))
        {
            // The test is greater than 0, not at least 0, so a mask at the very start does not
            // count: "ab****" finds it at index 2 and gives true, while "****ab" finds it at index
            // 0 and gives false.
            if(displayName.indexOf("****", 0) > 0)
            {
                hashed = true;

            }
        }

        return hashed;
    }

    @Override
    public void merge(GLinkedAccountPrivate account)
    {
        // We only refresh accounts of the same type
        if(Helpers.safeEquals(type, account.getType()))
        {
            // State gets updated
            int value = account.getState();
            // With state 0 in the incoming account, for example, a stored state of 3 stays 3.
            if(0 != value)
            {
                state = value;
            }

            // As does status
            value = account.getStatus();
            if(0 != value)
            {
                status = value;
            }

            // As does it's unique identifier
            String str = account.getId();
            // Only null is skipped, so an empty string in the incoming account still replaces the
            // stored id; the same holds for the user name and display name below.
            if(null != str)
            {
                id = str;
            }

            // As does the username
            str = account.getUserName();
            if(null != str)
            {
                userName = str;
            }

            // As does the display name
            str = account.getDisplayName();
            if(null != str)
            {
                displayName = str;
            }

            // As does the login
            value = account.getLogin();
            if(0 != value)
            {
                login = value;
            }

            // As does the error
            GServerError serverError = account.getError();
            // Because null errors are skipped, merge can set an error but never clear one; only
            // setError(null) removes it.
            if(null != serverError)
            {
                error = serverError;
            }
        }
    }

    /**
     * The three int fields already default to 0 in Java; setting them here just makes the merge
     * "unset" value explicit.
     */
    public LinkedAccount(String ticketType) {
        this.type = ticketType;

        this.state = 0;
        this.status = 0;
        this.login = 0;
    }

}
