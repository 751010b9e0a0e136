/*
 * Queues outgoing protocol sentences and location fixes, then sends them to the server through one
 * reusable HTTP job on the platform job queue. A delayed main-thread timer and explicit PostNow
 * calls drive the posting. The Add methods append newline-terminated sentences under the
 * m_strbldSentences lock, and NewLocation queues points. Each time the job runs, it picks one
 * request: account creation when credentials are missing, a session token when no session exists,
 * or otherwise a PhoneSession. A PhoneSession moves pending data into the in-flight buffers and
 * serialises it. PostComplete reads the outcome from m_nPostResultFlag, clears the in-flight data
 * only on a successful PhoneSession, counts failures and drops the session on failure, and then
 * either posts again at once or restarts the timer, whose delay ComputePostRate derives from
 * failures and recent activity.
 */
package com.briroto.platform.common;

import com.briroto.platform.GHttpConnection;
import com.briroto.platform.GRunnable;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class ServerPost
{
    protected static final int POST_TIMER_INTERVAL      = 5000; // every 5 seconds if anything has changed

    /**
     * Delay in milliseconds used by PostTimer.Start. ComputePostRate overwrites it before every
     * timer start, so an assignment made elsewhere lasts only until the next start.
     */
    public int m_nPostTimeInterval                      = POST_TIMER_INTERVAL;

    /**
     * The same job object carries every request. IsQueued checks against it keep a second post
     * from being queued while one is pending.
     */
    protected PostJob m_oPostJob                        = new PostJob();
    protected PostTimer m_oPostTimer                    = new PostTimer();
    /**
     * Points waiting for the next PhoneSession. PhoneSession moves them in order into
     * m_listLocPointsPost, and they leave that list only after a successful PhoneSession. After a
     * failure they are sent again, ahead of any newer points.
     */
    protected Vector    m_listLocPoints                 = new Vector();
    protected Vector    m_listLocPointsPost             = new Vector();
    /**
     * Pending sentences. This buffer is also the lock that guards every append and the SMS time
     * fields. Its in-flight twin accumulates across failed PhoneSessions and is emptied only on
     * success.
     */
    protected StringBuffer m_strbldSentences            = new StringBuffer();
    protected StringBuffer m_strbldSentencesPost        = new StringBuffer();

    /**
     * Forces a post even when nothing is queued. PostNow sets it and DoPost clears it once the job
     * is queued. If PostNow runs while a job is in flight, the flag survives and PostComplete
     * treats it as a request to post again.
     */
    protected boolean   m_fPostWhenPossible             = false;
    /**
     * When true, PhoneSession prefixes the body with the initial block. Stop and every failed
     * request set it again, and a successful PhoneSession clears it.
     */
    protected boolean   m_fSendInitial                  = true;
    /**
     * Identifies the request in flight: 2 for account creation, 8 for the session token, 32 for
     * PhoneSession. A successful completion resets it to 0. A value still set in PostComplete
     * marks a failure and is ORed into the platform update flags.
     */
    protected int       m_nPostResultFlag               = 0;

    /**
     * Read from config at construction. When either value is empty, PreProcess issues account
     * creation, whose response lines can fill both in.
     */
    public String       m_strUserId                     = Platform.instance().m_oConfig.GetBrirotoUserId();
    public String       m_strPassword                   = Platform.instance().m_oConfig.GetBrirotoPassword();

    /**
     * Set from the BRIROTO_Session and BRIROTO_Session_Host response lines. A null session makes
     * the next job fetch a token. A non-empty host replaces the base URL in GetSessionUrl.
     */
    public String       m_strSession                    = null;
    public String       m_strSessionHost                = null;
    public Track        m_oTrackLocal                   = new Track();

    /**
     * A value above 104 suspends posting, because both DoPost and StartPostTimer require
     * m_nMinimumBuild to be at most 104.
     */
    public int          m_nMinimumBuild                 = 0;              // 0=no V line received yet, otherwise build # received
    public int          m_nLatestBuild                  = 0;              // 0=no V line received yet, otherwise build # received

    /**
     * Written by PostJob.ProcessResponseHeaders from the corrected clock. It is passed to the user
     * list as the reference time for F and FT sentences.
     */
    public volatile long m_lLastPostTime                = 0;
    public volatile int m_nLastPostResult               = 0;

    /**
     * Newest SMS time among tickets queued since the last snapshot. The Post twin holds it until a
     * PhoneSession succeeds, and only then is it written to config.
     */
    protected long      m_lLastSmsTime                  = 0;
    protected long      m_lLastSmsTimePost              = 0;
    /**
     * Keeps the 0x40 update flag from being raised more than once per instance.
     */
    protected boolean   m_fSentNewVersion               = false;

    /**
     * Failure count and the corrected time of the first failure in the current streak. Every
     * successful request zeroes both. HaveReasonToPost uses the start time for a five-minute retry
     * window, and ComputePostRate uses the count.
     */
    protected int       m_nFailures                     = 0;
    protected long      m_lFailStartTime                = 0;

    /**
     * Posting begins with a forced post. With missing credentials, that first request is therefore
     * account creation.
     */
    public void Start()
    {
        Helpers.Log( "ServerPost::Start" );

        PostNow();
    }

    /**
     * Cancels the timer and any queued job. The pending and in-flight buffers are kept, but
     * clearing the session means the next post fetches a new token and resends the initial block.
     */
    public void Stop()
    {
        Helpers.Log( "ServerPost::Stop" );

        m_oPostTimer.Stop();
        if( m_oPostJob.IsQueued() && Platform.instance() != null )
        {
            Platform.instance().m_oJobQueue.RemoveJob( m_oPostJob );
        }

        m_strSession = null;
        m_strSessionHost = null;
        m_fSendInitial = true;
    }

    /**
     * With no session host, this returns the base URL plus "/". A host value is returned as-is,
     * and PhoneSession appends "PhoneSession/" directly to whichever string comes back.
     */
    public String GetSessionUrl()
    {
        return Helpers.IsEmpty( m_strSessionHost )
        ? ( Platform.instance().m_oConfig.GetBaseUrl( false ) + "/" )
        : m_strSessionHost;
    }

    public int GetFailureCount()
    {
        return m_nFailures;
    }

    /**
     * Encodes the id in base32 and queues an AT sentence. This does not start a post, so the
     * sentence goes out with the next timer tick or PostNow, and the method always returns true.
     */
    public boolean AddReceivedTicket( long lTicketId )
    {
        final String strSentence = "AT,tid:" + Helpers.LongToBase32( lTicketId ) + "\n";

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * The SMS time only moves forward here. Calling AddReceivedTicket re-enters the same monitor,
     * which Java allows. Because fResult starts true and is only ORed, the result is always true.
     */
    public boolean AddReceivedSmsTickets( GVector.Longs listTicketIds, long lLatestTime )
    {
        boolean fResult = true;

        synchronized( m_strbldSentences )
        {
            if( lLatestTime > m_lLastSmsTime )
            {
                 m_lLastSmsTime = lLatestTime;
            }

            Enumeration iter = listTicketIds.elements();
            while( iter.hasMoreElements() )
            {
                Long lTicketId = (Long)iter.nextElement();
                fResult |= AddReceivedTicket( lTicketId.longValue() );
            }
        }

        return fResult;
    }

    /**
     * Queues a DF sentence carrying the user's id as an encoded, quoted string.
     */
    public boolean AddDropFriend( User oUser )
    {
        final String strSentence = "DF,uid:\"" + Helpers.EncodeProtocolString( oUser.m_strUserId ) + "\"\n";

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * Builds a GT sentence and then, inside one lock, appends it with an ST sentence per recipient
     * and an optional G line, keeping them contiguous. For example, sequence 3, start 1000 and
     * duration 60000 give "GT,seq:3,sts:1000,dur:60000", with mpt, lbl and msg added only when
     * present.
     */
    public boolean AddGenerateTicket( Ticket oTicket )
    {
        String strSentence = "GT,seq:" + oTicket.m_nSequence
        + ",sts:" + oTicket.m_lStartTime
        + ",dur:" + oTicket.m_nDurationMs;

        if( oTicket.HasLocation() )
        {
            strSentence += ",mpt:\"("
            + Helpers.DoubleToTrimmedStr( oTicket.m_oDestination.m_dLatitude, 7 )
            + ","
            + Helpers.DoubleToTrimmedStr( oTicket.m_oDestination.m_dLongitude, 7 )
            + ")\"";
        }

        // The label needs a non-null destination with a name, but does not depend on HasLocation,
        // so a named destination without coordinates still sends lbl.
        if( oTicket.m_oDestination != null
        && !Helpers.IsEmpty( oTicket.m_oDestination.m_strName ) )
        {
            strSentence += ",lbl:\"" + Helpers.EncodeProtocolString( oTicket.m_oDestination.m_strName ) + "\"";
        }

        if( !Helpers.IsEmpty( oTicket.m_strMessage ) )
        {
            strSentence += ",msg:\"" + Helpers.EncodeProtocolString( oTicket.m_strMessage ) + "\"";
        }

        strSentence += '\n';

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );

            Enumeration iter = oTicket.m_listRecipients.elements();
            while( iter.hasMoreElements() )
            {
                Recipient oRecipient = (Recipient)iter.nextElement();
                AddSendTicket( oTicket, oRecipient );
            }

            // When location sharing is on, a copy of the last fix is sent stamped with the
            // ticket's start time. No previous point is given, so this G line stands alone.
            if( Platform.instance().m_oConfig.m_fShareMyLocation
            && Platform.instance().m_oLocManager.m_oLastLocPoint.HasLocation() )
            {
                LocPoint oLocPoint = new LocPoint( Platform.instance().m_oLocManager.m_oLastLocPoint );
                GDateTime oDateTimeCur = new GDateTime( oTicket.m_lStartTime );

                AddLocation( m_strbldSentences, oDateTimeCur,
                false, oLocPoint,
                null, false, null );
            }
        }

        return true;
    }

    public boolean AddSendTicket( Ticket oTicket, Recipient oRecipient )
    {
        // Recipient types: 1=briroto, 2=email, 3=sms, 4=twitter, 5=facebook
        final boolean fClientSend = (( 3 == oRecipient.m_eRecipientType && Platform.DoesSupportSmsSending() )
                                    || ( 4 == oRecipient.m_eRecipientType )
                                    || ( 5 == oRecipient.m_eRecipientType ));

        // Sends the code treats as client-side get state 1 and an STC prefix: sms when the
        // platform supports sending, plus types 4 and 5. All other sends get state 0 and STS.
        oRecipient.m_eSendState = fClientSend ? 1 : 0;

        String strSentence;
        // A ticket the server has not yet numbered is sent as tid:0, so only its sequence number
        // identifies it.
        if( 0 != oTicket.m_lTicketId )
        {
            strSentence = "ST" + ( fClientSend ? 'C' : 'S' )
                                                    + ",tid:" + Helpers.LongToBase32( oTicket.m_lTicketId ) +
                                                     ",seq:" + oTicket.m_nSequence;
        }
        else
        {
            strSentence = "ST" + ( fClientSend ? 'C' : 'S' )
                                                    + ",tid:0,seq:" + oTicket.m_nSequence;
        }

        // For types 4 and 5, the recipient's display name is overwritten with the configured
        // account name, and the dpn field below then carries that name.
        if( 4 == oRecipient.m_eRecipientType )
        {
            oRecipient.m_strDisplayName = Platform.instance().m_oConfig.m_strTwitterName;

            strSentence += ",tot:other,to:\"twitter\"";
        }
        else if( 5 == oRecipient.m_eRecipientType )
        {
            oRecipient.m_strDisplayName = Platform.instance().m_oConfig.m_strFacebookName;

            strSentence += ",tot:other,to:\"facebook\"";
        }
        else if( !Helpers.IsEmpty( oRecipient.m_strTo ) )
        {
            if( 1 == oRecipient.m_eRecipientType )
            {
                strSentence += ",tot:glympse,to:\"" + Helpers.EncodeProtocolString( oRecipient.m_strTo ) + "\"";
            }
            else if( 2 == oRecipient.m_eRecipientType )
            {
                strSentence += ",tot:email,to:\"" + Helpers.EncodeProtocolString( oRecipient.m_strTo ) + "\"";
            }
            else if( 3 == oRecipient.m_eRecipientType )
            {
                strSentence += ",tot:sms,to:\"" + Helpers.EncodeProtocolString( oRecipient.m_strTo ) + "\"";
            }
        }

        if( !Helpers.IsEmpty( oRecipient.m_strDisplayName ) )
        {
            strSentence += ",dpn:\"" + Helpers.EncodeProtocolString( oRecipient.m_strDisplayName ) + "\"";
        }

        if( !Helpers.IsEmpty( oTicket.m_strMessage ) )
        {
            strSentence += ",msg:\"" + Helpers.EncodeProtocolString( oTicket.m_strMessage ) + "\"";
        }

        strSentence += '\n';

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * Sends only what changed between the current and new ticket, then copies the changed
     * destination and message into oTicketCur. Later calls therefore compare against what was last
     * sent. A duration is sent as durrem whenever it is 0 or more.
     */
    public boolean AddModifyTicket( Ticket oTicketCur, Ticket oTicketNew )
    {
        String strSentence = "MT,tid:" + Helpers.LongToBase32( oTicketCur.m_lTicketId );

        if( oTicketNew.m_nDurationMs >= 0 )
        {
            strSentence += ",durrem:" + oTicketNew.m_nDurationMs;
        }

        // Coordinates are compared exactly as doubles, and SafeStr makes a null name equal to an
        // empty one. Both tickets must have non-null destinations.
        if( oTicketCur.m_oDestination.m_dLatitude != oTicketNew.m_oDestination.m_dLatitude
         || oTicketCur.m_oDestination.m_dLongitude != oTicketNew.m_oDestination.m_dLongitude
         || !Helpers.SafeStr( oTicketCur.m_oDestination.m_strName ).equals(
                        Helpers.SafeStr( oTicketNew.m_oDestination.m_strName )))
        {
            if( oTicketNew.m_oDestination.HasLocation() )
            {
                strSentence += ",mpt:\"("
                + Helpers.DoubleToTrimmedStr( oTicketNew.m_oDestination.m_dLatitude, 7 ) + ","
                + Helpers.DoubleToTrimmedStr( oTicketNew.m_oDestination.m_dLongitude, 7 ) + ")\","
                + "lbl:\"" + Helpers.EncodeProtocolString( Helpers.SafeStr( oTicketNew.m_oDestination.m_strName ) ) + "\"";
            }
            else
            {
                // A destination that has lost its location is sent as empty mpt and lbl values,
                // which clears it.
                strSentence += ",mpt:\"\",lbl:\"\"";
            }

            oTicketCur.m_oDestination.m_dLatitude = oTicketNew.m_oDestination.m_dLatitude;
            oTicketCur.m_oDestination.m_dLongitude = oTicketNew.m_oDestination.m_dLongitude;
            oTicketCur.m_oDestination.m_strName = oTicketNew.m_oDestination.m_strName;

            oTicketCur.LocationChanged();
        }

        if( !Helpers.SafeStr( oTicketCur.m_strMessage ).equals( Helpers.SafeStr( oTicketNew.m_strMessage ) ))
        {
            strSentence += ",msg:\"" + Helpers.EncodeProtocolString( Helpers.SafeStr( oTicketNew.m_strMessage ) ) + "\"";

            oTicketCur.m_strMessage = oTicketNew.m_strMessage;
        }

        strSentence += '\n';

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );

            // Only recipients at indices beyond oTicketCur's current count count as new. For
            // example, with 2 current and 4 new, indices 2 and 3 are copied, appended and sent.
            // Removed or reordered recipients produce no sentence.
            for( int nRecipient = oTicketCur.m_listRecipients.size(); nRecipient < oTicketNew.m_listRecipients.size(); ++nRecipient )
            {
                Recipient oRecipientNew = new Recipient( (Recipient)oTicketNew.m_listRecipients.elementAt( nRecipient ) );

                oTicketCur.m_listRecipients.addElement( oRecipientNew );

                AddSendTicket( oTicketCur, oRecipientNew );
            }
        }

        return true;
    }

    /**
     * Queues a DT sentence with the base32 ticket id.
     */
    public boolean AddDeleteTicket( long lTicketId )
    {
        final String strSentence = "DT,tid:" + Helpers.LongToBase32( lTicketId ) + '\n';

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * A null display name is sent as an empty quoted value.
     */
    public boolean AddModifyProfile( String strDisplayName )
    {
        final String strSentence = "MP," +
                 "dpn:\"" + Helpers.EncodeProtocolString( Helpers.SafeStr( strDisplayName ) ) + "\"\n";

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * Queues a UF sentence. Rating appears only when positive, and the category is written
     * unquoted and unencoded, while the comment and email are encoded and quoted.
     */
    public boolean AddSendFeedback( int nRating, String strCategory,
                                    String strComment, String strEmail )
    {
        String strSentence = "UF";

        if( nRating > 0 )
        {
            strSentence += ",rating:" + nRating;
        }

        if( !Helpers.IsEmpty( strCategory ) )
        {
            strSentence += ",category:" + strCategory;
        }

        // Device info and a separator are prefixed to every comment, even when the caller passed
        // none.
        strComment = Platform.GetDeviceInfo() + " --- " + Helpers.SafeStr( strComment );

        if( !Helpers.IsEmpty( strComment ) )
        {
            strSentence += ",comment:\"" + Helpers.EncodeProtocolString( strComment ) + "\"";
        }

        if( !Helpers.IsEmpty( strEmail ) )
        {
            strSentence += ",email:\"" + Helpers.EncodeProtocolString( strEmail ) + "\"";
        }

        strSentence += '\n';

        synchronized( m_strbldSentences )
        {
            m_strbldSentences.append( strSentence );
        }

        return true;
    }

    /**
     * If a job is already queued, DoPost does nothing and the flag stays set. PostComplete then
     * sees it and posts again immediately.
     */
    public void PostNow()
    {
        m_fPostWhenPossible = true;
        DoPost();
    }

    /**
     * Stops the timer before deciding so that no second tick fires meanwhile. The finally block
     * restarts the timer whether or not a job was queued or an exception occurred. A tick that
     * arrives while the job is queued returns at the IsQueued check.
     */
    protected void DoPost()
    {
        if( !m_oPostJob.IsQueued()
            && 104 >= m_nMinimumBuild
            && Platform.instance() != null )
        {
            try
            {
                m_oPostTimer.Stop();

                if( HaveReasonToPost() )
                {
                    m_fPostWhenPossible = false;

                    Platform.instance().m_oJobQueue.AddJob( m_oPostJob );
                }
            }
            catch( Exception e )
            {
                Helpers.Log( e );
            }
            finally
            {
                StartPostTimer();
            }
        }
    }

    public boolean HaveReasonToPost()
    {
        // The last clause retries unsent in-flight data for 300000 ms after the first failure of a
        // streak. For example, a streak that started at T with leftover sentences still qualifies
        // at T+200000, but not at T+310000 unless another reason holds.
        return( m_fPostWhenPossible
            ||  m_strbldSentences.length() > 0
            ||  !m_listLocPoints.isEmpty()
            ||  Platform.instance().IsWatching()
            ||  ( 0 != m_lFailStartTime
                && CorrectedTime.GetTime() - m_lFailStartTime < 300000
                && ( m_strbldSentencesPost.length() > 0 || !m_listLocPointsPost.isEmpty() ) ));
    }

    protected void StartPostTimer()
    {
        // The timer runs when the platform allows posting, or when there is a reason to post and
        // the battery is good or forced. A minimum build above 104 or a missing platform stops it.
        if( 104 >= m_nMinimumBuild
            && Platform.instance() != null
            && ( Platform.instance().OkToPost()
            || ( HaveReasonToPost()
            && ( Platform.instance().m_fBatteryGood || Platform.instance().m_fBatteryForce ))))
        {
            m_oPostTimer.Start();
        }
    }

    /**
     * Failures pick the delay: 1–4 give 2000 ms, 5–19 give 5000 ms, 20–29 give 30000 ms, and 30 or
     * more give 60000 ms. With no failures, the delay is 5000 ms while recent group activity lasts
     * and 30000 ms otherwise.
     */
    protected void ComputePostRate()
    {
        if( m_nFailures >= 30 )
        {
            m_nPostTimeInterval = 60000;
        }
        else if( m_nFailures >= 20 )
        {
            m_nPostTimeInterval = 30000;
        }
        else if( m_nFailures >= 5 )
        {
            m_nPostTimeInterval = POST_TIMER_INTERVAL;
        }
        else if( m_nFailures >= 1 )
        {
            m_nPostTimeInterval = 2000;
        }
        else
        {
            long lLastRecentGroupPost = 0;
            long lCurrent = CorrectedTime.GetTime();
            Enumeration iterTicket = Platform.instance().m_oSentTickets.m_listTickets.elements();
            while( iterTicket.hasMoreElements() )
            {
                Ticket oTicket = (Ticket)iterTicket.nextElement();
                // Tickets stay relevant until 15 seconds past expiry. Each recipient extends
                // activity to its later use or creation time plus three minutes, capped at that
                // limit. For example, a recipient used at 10:00:00 on a ticket expiring at
                // 10:02:00 keeps the fast rate until 10:02:15.
                long lExpires = oTicket.m_lExpireTime + 15000;
                if( lExpires >= lCurrent )
                {
                    Enumeration iterRecipient = oTicket.m_listRecipients.elements();
                    while( iterRecipient.hasMoreElements() )
                    {
                        Recipient oRecipient = (Recipient)iterRecipient.nextElement();
                        long lTemp = 0;
                        if( oRecipient.m_lLastUseTime > oRecipient.m_lCreatedTime )
                        {
                            lTemp = oRecipient.m_lLastUseTime;
                        }
                        else
                        {
                            lTemp = oRecipient.m_lCreatedTime;
                        }

                        // A recipient with both times at zero adds no activity.
                        if( 0 != lTemp )
                        {
                            lTemp += 3 * 60 * 1000;
                            if( lTemp > lExpires )
                            {
                                lTemp = lExpires;
                            }

                            if( lLastRecentGroupPost < lTemp )
                            {
                                lLastRecentGroupPost = lTemp;
                            }
                        }
                    }
                }
            }

            // While the platform is active, other users' latest location times extend activity in
            // the same way, each capped at 15 seconds past that user's expiry.
            if( Platform.instance().m_fActive )
            {
                long lNewestLocationTime = 0;

                Enumeration iterUser = Platform.instance().m_oUserList.m_listUsers.elements();
                while( iterUser.hasMoreElements() )
                {
                    User oUser = (User)iterUser.nextElement();
                    if( !oUser.IsSelf() && 0 != oUser.m_oLocPoint.m_lLocationTime )
                    {
                        long lExpires = oUser.m_lExpireTime + 15000;
                        if( lExpires >= lCurrent )
                        {
                            long lTemp = oUser.m_oLocPoint.m_lLocationTime + ( 3 * 60 * 1000 );
                            if( lTemp > lExpires )
                            {
                                lTemp = lExpires;
                            }

                            if( lLastRecentGroupPost < lTemp )
                            {
                                lLastRecentGroupPost = lTemp;
                                lNewestLocationTime = oUser.m_oLocPoint.m_lLocationTime;
                            }
                        }
                    }
                }
            }

            // An activity time equal to the current time still counts as recent.
            m_nPostTimeInterval = ( lLastRecentGroupPost >= lCurrent ) ? POST_TIMER_INTERVAL : 30000;
        }
    }

    /**
     * Sets only the flag, URL and encoding. PostComplete counts the request successful only if the
     * response supplied both BRIROTO_UserID and BRIROTO_Password lines.
     */
    protected void CreateAccount()
    {
        Helpers.Log( "CreateAccount()" );

        m_nPostResultFlag = 2;
        m_oPostJob.m_strUrl = Platform.instance().m_oConfig.GetBaseUrl( true ) + "/CreateAccount/";
        m_oPostJob.m_strEncoding = "application/x-www-form-urlencoded";
    }

    /**
     * Sends the credentials as a URL-encoded form. Success requires a BRIROTO_Session line in the
     * response.
     */
    protected void GetSessionToken()
    {
        Helpers.Log( "GetSessionToken()" );

        m_nPostResultFlag = 8;

        String strPost = "ID=" + Platform.UrlEncode( m_strUserId )
                + "&PASSWORD=" + Platform.UrlEncode( m_strPassword );

        m_oPostJob.m_strUrl = Platform.instance().m_oConfig.GetBaseUrl( true ) + "/GetSessionToken/";
        m_oPostJob.SetPostData( strPost.getBytes() );
        m_oPostJob.m_strEncoding = "application/x-www-form-urlencoded";
    }

    /**
     * Moves pending sentences and points into the in-flight buffers under their own locks,
     * appending to anything left by failed posts. The body is the optional initial block, then all
     * in-flight sentences, then one G line per point.
     */
    protected void PhoneSession()
    {
        m_nPostResultFlag = 32;

        synchronized( m_strbldSentences )
        {
            m_strbldSentencesPost.append( m_strbldSentences );

            m_strbldSentences.setLength( 0 );

            // Keeps the largest SMS time across snapshots until a success writes it to config. The
            // pending value resets so the next batch starts from zero.
            if( m_lLastSmsTime > m_lLastSmsTimePost )
            {
                m_lLastSmsTimePost = m_lLastSmsTime;
            }
            m_lLastSmsTime = 0;
        }

        synchronized( m_listLocPoints )
        {
            while( !m_listLocPoints.isEmpty() )
            {
                m_listLocPointsPost.addElement( m_listLocPoints.firstElement() );
                m_listLocPoints.removeElementAt( 0 );
            }
        }

        // Capacity allows about 45 characters per point on top of 1024 for sentences.
        StringBuffer strbldPost = new StringBuffer( 1024 + ( 45 * m_listLocPointsPost.size() ));

        if( m_fSendInitial )
        {
            strbldPost.append( "I\nSP,ft:true\nSP,utid:true\n" );
        }

        if( m_strbldSentencesPost.length() > 0 )
        {
            strbldPost.append( m_strbldSentencesPost );
        }

        long lTimeCur;
        boolean fTimeFixedPrev = false;
        GDateTime oDateTimeCur;
        GDateTime oDateTimePrev = null;
        LocPoint oLocPointCur;
        LocPoint oLocPointPrev = null;
        boolean fTimeFixedCur;

        Enumeration iter = m_listLocPointsPost.elements();
        while( iter.hasMoreElements() )
        {
            oLocPointCur = (LocPoint)iter.nextElement();

            // An abort returns before the URL and body are set, and the moved data stays in the
            // in-flight buffers for a later attempt.
            if( m_oPostJob.m_fAbort )
            {
                return;
            }

            lTimeCur = oLocPointCur.GetTime();
            // The time counts as fixed when GetTime differs from the raw location time.
            // AddLocation writes this as 21 for fixed and 22 otherwise.
            fTimeFixedCur = ( lTimeCur != oLocPointCur.m_lLocationTime );

            oDateTimeCur = new GDateTime( lTimeCur );

            // Each point after the first is passed together with its predecessor's time, flag and
            // position.
            AddLocation( strbldPost, oDateTimeCur,
            fTimeFixedCur, oLocPointCur,
            oDateTimePrev, fTimeFixedPrev, oLocPointPrev );

            oDateTimePrev = oDateTimeCur;
            fTimeFixedPrev = fTimeFixedCur;
            oLocPointPrev = oLocPointCur;
        }

        m_oPostJob.m_strUrl = GetSessionUrl() + "PhoneSession/";
        m_oPostJob.SetPostData( strbldPost.toString().getBytes() );

        m_oPostJob.m_strEncoding = "text/plain; charset=utf-8";
    }

    protected void PostComplete()
    {
        // Starting from m_fPostWhenPossible means PostNow calls made while this request was in
        // flight trigger an immediate follow-up.
        boolean fPostAgain = m_fPostWhenPossible;

        try
        {
            if( m_oPostJob.m_fSuccess )
            {
                // Responses of zero or one byte are not parsed.
                if( null != m_oPostJob.m_abResponse && m_oPostJob.m_abResponse.length > 1 )
                {
                    ProcessResponse( new CharArrayPointer( m_oPostJob.m_abResponse ) );
                }

                // Account creation succeeds only if the parsed response set both credentials. They
                // are then saved, and an immediate repost fetches a session token. Otherwise the
                // flag stays 2 and the failure path below runs.
                if( 2 == m_nPostResultFlag )
                {
                    if( !Helpers.IsEmpty( m_strUserId ) && !Helpers.IsEmpty( m_strPassword ) )
                    {
                        Platform.instance().m_nUpdateFlags |= 1;

                        m_nPostResultFlag = 0;
                        m_nFailures = 0;
                        m_lFailStartTime = 0L;

                        Platform.instance().m_oConfig.SetBrirotoCredentials( m_strUserId, m_strPassword );

                        fPostAgain = true;
                    }
                }
                else if( 8 == m_nPostResultFlag )
                {
                    // A token request succeeds only if the response set a session. An immediate
                    // repost then sends the first PhoneSession.
                    if( !Helpers.IsEmpty( m_strSession ) )
                    {
                        Platform.instance().m_nUpdateFlags |= 4;

                        m_nPostResultFlag = 0;
                        m_nFailures = 0;
                        m_lFailStartTime = 0L;

                        fPostAgain = true;
                    }
                }
                else if( 32 == m_nPostResultFlag
                 && Platform.instance().IsSignedIn() )
                {
                    Platform.instance().m_nUpdateFlags |= 0x10;

                    Platform.instance().m_lLastSessionTimestamp = CorrectedTime.GetTime();

                    m_nPostResultFlag = 0;
                    m_nFailures = 0;
                    m_lFailStartTime = 0L;

                    if( !Platform.instance().m_fInitalPacketReceived )
                    {
                        Platform.instance().m_fInitalPacketReceived = true;
                        Platform.instance().m_nUpdateFlags |= 0x100;
                    }

                    m_fSendInitial = false;
                    m_strbldSentencesPost.setLength( 0 );

                    // The stored SMS scan time only moves forward and is saved only when it
                    // changes.
                    if( m_lLastSmsTimePost > 0
                    && m_lLastSmsTimePost > Platform.instance().m_oConfig.m_lLastScannedSmsTime )
                    {
                        Platform.instance().m_oConfig.m_lLastScannedSmsTime = m_lLastSmsTimePost;
                        Platform.instance().m_oConfig.Save();
                    }
                    m_lLastSmsTimePost = 0;

                    m_listLocPointsPost.removeAllElements();
                }
            }
            else if( ( 8 == m_nPostResultFlag
                    || 32 == m_nPostResultFlag )
                 && m_nFailures < 2 )
            {
                fPostAgain = true;
            }

            // A flag still set means the request did not complete. It is reported through the
            // update flags and counted, the first failure stamps the streak start, and the session
            // is dropped so the next post authenticates again and resends the initial block.
            if( 0 != m_nPostResultFlag )
            {
                Platform.instance().m_nUpdateFlags |= m_nPostResultFlag;
                m_nPostResultFlag = 0;

                if( 1 == ++m_nFailures )
                {
                    m_lFailStartTime = CorrectedTime.GetTime();
                }

                m_strSession = null;
                m_strSessionHost = null;
                m_fSendInitial = true;
            }

            if( 0 != Platform.instance().m_nUpdateFlags )
            {
                Platform.instance().DoUpdate( 0 );
            }

            // Clears the job and its encoding so the next PreProcess starts from an empty request.
            m_oPostJob.Clear();
            m_oPostJob.m_strEncoding = null;
        }
        catch( Exception e )
        {
            Helpers.Log( e );
        }
        finally
        {
            // Runs even after an exception, so an immediate repost or a restarted timer always
            // follows a completion.
            if( fPostAgain )
            {
                PostNow();
            }
            else
            {
                StartPostTimer();
            }
        }
    }

    /**
     * Parses the response line by line. The first value of each line names the sentence type, and
     * the line goes to this class, the user list or the sent tickets. An exception inside one
     * sentence is logged, and parsing continues with the next line.
     */
    protected void ProcessResponse( CharArrayPointer cap )
    {
        try
        {
            // Only process the response while signed in.
            if( Platform.instance().m_fSigninCalled )
            {
                Vector listNameValues;
                NameValueNode oNodeFirst;
                while( !cap.IsEnd() )
                {
                    listNameValues = Helpers.ParseNameValuePairs( cap );

                    if( null != listNameValues
                 && !listNameValues.isEmpty()
                 && null != ((NameValueNode)listNameValues.firstElement()).m_strValue )
                    {
                        oNodeFirst = (NameValueNode)listNameValues.firstElement();

                        if( oNodeFirst.m_strValue != null )
                        {
                            try
                            {
                                if( oNodeFirst.m_strValue.equalsIgnoreCase( "V" ) )
                                {
                                    ProcessSentenceV( listNameValues );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_UserID" ) )
                                {
                                    // The value is rebuilt with GetNameValueAsString, so a value
                                    // the parser split at a colon is joined back together.
                                    m_strUserId = GetNameValueAsString( (NameValueNode)listNameValues.elementAt( 1 ) );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_Password" ) )
                                {
                                    m_strPassword = GetNameValueAsString( (NameValueNode)listNameValues.elementAt( 1 ) );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_Session" ) )
                                {
                                    m_strSession = GetNameValueAsString( (NameValueNode)listNameValues.elementAt( 1 ) );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_Session_Host" ) )
                                {
                                    m_strSessionHost = GetNameValueAsString( (NameValueNode)listNameValues.elementAt( 1 ) );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "F" ) )
                                {
                                    Platform.instance().m_oUserList.ProcessSentenceF( listNameValues, m_lLastPostTime );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "FD" ) )
                                {
                                    Platform.instance().m_oUserList.ProcessSentenceFD( listNameValues );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "FT" ) )
                                {
                                    Platform.instance().m_oUserList.ProcessSentenceFT( listNameValues, m_lLastPostTime );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "TR" ) )
                                {
                                    Platform.instance().m_oUserList.ProcessSentenceTR( listNameValues );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "TG" ) )
                                {
                                    Platform.instance().m_oSentTickets.ProcessSentenceTG( listNameValues );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "TS" ) )
                                {
                                    Platform.instance().m_oSentTickets.ProcessSentenceTS( listNameValues );
                                }
                                else if( oNodeFirst.m_strValue.equalsIgnoreCase( "TD" ) )
                                {
                                    Platform.instance().m_oSentTickets.ProcessSentenceTD( listNameValues );
                                }
                                else if( !oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_Auth" )
                                && !oNodeFirst.m_strValue.equalsIgnoreCase( "BRIROTO_Cloud_Host" ) )
                                {
                                        Helpers.Log( "Unknown sentence type: " + oNodeFirst.m_strValue );
                                }
                            }
                            catch( Exception e )
                            {
                                Helpers.Log( e );
                            }
                        }
                    }

                    // Skips whatever the parser left on the line, then the whitespace before the
                    // next line, so a malformed line cannot stall the loop.
                    while( !cap.IsLineEnd() )
                    {
                        cap.Inc();
                    }

                    while( cap.IsSpace() )
                    {
                        cap.Inc();
                    }
                }

                Platform.instance().m_oUserList.ProcessDone();
                // m_nPostResultFlag still holds the request type here, because PostComplete resets
                // it only after this call. The sent tickets therefore learn whether this was a
                // PhoneSession reply.
                Platform.instance().m_oSentTickets.ProcessDone( ( 32 == m_nPostResultFlag ) );
            }
            else
            {
                Helpers.Log( "ServerPost::ProcessResponse() bailing because we are not signed in" );
            }
        }
        catch( Exception e )
        {
            Helpers.Log( e );
        }
    }

    /**
     * Records a fix only while location sharing is on and some sent ticket is active. The local
     * track stores microdegrees, so 47.6 becomes 47600000, and is pruned of old entries. The point
     * is queued but no post is triggered.
     */
    protected void NewLocation( LocPoint oLocPoint )
    {
        if( Platform.instance().m_oConfig.m_fShareMyLocation
        && Platform.instance().m_oSentTickets.AnyActive() )
        {
            long lCurrentTime = CorrectedTime.GetTime();

            m_oTrackLocal.AddLocation(
                oLocPoint.GetTime(),
                (int)( oLocPoint.m_dLatitude * 1E6 ),
                (int)( oLocPoint.m_dLongitude * 1E6 ),
                lCurrentTime );

            m_oTrackLocal.RemoveOldLocations( lCurrentTime, false );

            synchronized( m_listLocPoints )
            {
                m_listLocPoints.addElement( oLocPoint );
            }
        }
    }

    /**
     * Writes one G line of 17 comma-separated fields. Each AppendField call receives the current
     * value, the previous value and fPrev. Fields given Integer.MIN_VALUE for both current and
     * previous take no data from either point.
     */
    protected void AddLocation( StringBuffer strbld, GDateTime oDateTime,
                                boolean fTimeFixed, LocPoint oLocPoint,
                                GDateTime oDateTimePrev,
                                boolean fTimeFixedPrev, LocPoint oLocPointPrev )
    {
        // Without both a previous time and a previous point, fPrev is false and every previous
        // value is passed as 0.
        final boolean fPrev = ( null != oDateTimePrev && null != oLocPointPrev );

        // Speeds are sent in knots
        float fltSpeedKnotsPrev;
        if( fPrev )
        {
            // Metres per second are multiplied by 1.9438444, so 10 m/s becomes about 19.44. NaN
            // stays NaN.
            fltSpeedKnotsPrev = ( Float.isNaN( oLocPointPrev.m_fltSpeedMetersPerSecond ) )
                                ? Float.NaN
                                : ( oLocPointPrev.m_fltSpeedMetersPerSecond * 1.9438444F );
        }
        else
        {
            fltSpeedKnotsPrev = 0.0f;
        }

        float fltSpeedKnots = ( Float.isNaN( oLocPoint.m_fltSpeedMetersPerSecond ) )
                              ? Float.NaN
                              : ( oLocPoint.m_fltSpeedMetersPerSecond * 1.9438444F );

        // Turning speed sharing off blanks only the current speed. The previous speed is still
        // computed as a comparison value.
        if( !Platform.instance().m_oConfig.m_fShareSpeed )
        {
            fltSpeedKnots = Float.NaN;
        }

        strbld.append( 'G' );

        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nSeconds : 0, oDateTime.m_nSeconds );
        Helpers.AppendField( strbld, fPrev, fPrev ? oLocPointPrev.m_fltBearingDegrees : 0.0, oLocPoint.m_fltBearingDegrees, 0 );
        Helpers.AppendField( strbld, fPrev, fPrev ? fltSpeedKnotsPrev : 0.0, fltSpeedKnots, 1 );
        Helpers.AppendField( strbld, fPrev, fPrev ? oLocPointPrev.m_fltAltitudeMeters : 0.0, oLocPoint.m_fltAltitudeMeters, 1 );
        Helpers.AppendField( strbld, fPrev, fPrev ? oLocPointPrev.m_dLatitude : 0.0, oLocPoint.m_dLatitude, 7 );
        Helpers.AppendField( strbld, fPrev, fPrev ? oLocPointPrev.m_dLongitude : 0.0, oLocPoint.m_dLongitude, 7 );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nMilliseconds : 0, oDateTime.m_nMilliseconds );
        Helpers.AppendField( strbld, fPrev, fPrev ? oLocPointPrev.m_fltAccuracyMeters : 0.0f, oLocPoint.m_fltAccuracyMeters, 1 );
        Helpers.AppendField( strbld, fPrev, Integer.MIN_VALUE, Integer.MIN_VALUE );
        Helpers.AppendField( strbld, fPrev, Integer.MIN_VALUE, Integer.MIN_VALUE );
        Helpers.AppendField( strbld, fPrev, fTimeFixedPrev ? 21 : 22, fTimeFixed ? 21 : 22 );
        Helpers.AppendField( strbld, fPrev, Integer.MIN_VALUE, Integer.MIN_VALUE );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nMinute : 0, oDateTime.m_nMinute );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nHour : 0, oDateTime.m_nHour );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nDay : 0, oDateTime.m_nDay );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nMonth : 0, oDateTime.m_nMonth );
        Helpers.AppendField( strbld, fPrev, fPrev ? oDateTimePrev.m_nYear : 0, oDateTime.m_nYear );

        // Trim trailing empty fields
        int nEnd = strbld.length() - 1;
        // Trims trailing commas so omitted trailing fields cost nothing. The leading 'G' stops the
        // scan, so earlier lines in the same buffer are never touched.
        while( nEnd >= 0 && strbld.charAt( nEnd ) == ',' )
        {
            --nEnd;
        }
        strbld.setLength( nEnd + 1 );

        strbld.append( '\n' );
    }

    /**
     * For example, name "abc" and value "def" give "abc:def". An empty or null name returns the
     * value alone.
     */
    protected String GetNameValueAsString( NameValueNode oNode )
    {
        return ( null != oNode.m_strName && oNode.m_strName.length() > 0 )
               ? oNode.m_strName + ":" + oNode.m_strValue
               : oNode.m_strValue;
    }

    /**
     * The second element is the minimum build and the third the latest. A minimum above 104 raises
     * 0x80 and suspends posting through the checks in DoPost and StartPostTimer. A latest above
     * 104 raises 0x40 only the first time.
     */
    protected void ProcessSentenceV( Vector listNameValues )
    {
        if( listNameValues.size() > 1 )
        {
            m_nMinimumBuild = Helpers.ParseInt( ((NameValueNode)listNameValues.elementAt( 1 )).m_strValue );
            if( 104 < m_nMinimumBuild )
            {
                Platform.instance().m_nUpdateFlags |= 0x80;
            }
        }

        if( listNameValues.size() > 2 )
        {
            m_nLatestBuild = Helpers.ParseInt( ((NameValueNode)listNameValues.elementAt( 2 )).m_strValue );
            if( 104 < m_nLatestBuild
            && !m_fSentNewVersion )
            {
                m_fSentNewVersion = true;

                Platform.instance().m_nUpdateFlags |= 0x40;
            }
        }
    }

    /**
     * Runs the request chosen in PreProcess and hands its completion to PostComplete. The content
     * type it sends is taken from m_strEncoding.
     */
    protected class PostJob extends HttpJob
    {
        String m_strEncoding = null;

        /**
         * The choice depends only on the current credentials and session, so one PostNow after
         * Stop can run through account creation, token and PhoneSession as consecutive jobs.
         */
        public void PreProcess()
        {
            m_fCompleteOnMainThread = true;

            if( Helpers.IsEmpty( m_strUserId ) || Helpers.IsEmpty( m_strPassword ) )
            {
                CreateAccount();
            }
            else
            {
                if( Helpers.IsEmpty( m_strSession ) )
                {
                     GetSessionToken();
                }
                else
                {
                    PhoneSession();
                }
            }
        }

        public void AddRequestHeaders( GHttpConnection oHttpConn )
        {
            try
            {
                oHttpConn.SetRequestProperty( "User-Agent", Platform.instance().GetBrowserAgent() );

                // No Content-Type header is sent when the chosen request left the encoding empty.
                if( !Helpers.IsEmpty( m_strEncoding ) )
                {
                    oHttpConn.SetRequestProperty( "Content-Type", m_strEncoding );
                }

                oHttpConn.SetRequestProperty( "Accept", "*/*" );
                oHttpConn.SetRequestProperty( "Cache-Control", "no-cache" );
                oHttpConn.SetRequestProperty( "Pragma", "no-cache" );

                // The session header is added whenever a session is held.
                if( !Helpers.IsEmpty( m_strSession ) )
                {
                    oHttpConn.SetRequestProperty( "BRIROTO_Session", m_strSession );
                }
            }
            catch( Exception e )
            {
                Helpers.Log( e );
            }
        }

        /**
         * A server Date of 0 is treated as absent and leaves the clock correction alone. The post
         * time and result code are recorded even if reading the date fails.
         */
        public void ProcessResponseHeaders( GHttpConnection oHttpConn )
        {
            try
            {
                final long lServerTime = oHttpConn.GetDate();
                if( 0 != lServerTime )
                {
                    CorrectedTime.SetServerTime( lServerTime );
                }
            }
            catch( Exception e )
            {
                Helpers.Log( e );
            }

            m_lLastPostTime = CorrectedTime.GetTime();
            m_nLastPostResult = m_nResultCode;
        }

        public void OnComplete( JobQueue oJobQueue )
        {
            PostComplete();
        }
    }

    /**
     * A one-shot delayed runnable on the main thread. Start cancels any pending run and recomputes
     * the rate before scheduling, and it returns false when there is no platform. Run calls
     * DoPost, whose finally block schedules the next tick.
     */
    protected class PostTimer extends GRunnable
    {
        protected boolean Start()
        {
            Stop();

            ComputePostRate();

            Helpers.Log( "POST RATE: " + m_nPostTimeInterval );

            return ( Platform.instance() == null ) ? false : Platform.instance().PostToMainThreadDelayed( this, m_nPostTimeInterval );
        }

        protected void Stop()
        {
            if( Platform.instance() != null )
            {
                Platform.instance().CancelPost( this );
            }
        }

        public void Run()
        {
            DoPost();
        }
    }
}
