// Stand-in for com.samsung.android.sdk.richnotification.SrnRichNotification of the Samsung Rich
// Notification SDK (vendor jar, not on Maven Central): one notification for the watch (icon,
// title, primary template, actions, alert). The watch can't be had; the stand-in only holds the
// values for SrnRichNotificationManager.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SrnRichNotification
{
    public enum AlertType
    {
        SILENCE,
        SOUND,
        VIBRATION,
        SOUND_AND_VIBRATION,
    }

    public enum PopupType
    {
        NONE,
        NORMAL,
    }

    private final UUID _id;
    private SrnImageAsset _icon;
    private String _title;
    private SrnTemplate _primaryTemplate;
    private final List<SrnAction> _actions = new ArrayList<SrnAction>();
    private AlertType _alertType = AlertType.SOUND_AND_VIBRATION;
    private PopupType _popupType = PopupType.NORMAL;

    public SrnRichNotification(Context context, UUID id)
    {
        _id = id;
    }

    public UUID getId()
    {
        return _id;
    }

    public void setIcon(SrnImageAsset icon)
    {
        _icon = icon;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setPrimaryTemplate(SrnTemplate template)
    {
        _primaryTemplate = template;
    }

    public SrnTemplate getPrimaryTemplate()
    {
        return _primaryTemplate;
    }

    public void addActionWithPermissionCheck(SrnAction action)
    {
        _actions.add(action);
    }

    public List<SrnAction> getActions()
    {
        return _actions;
    }

    public void setAlertType(AlertType alertType, PopupType popupType)
    {
        _alertType = alertType;
        _popupType = popupType;
    }
}
