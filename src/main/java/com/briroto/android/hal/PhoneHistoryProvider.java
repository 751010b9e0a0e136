package com.briroto.android.hal;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;

/**
 * Recent calls from the call log, one invite per distinct number, newest first.
 */
public class PhoneHistoryProvider implements GPhoneHistoryProvider
{
    public PhoneHistoryProvider(Context context)
    {
        m_context = context;
    }

    @Override
    public void setLookback(long lookback)
    {
        m_lookback = lookback;
    }

    @Override
    public GArray<GInvite> getCallLog()
    {
        GVector<GInvite> log = new GVector<GInvite>();
        GVector<String> seen = new GVector<String>();
        Cursor cursor = null;
        try
        {
            long since = System.currentTimeMillis() - m_lookback;
            cursor = m_context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME },
                CallLog.Calls.DATE + ">=?", new String[] { Long.toString(since) }, CallLog.Calls.DATE + " DESC");
            while ((null != cursor) && cursor.moveToNext())
            {
                String number = cursor.getString(0);
                if (Helpers.isEmpty(number) || seen.contains(number))
                {
                    continue;
                }
                seen.addElement(number);
                String name = cursor.getString(1);
                log.addElement(LibFactory.createInvite(LibFactory.guessInviteType(number), Helpers.isEmpty(name) ? number : name, number));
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
        return log;
    }

    public Context m_context;
    public long m_lookback = 86400000L;
}
