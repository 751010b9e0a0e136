package com.briroto.android.briroto.social;

/**
 * A Factory for creation of social objects
 */
public abstract class SocialFactory
{
    /**
     * Create the Facebook manager instance
     *
     * @return  Returns the Facebook manager instance
     */
    public static GFacebookManager createFacebookManager()
    {
        // Each call builds a new, unstarted manager. Nothing is cached, so callers must keep the
        // instance they start.
        return (new FacebookManager());
    }

    /**
     * Create the Twitter manager instance
     *
     * @return  Returns the Twitter manager instance
     */
    public static GTwitterManager createTwitterManager()
    {
        return (new TwitterManager());
    }

    /**
     * Create the Evernote manager instance
     *
     * @return  Returns the Evernote manager instance
     */
    public static GEvernoteManager createEvernoteManager()
    {
        // Returns a fresh instance on every call, like the other factory methods.
        return (new EvernoteManager());
    }
}
