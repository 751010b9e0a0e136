// Stand-in for com.samsung.android.sdk.richnotification.actions.SrnRemoteLaunchAction of the
// Samsung Rich Notification SDK (vendor jar, not on Maven Central): an action that opens an app on
// the watch (package, data URI, app-control operation).
package com.samsung.android.sdk.richnotification.actions;

import android.net.Uri;

import com.samsung.android.sdk.richnotification.SrnAction;

public class SrnRemoteLaunchAction extends SrnAction
{
    private String _package;
    private Uri _data;
    private String _operation;

    public SrnRemoteLaunchAction(String label)
    {
        super(label);
    }

    public void setPackage(String packageName)
    {
        _package = packageName;
    }

    public void setData(Uri data)
    {
        _data = data;
    }

    public Uri getData()
    {
        return _data;
    }

    public void setOperation(String operation)
    {
        _operation = operation;
    }
}
