package com.briroto.android.briroto.account;

import com.briroto.android.core.GPrimitive;

/**
 * The store-review account: an address that may sign in with a fixed code instead of an emailed
 * one. This build has no review account configured, so no address or code is recognised and
 * every sign-in goes through the normal verification.
 */
public class ReviewerLogin
{
    public static boolean isReviewerEmail(String address)
    {
        return false;
    }

    public static boolean isReviewerLogin(String address, String code)
    {
        return false;
    }

    //! The profile to restore for the review account; none without one.
    public static GPrimitive createLoginProfile()
    {
        return null;
    }
}
