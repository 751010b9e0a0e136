// Stand-in for com.samsung.android.sdk.richnotification.SrnAction of the Samsung Rich Notification
// SDK (vendor jar, not on Maven Central): an action button of a watch notification; its callback
// intent goes back to the phone when the action is used.
package com.samsung.android.sdk.richnotification;

import android.content.Intent;

public abstract class SrnAction
{
    public static class CallbackIntent
    {
        private final Intent _intent;

        private CallbackIntent(Intent intent)
        {
            _intent = intent;
        }

        public static CallbackIntent getBroadcastCallback(Intent intent)
        {
            return new CallbackIntent(intent);
        }

        public Intent getIntent()
        {
            return _intent;
        }
    }

    private final String _label;
    private SrnImageAsset _icon;
    private CallbackIntent _callbackIntent;

    protected SrnAction(String label)
    {
        _label = label;
    }

    public String getLabel()
    {
        return _label;
    }

    public void setIcon(SrnImageAsset icon)
    {
        _icon = icon;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent)
    {
        _callbackIntent = callbackIntent;
    }

    public CallbackIntent getCallbackIntent()
    {
        return _callbackIntent;
    }
}
