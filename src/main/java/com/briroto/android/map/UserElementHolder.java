package com.briroto.android.map;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

/**
 * Plain state for one user's map elements, with no behaviour of its own; other classes read and
 * write the fields directly.
 */
@SuppressWarnings({"SameParameterValue"})
public class UserElementHolder
    implements GCommon
{
    //========================================================================
    // Members
    //========================================================================

    //  Primary User element.
    public GMapAnnotation          _userAnnotation;

    //  Avatar
    public boolean                 _isUserAvatarVisible;
    public GImage                  _avatar;
    //  Our icon (user), current.
    public GDrawable       _currentDrawable;

    //  Icon
    public boolean                 _isUserIconVisible;
    public String                  _iconColor;
    public String                  _iconColorExpired;
    //  Common DOT icons.
    public GDrawable       _dotDrawable;
    public GDrawable       _dotDrawableExpired;
    // Each dot, arrow and inflight drawable has a normal and an expired variant, and each variant
    // has its own custom flag.
    public boolean                 _hasCustomDotDrawable;
    public boolean                 _hasCustomDotDrawableExpired;
    //  Common DOT DIRECTION icons.
    public GDrawable       _arrowDrawable;
    public GDrawable       _arrowDrawableExpired;
    public boolean                 _hasCustomArrowDrawable;
    public boolean                 _hasCustomArrowDrawableExpired;
    //  INFLIGHT DIRECTION icons.
    public GDrawable       _inflightDrawable;
    public GDrawable       _inflightDrawableExpired;
    public boolean                 _hasCustomInflightDrawable;
    public boolean                 _hasCustomInflightDrawableExpired;

    //  Whether the travel mode is shown.
    public boolean                 _isTravelModeVisible;

    //  Primary User bubble?
    public boolean                 _isUserBubbleVisible;
    //  Our ticket bubble (user), current.
    public GDrawable       _bubbleDrawable;
    // Colors are held as strings and passed on unchanged.
    public String                  _bubbleTextColor;

    //  Colors for state behaviors.
    public String                  _primaryColor;
    public String                  _secondaryColor;

    //  Ticket style and destination icon.
    public GPrimitive              _ticketStyle;
    public GDrawable       _ticketDestinationNormalDrawable;

    //  Ability to toggle branding policy for user elements.
    public boolean                 _isBrandingAllowed;

    //  Staleness timer for updates.
    public Runnable                _stalenessTimer;
}
