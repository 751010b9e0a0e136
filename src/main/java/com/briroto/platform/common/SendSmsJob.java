/*
 * Sends one SMS to a recipient as a queued job and records the outcome on that recipient.
 * OnProcess sends through Platform while holding a lock shared by all instances. OnComplete then
 * stores Suceeded or Failed in the recipient's send state and requests a platform update.
 */
package com.briroto.platform.common;

import com.briroto.platform.Platform;

public class SendSmsJob extends JobQueue.Job
{
    private static final Object ms_oSync = new Object();

    private Recipient       m_oRecipient        = null;
    private String          m_strMessage        = null;
    private String          m_strNumber         = null;
    private boolean         m_fSuccess          = false;

    public SendSmsJob(Recipient oRecipient, String strMessage ) 
    {
        m_fCompleteOnMainThread = true;

        m_oRecipient = oRecipient;
        m_strMessage = strMessage;
        // Only the string from Helpers.GetDigitsString of the address is sent as the number.
        m_strNumber = Helpers.GetDigitsString(oRecipient.m_strTo);
    }

    @Override
    public synchronized void OnProcess()
    {
        // Only one SMS is sent at a time across all jobs.
        synchronized( ms_oSync )
        {
            Helpers.Log( "Sending SMS to: " + m_strNumber );

            m_fSuccess = Platform.instance().SendSms( m_strNumber, m_strMessage );
        }
    }
 
    // Overrides
    @Override
    public void OnComplete(JobQueue oJobQueue)
    {
        // If OnProcess never ran, m_fSuccess is still false and the state becomes Failed.
        m_oRecipient.m_eSendState = ( m_fSuccess ? Recipient.ESendState_Suceeded : Recipient.ESendState_Failed );

        Platform.instance().DoUpdate(4096);
    }
}
