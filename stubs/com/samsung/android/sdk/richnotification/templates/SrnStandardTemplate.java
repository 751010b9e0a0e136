// Stand-in for com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate of the
// Samsung Rich Notification SDK (vendor jar, not on Maven Central): the plain text layout of a
// watch notification.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnTemplate;

public class SrnStandardTemplate extends SrnTemplate
{
    private String _body;

    public void setBody(String body)
    {
        _body = body;
    }

    public String getBody()
    {
        return _body;
    }
}
