/*
 * Wraps a GFacebookUser as a ContactBase entry. The name is read from the user on each call, while
 * the normalized name is computed once in the constructor and cached. hasImage and
 * setImageViewWithAvatar both ask for the picture URL with argument 3, so an image is attached
 * only when that URL is non-empty.
 */
package com.briroto.android.briroto.contacts;

import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.social.GFacebookUser;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GLYImageView;

class ContactFacebook extends ContactBase
{
    //====================================================================
    // Members

    GFacebookUser _facebookUser = null;
    /**
     * Set once in the constructor and never refreshed, so it reflects the name as it was at
     * construction time.
     */
    String _normalized = null;

    //====================================================================
    // Public methods

    public ContactFacebook(GFacebookUser facebook)
    {
        super(1);
        _facebookUser = facebook;
        // Must run after _facebookUser is assigned because getName reads it; a null user makes
        // this line throw NullPointerException.
        _normalized = ContactBase.getNormalizedName(getName());
    }

    //====================================================================
    // ContactBase

    @Override
    public String getName()
    {
        return _facebookUser.getName();
    }

    @Override
    public String getNormalizedName()
    {
        return _normalized;
    }

    @Override
    public boolean hasImage(GBriroto briroto)
    {
        String url = _facebookUser.getPictureUrl(3);
        return !Helpers.isEmpty(url);
    }

    @Override
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto, boolean prefetch)
    {
        String url = _facebookUser.getPictureUrl(3);
        if (!Helpers.isEmpty(url)) {
            GImagePrivate image = LibFactory.createImage(url, null);
            // The cast requires briroto to implement GBrirotoPrivate, or it throws
            // ClassCastException.
            image.attachCache(((GBrirotoPrivate) briroto).getImageCachePrivate());
            iv.attachImage(image);
            return true;
        }
        return false;
    }
}
