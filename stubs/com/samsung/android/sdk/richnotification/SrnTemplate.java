// Stand-in for com.samsung.android.sdk.richnotification.SrnTemplate of the Samsung Rich
// Notification SDK (vendor jar, not on Maven Central): base of the notification layouts.
package com.samsung.android.sdk.richnotification;

public abstract class SrnTemplate
{
}
