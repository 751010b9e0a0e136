package com.briroto.android.hal;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.lib.Debug;

/**
 * Watches the SMS store and reports every message newer than the last one seen.
 */
public class SmsReceiver extends ContentObserver implements GSmsReceiver
{
    public SmsReceiver(Context context)
    {
        super(new Handler(Looper.getMainLooper()));
        m_context = context;
    }

    @Override
    public void start(long lastMessageTime, GMessageListener listener)
    {
        m_lastTime = lastMessageTime;
        m_listener = listener;
        try
        {
            m_context.getContentResolver().registerContentObserver(SMS_URI, true, this);
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        scan();
    }

    @Override
    public void stop()
    {
        m_listener = null;
        m_context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange)
    {
        scan();
    }

    //! Reports messages after m_lastTime in date order, then the time of the newest one.
    public void scan()
    {
        GMessageListener listener = m_listener;
        if (null == listener)
        {
            return;
        }
        Cursor cursor = null;
        try
        {
            cursor = m_context.getContentResolver().query(SMS_URI, new String[] { "type", "date", "address", "body" },
                "date>?", new String[] { Long.toString(m_lastTime) }, "date ASC");
            boolean found = false;
            while ((null != cursor) && cursor.moveToNext())
            {
                long date = cursor.getLong(1);
                // Type 1 is a received message; everything else was sent from this device.
                listener.messageReceived(1 == cursor.getInt(0), date, cursor.getString(2), cursor.getString(3));
                m_lastTime = Math.max(m_lastTime, date);
                found = true;
            }
            if (found)
            {
                listener.lastMessageFound(this, m_lastTime);
            }
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
        finally
        {
            if (null != cursor) cursor.close();
        }
    }

    private static final Uri SMS_URI = Uri.parse("content://sms");

    public Context m_context;
    public GMessageListener m_listener;
    public long m_lastTime;
}
