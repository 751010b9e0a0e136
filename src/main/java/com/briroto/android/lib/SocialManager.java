/*
 * Keeps per-network credentials in one persisted tree and answers whether each network has them.
 * start loads the tree from a StorageUnit file named social_v2 and makes sure it holds "facebook",
 * "twitter" and "evernote" child entries. _facebook, _twitter and _evernote point at those
 * children, so writing through them changes _contents, which each register and clear call then
 * saves in full. Before start and after stop these references are null: register and clear do
 * nothing, the has methods return false and the getters return null.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class SocialManager implements GSocialManagerPrivate
{
    public SocialManager()
    {
        _storage = new StorageUnit();
    }

    ////////////////////////////////////////////////////////////////
    // PUBLIC                                                     //
    ////////////////////////////////////////////////////////////////

    @Override
    public void registerFacebookToken(String token)
    {
        // An empty token is ignored, so any stored token stays in place.
        if ((_facebook != null) && !Helpers.isEmpty(token))
        {
            _facebook.put(Helpers.staticString("token"), token);
            _storage.save(_contents);
        }
    }

    @Override
    public void clearFacebookToken()
    {
        if (_facebook != null)
        {
            _facebook.remove(Helpers.staticString("token"));
            _storage.save(_contents);
        }
    }

    @Override
    public boolean hasFacebookToken()
    {
        return ((_facebook != null) && (_facebook.getString(Helpers.staticString("token")) != null));
    }

    @Override
    public void registerTwitterCredentials(String consumerKey, String consumerSecret, String oauthToken, String oauthTokenSecret)
    {
        // All four values must be non-empty. If any one is empty nothing is written, so this call
        // never replaces only part of the stored set.
        if ((_twitter != null) &&
            !Helpers.isEmpty(consumerKey) &&
            !Helpers.isEmpty(consumerSecret) &&
            !Helpers.isEmpty(oauthToken) &&
            !Helpers.isEmpty(oauthTokenSecret))
        {
            _twitter.put(Helpers.staticString("ck"), consumerKey);
            _twitter.put(Helpers.staticString("cs"), consumerSecret);
            _twitter.put(Helpers.staticString("ot"), oauthToken);
            _twitter.put(Helpers.staticString("ots"), oauthTokenSecret);
            _storage.save(_contents);
        }
    }

    @Override
    public void clearTwitterCredentials()
    {
        if (_twitter != null)
        {
            _twitter.remove(Helpers.staticString("ck"));
            _twitter.remove(Helpers.staticString("cs"));
            _twitter.remove(Helpers.staticString("ot"));
            _twitter.remove(Helpers.staticString("ots"));
            _storage.save(_contents);
        }
    }

    @Override
    public boolean hasTwitterCredentials()
    {
        // Credentials count as present only when all four keys "ck", "cs", "ot" and "ots" hold
        // strings.
        return ((_twitter != null) &&
                (_twitter.getString(Helpers.staticString("ck")) != null) &&
                (_twitter.getString(Helpers.staticString("cs")) != null) &&
                (_twitter.getString(Helpers.staticString("ot")) != null) &&
                (_twitter.getString(Helpers.staticString("ots")) != null));
    }

    @Override
    public void registerEvernoteToken(String token)
    {
        if ((_evernote != null) && !Helpers.isEmpty(token))
        {
            _evernote.put(Helpers.staticString("token"), token);
            _storage.save(_contents);
        }
    }

    @Override
    public void clearEvernoteToken()
    {
        if (_evernote != null)
        {
            _evernote.remove(Helpers.staticString("token"));
            _storage.save(_contents);
        }
    }

    @Override
    public boolean hasEvernoteToken()
    {
        return ((_evernote != null) && (_evernote.getString(Helpers.staticString("token")) != null));
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;

        // A null directory name is passed on to the storage unit, which adds the platform prefix
        // to the file name.
        _storage.start(_briroto, null, Helpers.staticString("social_v2"));

        _contents = _storage.load();

        // Runs after load, so a missing file or a file lacking some section still leaves all three
        // child entries in place.
        populateContents();
    }

    @Override
    public void stop()
    {
        // Saves before the references are cleared, because _contents is set to null just below.
        _storage.save(_contents);

        _storage.stop();

        _facebook = _twitter = _evernote = null;

        _contents = null;

        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        // Going inactive writes the current tree out; becoming active does nothing here.
        if (!active)
            _storage.save(_contents);
    }

    @Override
    public String getFacebookToken()
    {
        return _facebook == null ? null : _facebook.getString(Helpers.staticString("token"));
    }

    @Override
    public String getTwitterConsumerKey()
    {
        return _twitter == null ? null : _twitter.getString(Helpers.staticString("ck"));
    }

    @Override
    public String getTwitterConsumerSecret()
    {
        return _twitter == null ? null : _twitter.getString(Helpers.staticString("cs"));
    }

    @Override
    public String getTwitterOauthToken()
    {
        return _twitter == null ? null : _twitter.getString(Helpers.staticString("ot"));
    }

    @Override
    public String getTwitterOauthTokenSecret()
    {
        return _twitter == null ? null : _twitter.getString(Helpers.staticString("ots"));
    }

    @Override
    public String getEvernoteToken()
    {
        return _evernote == null ? null : _evernote.getString(Helpers.staticString("token"));
    }

    @Override
    public int getAuthenticated(int network)
    {
        boolean authenticated = false;

        // Unknown network codes return 0. Codes 5, 4 and 10 are checked against the stored entries
        // and return 1 when present and 2 when not. For example, code 4 with all four twitter keys
        // stored gives 1, code 4 with "ot" missing gives 2, and code 7 gives 0.
        switch (network)
        {
            default:

                return 0;

            case 5:

                authenticated = hasFacebookToken();
                break;

            case 4:

                authenticated = hasTwitterCredentials();
                break;

            case 10:

                authenticated = hasEvernoteToken();
                break;
        }

        return authenticated ? 1 : 2;
    }

    ////////////////////////////////////////////////////////////////
    // INTERNAL                                                   //
    ////////////////////////////////////////////////////////////////

    private void populateContents()
    {
        // A null load result, as from an empty or absent file, starts a fresh tree.
        if (_contents == null)
            _contents = new Primitive(2);

        _facebook = _contents.get(Helpers.staticString("facebook"));
        _twitter = _contents.get(Helpers.staticString("twitter"));
        _evernote = _contents.get(Helpers.staticString("evernote"));

        // Each missing section is created and attached to _contents, so later writes through the
        // field are saved along with the tree.
        if (_facebook == null)
        {
            _facebook = new Primitive(2);
            _contents.put(Helpers.staticString("facebook"), _facebook);
        }

        if (_twitter == null)
        {
            _twitter = new Primitive(2);
            _contents.put(Helpers.staticString("twitter"), _twitter);
        }

        if (_evernote == null)
        {
            _evernote = new Primitive(2);
            _contents.put(Helpers.staticString("evernote"), _evernote);
        }
    }

    private GBrirotoPrivate _briroto;
    private StorageUnit _storage;
    private GPrimitive _contents;
    private GPrimitive _facebook;
    private GPrimitive _twitter;
    private GPrimitive _evernote;
}
