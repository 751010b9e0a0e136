/*
 * Holds the title, body, cancel label and an optional action (button text plus URL) of a
 * notification as mutable strings. Either constructor can be used, the setters overwrite one field
 * each, and the getters return the stored values unchanged, including null.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

class Notification implements GNotification
{
    /**
     * Leaves all five fields null until the setters fill them, so every getter returns null and
     * hasAction returns false.
     */
    public Notification()
    {
    }

    public Notification(String title, String body, String cancelText, String actionText, String actionUrl)
    {
        _title = title;
        _body = body;
        _cancelText = cancelText;
        _actionText = actionText;
        _actionUrl = actionUrl;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public void setBody(String body)
    {
        _body = body;
    }

    public void setCancelText(String cancelText)
    {
        _cancelText = cancelText;
    }

    public void setActionText(String actionText)
    {
        _actionText = actionText;
    }

    public void setActionUrl(String actionUrl)
    {
        _actionUrl = actionUrl;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GNOTIFICATION /////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    public String getTitle()
    {
        return _title;
    }

    public String getBody()
    {
        return _body;
    }

    public String getCancelText()
    {
        return _cancelText;
    }

    //! @return true, if this notification has any actions.
    public boolean hasAction()
    {
        // Both parts must be non-empty: text "Open" with a null or empty URL gives false, as does
        // a URL with no text.
        return !Helpers.isEmpty(_actionText) && !Helpers.isEmpty(_actionUrl);
    }

    //! @return text describing action button.
    public String getActionText()
    {
        return _actionText;
    }

    //! @return url to open, when user taps an action button.
    public String getActionUrl()
    {
        return _actionUrl;
    }

    private String _title;
    private String _body;
    private String _cancelText;
    private String _actionText;
    private String _actionUrl;
}
