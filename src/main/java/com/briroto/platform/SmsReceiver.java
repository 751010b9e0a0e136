package com.briroto.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.UrlParser;

public class SmsReceiver extends BroadcastReceiver
{
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context oContext, Intent oIntent)
    {
        Helpers.Log("SMSReceiver::onReceive");

        // Nothing happens unless the platform and its server post exist and the intent is an
        // incoming SMS broadcast.
        if (Platform.instance() != null &&
            Platform.instance().m_oServerPost != null &&
            oIntent != null &&
            oIntent.getAction().equals(SMS_RECEIVED))
        {
            SmsMessage[] aoSmsMessages = getMessagesFromIntent(oIntent);
            if (aoSmsMessages != null)
            {
                // This stays 0 if every message is null.
                long lLatestTime = 0;
                GVector.Longs listTicketIds = new GVector.Longs();

                for (SmsMessage oSmsMessage : aoSmsMessages)
                {
                    if (oSmsMessage != null)
                    {
                        // remember the latest message, we will attach this time stamp to the rtm request
                        long lTime = oSmsMessage.getTimestampMillis();
                        if (lTime > lLatestTime)
                        {
                            lLatestTime = lTime;
                        }

                        // if any tickets were found, add them to the array
                        UrlParser oUrlParser = new UrlParser();
                        oUrlParser.ParseUrls(oSmsMessage.getDisplayMessageBody());
                        if (oUrlParser.m_listTicketIds != null)
                        {
                            // Ids from all messages are merged. Duplicates are not removed here.
                            listTicketIds.addAll(oUrlParser.m_listTicketIds);
                        }
                    }
                }

                // don't need to request all tickets immediately, just make a note to check on them on the next rtm call.
                Platform.instance().m_oServerPost.AddReceivedSmsTickets(listTicketIds, lLatestTime);

                // but do issue an rtm now.  since there is no UI in notification region, if we don't issue it
                // here, nothing will happen.
                Platform.instance().m_oServerPost.PostNow();
            }
        }
    }

    /**
     * Each entry of the "pdus" extra is one PDU byte array. Returns null when there are no extras
     * or "pdus" is missing. A failure partway leaves null entries, which onReceive skips.
     */
    private SmsMessage[] getMessagesFromIntent(Intent oIntent)
    {
        SmsMessage[] aoSmsMessages = null;

        Bundle oBundle = oIntent.getExtras();
        try
        {
            if (oBundle != null)
            {
                Object[] pdus = (Object[])oBundle.get("pdus");
                aoSmsMessages = new SmsMessage[pdus.length];
                for (int nMessage=0; nMessage<pdus.length; ++nMessage)
                {
                    aoSmsMessages[nMessage] = SmsMessage.createFromPdu((byte[])pdus[nMessage]);
                }
            }
        }
        catch(Exception ex)
        {
            Helpers.Log(ex);
        }

        return aoSmsMessages;
    }
}
