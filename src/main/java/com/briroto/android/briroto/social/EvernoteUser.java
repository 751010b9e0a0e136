package com.briroto.android.briroto.social;

/**
 * User object returned by Evernote
 *
 */
class EvernoteUser implements GEvernoteUser
{
    /**
     * Returns the user's ID
     *
     * @return  Returns the user's ID
     */
    public String getId()
    {
        // A zero ID counts as unset and yields null rather than the string "0".
        return (_userId != 0 ? String.valueOf(_userId) : null);
    }

    /**
     * Returns the user's name
     *
     * @return  Returns the user's name
     */
    public String getName()
    {
        return _name;
    }

    //------------------------------------------------------------------------------------------------
    // Package Private
    //------------------------------------------------------------------------------------------------

    /*package*/ String _name;
    /*package*/ int _userId;
}
