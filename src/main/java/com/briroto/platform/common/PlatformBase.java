/*
 * Central shared state and control for the app: it owns the job queue, server poster, location
 * manager and the user, ticket, favorite, place and message lists, and runs their sign-in
 * lifecycle. A subclass constructs it on the UI thread. Start then creates the service objects and
 * SignIn starts them; SignOut stops them and Stop drops them. Any thread may call DoUpdate, which
 * moves work to the UI thread, accumulates update bit flags and hands them to registered
 * BrirotoListeners. SendInviteToRecipient picks an SMS, Twitter or Facebook formatter by recipient
 * type, fits the text to that channel's length limits, and queues a send job.
 */
package com.briroto.platform.common;

import com.briroto.platform.Config;
import com.briroto.platform.GRunnable;
import com.briroto.platform.GVector;
import com.briroto.platform.LocManager;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract; subclasses use the protected constructor, Start and Stop to drive the lifecycle.
 */
public abstract class PlatformBase 
{
    public static final String PROTOCOL_VERSION = "0.3";
    /**
     * Display names longer than this are cut before an SMS is built. It is also the width of the
     * padded name used by the truncation check.
     */
    public static final int    MAX_NICKNAME_LENGTH        = 15;
    public static final int    MAX_SMS_URL_LENGTH         = 32;
    /**
     * Starting character budget for FormatForSms, and the point where CleanMessage stops copying
     * input.
     */
    public static final int    MAX_SMS_UTF7_LENGTH        = 160;
    /**
     * Text of this length or less is accepted without asking Platform.IsUTF7.
     */
    public static final int    MAX_SMS_UTF16_LENGTH       = 70;
    public static final int    MAX_SMS_BYTES              = 140;
    public static final int    MAX_TWITTER_URL_LENGTH     = 28;
    public static final int    MAX_TWITTER_SMS_LENGTH     = 140;
    public static final int    MAX_TWITTER_API_LENGTH     = 140;
    /**
     * Prefixes of up to 32 characters are taken from this padding to size worst-case links and
     * names, so it must stay at least that long.
     */
    public static final String PAD                        = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
    /**
     * Combines the location, user list, user trail, ticket list and avatar bits (0x0200 through
     * 0x2000) with UPDATE_FORCE.
     */
    public static final int UPDATE_ALL                    = 0x80003E00;
    /**
     * Top bit, so any mask containing it is a negative int; tests here use != 0, which still
     * works.
     */
    public static final int UPDATE_FORCE                  = 0x80000000;
    /**
     * Each event below has its own bit, so several can be pending in m_nUpdateFlags at once and
     * tested independently.
     */
    public static final int UPDATE_CREATE_ACCOUNT_SUCCEEDED = 0x0001;
    public static final int UPDATE_CREATE_ACCOUNT_FAILED    = 0x0002;
    public static final int UPDATE_GET_SESSION_SUCCEEDED  = 0x0004;
    public static final int UPDATE_GET_SESSION_FAILED     = 0x0008;
    public static final int UPDATE_PHONE_SESSION_SUCCEEDED = 0x0010;
    public static final int UPDATE_PHONE_SESSION_FAILED   = 0x0020;
    public static final int UPDATE_NEW_VERSION_AVAILABLE  = 0x0040;
    public static final int UPDATE_NEW_VERSION_REQUIRED   = 0x0080;
    public static final int UPDATE_INITIAL_PACKET_RECEIVED = 0x0100;
    public static final int UPDATE_LOCATION               = 0x0200;
    public static final int UPDATE_USER_LIST              = 0x0400;
    public static final int UPDATE_USER_TRAIL             = 0x0800;
    public static final int UPDATE_TICKET_LIST            = 0x1000;
    public static final int UPDATE_AVATAR_UPDATED         = 0x2000;
    public static final int UPDATE_BATTERY_STATE          = 0x4000;
    public static final int UPDATE_ARRIVED_AT_DESTINATION = 0x8000;
    /**
     * Thread id captured in the constructor; IsMainThread compares against it.
     */
    public long                      m_lThreadUI              = 0;
    /**
     * Plain Vector of BrirotoListener. Duplicates are allowed, and a listener added twice is
     * notified twice.
     */
    public Vector                    m_listListeners          = new Vector();
    /**
     * True between SignIn and SignOut. It guards both against repeats and gates StartStopLocation.
     */
    public boolean                   m_fSigninCalled          = false;
    public Config                   m_oConfig                = new Config();
    public JobQueue                  m_oJobQueue              = null;
    public ServerPost                m_oServerPost            = null;
    public LocManager               m_oLocManager            = null;
    public UserList                 m_oUserList              = null;
    public SentTicketList           m_oSentTickets           = null;
    public FavoriteList             m_oFavoriteList          = null;
    public PlaceList                 m_oPlaceList             = null;
    public MessageList              m_oMessageList           = null;
    public long                      m_lLastSessionTimestamp  = 0;
    public boolean                   m_fInitalPacketReceived  = false;
    /**
     * Flags raised but not yet delivered to a listener.
     */
    public int                       m_nUpdateFlags           = 0;
    /**
     * Cleared after the first signin error is built or once the initial packet arrives, so
     * BuildSigninError runs at most once until something sets this again.
     */
    public boolean                   m_fDetectSigninErrors    = true;
    public String                    m_strSignInError         = null;
    public int                       m_nSignInError           = 0;
    protected String                 m_strAgent               = null;
    /**
     * Re-entrancy guard. A DoUpdate triggered by a listener during dispatch only ORs in its flags,
     * and the running loop delivers them.
     */
    protected boolean                m_fInDoUpdate            = false;
    public boolean                   m_fActive                = false;
    public boolean                   m_fBatteryGood           = true;
    public boolean                   m_fBatteryForce          = false; // temporarily use GPS even if low battery
    public boolean                   m_fExternalPower         = false;
    public int                       m_nBatteryPercent        = -1;
    /**
     * Every UILog line is kept here, whether or not a listener is set.
     */
    public GVector.Strings           m_listUILog              = new GVector.Strings();
    public UILogListener            m_listenerUILog          = null;
    
    /**
     * Carries one log line to the UI thread when UILog is called from another thread.
     */
    protected class UILogListenerOnMainThread extends GRunnable
    {
        protected String m_strLog = null;
        
        protected UILogListenerOnMainThread( String strLog )
        {
            m_strLog = strLog;
        }

        public void Run()
        {
            // The listener is read when the runnable executes, not when it was posted, so clearing
            // it in between drops the line.
            if( null != m_listenerUILog )
                m_listenerUILog.UILogUpdated( m_strLog );            
        }
    }
    
    /**
     * Must be constructed on the UI thread, because the current thread id becomes m_lThreadUI.
     */
    protected PlatformBase( boolean fActive )
    {
        Helpers.Log( "PlatformBase::PlatformBase" );
        m_oConfig.Load();
        m_fActive = fActive;
        m_lThreadUI = Platform.GetThreadId();
    }
    
    public void UILog( String strLog )
    {
        // Stored first, so a listener attached later can still read the full history from
        // m_listUILog.
        m_listUILog.addElement( strLog );
        if( null != m_listenerUILog )
        {
            // Delivered inline on the UI thread, otherwise reposted so the listener always runs on
            // the UI thread.
            if( IsMainThread() )
                m_listenerUILog.UILogUpdated( strLog );
            else
                Platform.instance().PostToMainThread( new UILogListenerOnMainThread( strLog ) );
        }
    }
    
    public void UILog( Throwable thrw )
    {
        // Throwables with a null message add nothing to the log.
        String strLog = thrw.getMessage();
        if( null != strLog )
            UILog( strLog );
    }

    public void SetActive( boolean fActive )
    {
        // Repeating the current value does nothing, so no extra post is triggered.
        if( m_fActive != fActive )
        {
            m_fActive = fActive;
            // OkToPost also starts or stops location as a side effect, even when it returns false.
            if( OkToPost() )
                m_oServerPost.DoPost();
        }
    }
    
    public void SetBatteryForce()
    {
        // Force is only latched while the battery is low; with a good battery it would change
        // nothing.
        if( !m_fBatteryGood )
            m_fBatteryForce = true;
        if( OkToPost() )
            m_oServerPost.DoPost();
    }
    
    public boolean IsWatching()
    {
        // Requires Start to have created m_oUserList.
        return m_fActive && m_oUserList.AnyActive();
    }

    public boolean OkToPost()
    {
        // Location state is brought up to date before deciding whether to post.
        StartStopLocation();
        // Posting needs usable power and either an active sent ticket or an active session
        // watching users.
        return ( m_fBatteryGood || m_fBatteryForce) && ( m_oSentTickets.AnyActive() || IsWatching() );
    }
    
    public boolean ShouldStartLocationManager()
    {
        // Looser than OkToPost: m_fActive alone is enough here, whereas IsWatching also needs an
        // active user.
        return ( m_fBatteryGood || m_fBatteryForce ) && ( m_fActive || m_oSentTickets.AnyActive() );
    }
    
    public void StartStopLocation()
    {
        // Before SignIn the location manager is left untouched.
        if( m_fSigninCalled )
        {
            if( ShouldStartLocationManager() )
                m_oLocManager.Start();
            else
                m_oLocManager.Stop( false /* fCloseTrails */ );                
        }
    }

    public boolean IsMainThread()
    {
        return Platform.GetThreadId() == m_lThreadUI;
    }

    /**
     * Only creates the objects; SignIn starts them, so Start must run before SignIn.
     */
    protected void Start()
    {
        m_oJobQueue             = new JobQueue();
        m_oServerPost           = new ServerPost();
        m_oLocManager           = new LocManager();
        m_oUserList             = new UserList();
        m_oSentTickets          = new SentTicketList();
        m_oFavoriteList         = new FavoriteList();
        m_oPlaceList            = new PlaceList();
        m_oMessageList          = new MessageList();
    }

    protected void Stop()
    {
        // Only releases the references; stopping them is SignOut's job, so SignOut should come
        // first.
        m_oLocManager           = null;
        m_oServerPost           = null;
        m_oJobQueue             = null;
        m_oUserList             = null;
        m_oSentTickets          = null;
        m_oFavoriteList         = null;
        m_oPlaceList            = null;
        m_oMessageList          = null;
    }

    
    //
    // Update notification methods
    //

    public void AddBrirotoListener( BrirotoListener oBrirotoListener )
    {
        // DoUpdate(0) adds no flags but flushes any that were waiting for a listener, to every
        // registered listener.
        m_listListeners.addElement( oBrirotoListener );
        DoUpdate( 0 );
        return;
    }

    public void RemoveBrirotoListener( BrirotoListener oBrirotoListener )
    {
        // Vector.removeElement removes only the first matching entry.
        m_listListeners.removeElement( oBrirotoListener );
        return;
    }

    public boolean IsSignedIn()
    {
        // Reports not signed in before Start or after Stop, when the list is null.
        return ( m_oUserList == null ) ? false : m_oUserList.IsSignedIn();
    }

    public void SignIn()
    {
        try
        {
            // Repeat calls while signed in are ignored.
            if( false == m_fSigninCalled )
            {
                // The flag is set before the services start, so an exception part way still counts
                // as signed in and SignOut will try to stop everything.
                m_fSigninCalled = true;
                Platform.instance().ScanSmsInbox();
                m_oLocManager.Start();
                m_oJobQueue.Start( 2 );
                m_oServerPost.Start();
                m_oUserList.Start();
                m_oSentTickets.Start();
                m_oFavoriteList.Start();
                m_oPlaceList.Start();
                m_oMessageList.Start();
            }
        }
        catch ( Exception e )
        {
            // Failures are logged and swallowed, so callers get no error signal.
            Helpers.Log( e );
        }        
    }
    
    public void SignOut()
    {
        try
        {
            if( m_fSigninCalled )
            {
                m_fSigninCalled = false;
                // true closes open trails on sign-out, unlike the false passed from
                // StartStopLocation.
                m_oLocManager.Stop( true  /* fCloseTrails */ );
                m_oServerPost.Stop();
                m_oJobQueue.Stop( false /* fTerminate */ );
                m_oUserList.Stop();
                m_oSentTickets.Stop();
                m_oFavoriteList.Stop();
                m_oPlaceList.Stop();
                m_oMessageList.Stop();
                // The next session must receive a fresh initial packet.
                m_fInitalPacketReceived = false;
            }
        }
        catch ( Exception e )
        {
            Helpers.Log( e );
        }
    }
    
    /**
     * Must run on the main thread; calls from other threads are reposted there. Flags accumulate
     * and are only cleared once delivered to at least one listener. With no listeners they wait
     * for the next AddBrirotoListener.
     */
    public void DoUpdate( int nUpdateFlags )
    {
        // Flags from other threads are carried by DoUpdateOnMainThread and merged on the UI
        // thread, so m_nUpdateFlags is only touched there.
        if( false == Platform.instance().IsMainThread() )
        {
            Helpers.Log( "DoUpdateOnMainThread(" + nUpdateFlags + "): " + Platform.GetThreadId() + " != " + m_lThreadUI );
            Platform.instance().PostToMainThread( new DoUpdateOnMainThread( nUpdateFlags ) );
        }
        else
        {
            // OR-ing means a flag raised several times before delivery reaches listeners once.
            m_nUpdateFlags |= nUpdateFlags;
            Helpers.LogUpdateFlags( "Platform", m_nUpdateFlags );

            if( false == m_fInDoUpdate )
            {
                m_fInDoUpdate = true;

                // Once the initial packet has arrived, stop detecting signin errors and clear any pending one.
                if( ( m_nUpdateFlags & UPDATE_INITIAL_PACKET_RECEIVED ) != 0 )
                {
                    m_fDetectSigninErrors = false;
                    m_strSignInError = null;
                }

                // If this is an error state, calculate the current signin error.
                if( m_fDetectSigninErrors && ( ( m_nUpdateFlags & ( UPDATE_GET_SESSION_FAILED | UPDATE_PHONE_SESSION_FAILED | UPDATE_CREATE_ACCOUNT_FAILED ) ) != 0 ) )
                {
                    // Reads m_nUpdateFlags, so it must run before the dispatch loop clears them.
                    BuildSigninError();
                    m_fDetectSigninErrors = false;
                }

                // Trim the history of all active trails before notifying clients of updates.
                Platform.instance().m_oUserList.TrimTrails();

                // Let interested listeners know.
                while( ( 0 != m_nUpdateFlags ) && ( m_listListeners.size() > 0 ) )
                {
                    // Sort the tickets and users so we can present them to people
                    // in a logical way.
                    m_oSentTickets.Sort();
                    m_oUserList.Sort();
                    // Snapshot then clear: flags raised by listeners during this pass land in
                    // m_nUpdateFlags and trigger another pass. The loop ends when no flags remain
                    // or no listener exists, leaving flags pending in the latter case.
                    int nFlagsToSend = m_nUpdateFlags;
                    m_nUpdateFlags = 0;
                    // Send out the update to interested parties.
                    for( Enumeration iter = m_listListeners.elements(); iter.hasMoreElements(); )
                    {
                        BrirotoListener oBrirotoListener = ( BrirotoListener )iter.nextElement();
                        try
                        {                    
                            // Each listener is isolated, so one throwing does not stop the rest
                            // from being notified.
                            oBrirotoListener.DoUpdate( nFlagsToSend );
                        }
                        catch ( Exception e )
                        {
                            Helpers.Log( e );
                        }
                    }
                }
                
                m_fInDoUpdate = false;
            }
        }
    }

    public void BuildSigninError()
    {
        // Keeps the server poster's last result code alongside the message.
        m_nSignInError = m_oServerPost.m_nLastPostResult;
        // Priority is account creation, then session; any other failure flag, such as phone
        // session, gets the generic text.
        if( ( m_nUpdateFlags & UPDATE_CREATE_ACCOUNT_FAILED ) != 0 )
            m_strSignInError = "There was a problem while creating a Briroto account for your phone.";
        else if( ( m_nUpdateFlags & UPDATE_GET_SESSION_FAILED ) != 0 )
            m_strSignInError = "There was a problem while establishing a connection to the Briroto server.";
        else
            m_strSignInError = "There was a problem while communicating to the Briroto server.";
    }

    //
    // Search
    //
    
    public boolean StartSearch( String strSearch, LocPoint oLocPoint, SearchResultsListener oSearchResultsListener )
    {
        // Always returns true; results reach the caller through oSearchResultsListener when the
        // queued job runs.
        m_oJobQueue.AddJob( new SearchJob( strSearch, oLocPoint, oSearchResultsListener ) );
        return true;
    }
    
    //
    // Twitter
    //
    
    public boolean WillMessageGetTruncated( Recipient oRecipient, String strMessage )
    {
        // Single-element array used as an out parameter for the formatters.
        boolean afTruncated[] = new boolean[ 1 ]; 

        if( 3 == oRecipient.m_eRecipientType ) // SMS
        {
            if( oRecipient.m_fIsTwitterNumber )
            {                
                // A 28-character PAD prefix stands for the longest link, so the answer holds
                // whatever URL is later assigned.
                FormatForTwitterSms( PAD.substring( 0, MAX_TWITTER_URL_LENGTH ), strMessage, afTruncated );
            }
            else if( oRecipient.m_fIsFacebookNumber )
            {
                FormatForFacebookSms( PAD.substring( 0, MAX_TWITTER_URL_LENGTH ), strMessage, afTruncated );
            }
            else
            {
                User oUserSelf = m_oUserList.GetSelf();
                // The real display name is used when set, otherwise a name of the maximum 15
                // characters, so the check errs toward predicting truncation.
                FormatForSms( ( null != oUserSelf && false == Helpers.IsEmpty( oUserSelf.m_strDisplayName ) ) ? oUserSelf.m_strDisplayName : PAD.substring( 0, MAX_NICKNAME_LENGTH ), PAD.substring( 0, MAX_SMS_URL_LENGTH ), strMessage, afTruncated );
            }
        }
        else if( 4 == oRecipient.m_eRecipientType ) // Twitter
        {
            FormatForTwitterApi( PAD.substring( 0, MAX_TWITTER_URL_LENGTH ), strMessage, afTruncated );
        }

        // Types other than 3 and 4, including Facebook (5), always report false.
        return afTruncated[ 0 ];        
    }
    
    public TwitterJobs.SignInJob StartTwitterSignIn( String strUsername, String strPassword, TwitterJobs.SignInCallback oSignInCallback )
    {
        // The job is returned so the caller can keep a handle on the queued sign-in.
        TwitterJobs.SignInJob oSignInJob = new TwitterJobs.SignInJob( strUsername, strPassword, oSignInCallback );
        m_oJobQueue.AddJob( oSignInJob );
        return oSignInJob;
    }
    
    //
    // Zendesk Feedback
    //
    
    public void SendFeedback( int nRating, String strCategory, String strComment, String strEmail )
    {
        m_oJobQueue.AddJob( new ZendeskJob( nRating, strCategory, strComment, strEmail ) );
    }

    
    /////////////////////////////////////////////////////////
    //
    // SMS INVITES
    //
    /////////////////////////////////////////////////////////
    
    public boolean SendInviteToRecipient( Ticket oTicket, Recipient oRecipient )
    {
        boolean fSent = false;
        
        // No URL means nothing to share, and the method returns false.
        if( Helpers.IsEmpty( oRecipient.m_strRecipientUrl ) )
        {
            Helpers.Log( "SendInviteToRecipient called with no URL" );
        }
        else
        {
            String strSms = null;
            boolean afTruncated[] = new boolean[ 1 ]; 
    
            if( 3 == oRecipient.m_eRecipientType ) // SMS
            {
                if( Helpers.IsEmpty( oRecipient.m_strTo ) )
                {
                    Helpers.Log( "SendInviteToRecipient called with no phone number" );
                    // An SMS recipient without a phone number is rejected before any formatting.
                    return false;
                }
                else
                {
                    if( oRecipient.m_fIsTwitterNumber )
                    {
                        strSms = FormatForTwitterSms( oRecipient.m_strRecipientUrl, oTicket.m_strMessage, afTruncated );
                    }
                    else if( oRecipient.m_fIsFacebookNumber )
                    {
                        strSms = FormatForFacebookSms( oRecipient.m_strRecipientUrl, oTicket.m_strMessage, afTruncated );
                    }
                    else
                    {
                        User oUserSelf = m_oUserList.GetSelf();
                        // A null display name makes FormatForSms omit the "<name> says: " prefix.
                        strSms = FormatForSms( ( null == oUserSelf ) ? null : oUserSelf.m_strDisplayName, oRecipient.m_strRecipientUrl, oTicket.m_strMessage, afTruncated );
                    }
                }
            }
            else if( 4 == oRecipient.m_eRecipientType ) // Twitter
            {
                strSms = FormatForTwitterApi( oRecipient.m_strRecipientUrl, oTicket.m_strMessage, afTruncated );
            }
            else if( 5 == oRecipient.m_eRecipientType ) // Facebook
            {
                strSms = FormatForFacebookApi( oRecipient.m_strRecipientUrl, oTicket.m_strMessage, afTruncated );
            }
            // strSms stays null only for recipient types other than 3, 4 and 5, and those return
            // false.
            if( null == strSms )
            {
            }
            else
            {
                if( 3 == oRecipient.m_eRecipientType )
                {
                    m_oJobQueue.AddJob( new SendSmsJob( oRecipient, strSms ) );
                }
                else if( 4 == oRecipient.m_eRecipientType )
                {
                    m_oJobQueue.AddJob( new TwitterJobs.PostJob( oRecipient, strSms ) );                    
                }
                else if( 5 == oRecipient.m_eRecipientType )
                {
                    m_oJobQueue.AddJob( new FacebookJobs.PostJob( oTicket, oRecipient, strSms ) );
                }
                // true only means a job was queued, not that delivery succeeded.
                fSent = true;
            }
        }
        
        return fSent;
    }
    
    /**
     * Builds an SMS invite of "<name> says: <message> Click for a Briroto of my location:
     * <url><tagline>". The budget starts at 160 and shrinks one character per pass until the text
     * is at most 70 characters or Platform.IsUTF7 accepts it. If no budget works, the result is
     * name and link without the message.
     */
    public String FormatForSms( String strDisplayName, String strUrl, String strMessage, boolean[] afTruncated )
    {
        afTruncated[ 0 ] = false;
        
        // Names are cut to 15 characters before the prefix is built.
        if( null != strDisplayName && strDisplayName.length() > MAX_NICKNAME_LENGTH )
            strDisplayName = strDisplayName.substring( 0, MAX_NICKNAME_LENGTH );

        String[] ms_astrTaglines     =  // Lengths: 26, 9, 0
        {
            "\n\nBriroto-Share your where", 
            "\n\nBriroto", 
            ""
        };
        
        int nMaxLength = MAX_SMS_UTF7_LENGTH;
        int nMaxPossibleLength = MAX_SMS_UTF16_LENGTH;
        
        String strCleanMessage = CleanMessage( strMessage );
        int nCleanLen = strCleanMessage.length();
        // Example: "Ann" gives "Ann says: " (10 chars). The core text is 36 chars plus the URL, so
        // a 20-char URL makes nUserAndCoreLen 66.
        String strUser = ( Helpers.IsEmpty( strDisplayName ) ? "" : ( strDisplayName + " says: " ) );
        String strCore = "Click for a Briroto of my location: " + strUrl;
        int nUserAndCoreLen = strUser.length() + strCore.length();

        for( ; nMaxLength > 0; nMaxLength-- )
        {
            String strResult = null;

            for( int nTagLine = 0; nTagLine < ms_astrTaglines.length; nTagLine++ )
            {
                // Taglines are tried longest first, so the first match is the richest one that
                // fits this budget. The extra 1 is the space after a non-empty message.
                if( nUserAndCoreLen + ( ( nCleanLen > 0 ) ? ( 1 + nCleanLen ) : 0 ) + 
                                          ms_astrTaglines[ nTagLine ].length() <= nMaxLength )
                {

                    afTruncated[ 0 ] = false;
                    // Example: a cleaned message of 30 with nUserAndCoreLen 66 needs 97, so at
                    // budget 160 the 26-char tagline fits (123). The 9-char tagline is first used
                    // at 106, and the bare text at 97.
                    strResult = strUser + strCleanMessage + ( ( nCleanLen > 0 ) ? " " : "" ) + strCore + ms_astrTaglines[ nTagLine ];
                    break;
                }
            }
            
            if( Helpers.IsEmpty( strResult ) )
            {
                // Nothing fit whole; truncation is only reported when there was a message to cut.
                afTruncated[ 0 ] = ( nCleanLen > 0 );
                // Stops when fewer than 6 message characters would remain after the "... " marker.
                if( nCleanLen <= 0 || nUserAndCoreLen + 10 > nMaxLength )
                    break;
                // The cut keeps the total at exactly the budget. At budget 96 with nUserAndCoreLen
                // 66: substring length 26, and 10 + 26 + 4 + 56 = 96. The full message did not
                // fit, so nCleanLen exceeds the substring length and the index is in range.
                strResult = strUser + strCleanMessage.substring( 0, nMaxLength - ( nUserAndCoreLen + 4 ) ) + "... " + strCore;
            }
                        
            // If neither test passes, the loop shrinks the budget by one and rebuilds.
            if( strResult.length() <= nMaxPossibleLength || Platform.IsUTF7( strResult ) )
                return strResult;
        }

        return strUser + strCore;
    }

    public String FormatForTwitterSms( String strUrl, String strMessage, boolean[] afTruncated )
    {
        afTruncated[ 0 ] = false;
        
        strUrl = Platform.StringReplaceFirst( strUrl, "http://www.", "http://" );
    
        String strCleanMessage = CleanMessage( strMessage );
        int nCleanLen = strCleanMessage.length();
        // An empty message yields the URL alone, with afTruncated false.
        if( nCleanLen <= 0 )
            return strUrl;
        
        int nUrlLen = strUrl.length();
        
        int nMaxLength = MAX_TWITTER_SMS_LENGTH;
        int nMaxPossibleLength = MAX_SMS_UTF16_LENGTH;
        
        for( ; nMaxLength > 0; nMaxLength-- )
        {
            String strResult;
            
            // Whole message fits: URL, space, message.
            if( nUrlLen + 1 + nCleanLen <= nMaxLength )
            {
                afTruncated[ 0 ] = false;
                strResult = strUrl + ' ' + strCleanMessage;
            }
            else
            {
                // Leaves no room for even one character plus "..." and the space, so only the URL
                // is sent.
                if( nMaxLength <= nUrlLen + 4 )
                {
                    afTruncated[ 0 ] = true;
                    return strUrl;
                }
                
                afTruncated[ 0 ] = true;
                // Fills the budget exactly. URL 20, message 130, budget 140: 151 is too long, so
                // 116 characters are kept, giving 20 + 1 + 116 + 3 = 140.
                strResult = strUrl + ' ' + ( strCleanMessage.substring( 0, nMaxLength - ( nUrlLen + 4 ) ) ) + "...";
            }
            
            // On failure the budget is clamped to the full untruncated length, and the loop's
            // decrement then forces truncation. Example: URL 20, message 60 gives 81 and fails, so
            // the next pass uses 80 and keeps 56 message characters.
            if( strResult.length() <= nMaxPossibleLength || Platform.IsUTF7( strResult ) )
                return strResult;
            
            // String too long: continue from the full untruncated length at most.
            if( nMaxLength > nCleanLen + 1 + nUrlLen )
                nMaxLength = nCleanLen + 1 + nUrlLen;
            
        }

        return strUrl;
    }

    public String FormatForTwitterApi( String strUrl, String strMessage, boolean[] afTruncated )
    {
        afTruncated[ 0 ] = false;
        
        strUrl = Platform.StringReplaceFirst( strUrl, "http://www.", "http://" );
    
        String strCleanMessage = CleanMessage( strMessage );
        int nCleanLen = strCleanMessage.length();
        if( nCleanLen <= 0 )
            return strUrl;
        
        int nUrlLen = strUrl.length();
    
        if( nUrlLen + 1 + nCleanLen <= MAX_TWITTER_API_LENGTH )
        {
            afTruncated[ 0 ] = false;
            strUrl = strUrl + ' ' + strCleanMessage;
        }
        else
        {
            // When the URL leaves no room for one character plus "...", the URL is returned alone.
            if( MAX_TWITTER_API_LENGTH > nUrlLen + 4 )
            {
                afTruncated[ 0 ] = true;
                // URL 20, message 200: keeps 116 characters, so 20 + 1 + 116 + 3 = 140.
                strUrl = strUrl + ' ' + ( strCleanMessage.substring( 0, MAX_TWITTER_API_LENGTH - ( nUrlLen + 4 ) ) ) + "...";
            }
        }
            
        return strUrl;
    }

    public String FormatForFacebookSms( String strUrl, String strMessage, boolean[] afTruncated )
    {
        return FormatForTwitterSms( strUrl, strMessage, afTruncated );
    }

    public String FormatForFacebookApi( String strUrl, String strMessage, boolean[] afTruncated )
    {
        // Returns only the message. The URL is not embedded and afTruncated is left as the caller
        // set it.
        return Helpers.SafeStr( strMessage );
    }
    
    public String CleanMessage( String strMessage )
    {
        StringBuffer strbldCleanMessage = new StringBuffer();
        int nSrc, nDst, nSrcLen;
        char cSrc, cLastChar;
        boolean fInsertSpace;
        
        // Null or empty input returns an empty string.
        nSrcLen = ( null == strMessage ) ? 0 : strMessage.length();
        nDst = 0;
        
        if( !Helpers.IsEmpty( strMessage ) )
        {
            nSrc = 0;
            fInsertSpace = false;
            cLastChar = '\0';
            
            // Skip leading whitespace.
            for( ; nSrc < nSrcLen && Helpers.IsWhitespace( strMessage.charAt( nSrc ) ); nSrc++ ) {}
            
            // Copying stops once 160 or more characters have been written. A space plus a
            // character appended at 159 can end one past that.
            for( ; nSrc < nSrcLen && nDst < MAX_SMS_UTF7_LENGTH; nSrc++ )
            {
                cSrc = strMessage.charAt( nSrc );
                if( Helpers.IsWhitespace( cSrc ) )
                {
                    // Whitespace is only remembered, so trailing whitespace is never emitted and
                    // runs collapse to one space before the next visible character.
                    fInsertSpace = true;
                }
                else
                {
                    // Collapse a run of whitespace into a single space.
                    if( fInsertSpace )
                    {
                        strbldCleanMessage.append( ' ' );
                        nDst++;
                        fInsertSpace = false;
                    }
                    
                    // Got a valid character. Add and continue to next character.
                    strbldCleanMessage.append( cSrc );
                    nDst++;
                    cLastChar = cSrc;
                }
            }

            // A period is added only when all input was consumed and it lacks closing punctuation.
            // For example, "  hi   there " becomes "hi there.", while a message cut at the cap
            // gets none.
            if( nDst > 0 && nSrc >= nSrcLen && '.' != cLastChar && '?' != cLastChar && '!' != cLastChar )
            {
                strbldCleanMessage.append( '.' );
                nDst++;
            }
        }
        
        return strbldCleanMessage.toString();
    }

    /**
     * Carries flags from a background thread; Run calls DoUpdate again on the UI thread, where
     * they are merged.
     */
    class DoUpdateOnMainThread extends GRunnable
    {
        private int m_nUpdateFlag = 0;

        public DoUpdateOnMainThread( int nUpdateFlags )
        {
            m_nUpdateFlag = nUpdateFlags;
        }

        public void Run()
        {
            DoUpdate( m_nUpdateFlag );
        }
    }
    
    /**
     * Receives each UILog line on the UI thread; set through m_listenerUILog.
     */
    public interface UILogListener
    {
        public void UILogUpdated( String strLog );
    }
}
