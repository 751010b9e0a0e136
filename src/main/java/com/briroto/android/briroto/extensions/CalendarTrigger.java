/*
 * Delayed runnable from DemoExtension.start that calls the listener's calendarTrigger, skipping it
 * when no listener is set.
 */
package com.briroto.android.briroto.extensions;

class CalendarTrigger implements Runnable
{
    final DemoExtension extension;
    CalendarTrigger(DemoExtension ext) { extension = ext; }
    public void run() {
        if(null != extension._listener)
        {
            extension._listener.calendarTrigger();
        }
    }
}
