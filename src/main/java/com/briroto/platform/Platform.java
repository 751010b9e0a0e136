/*
 * Gives the shared PlatformBase logic its Android services: logging, an OS-version and user-agent
 * string, locale defaults, URL and OAuth percent-encoding, HMAC-SHA1 signing, SMS sending and
 * inbox scanning, posting work to the main thread through a Handler, and toast and sound
 * notifications. The constructor stores the instance and the Context in static fields so that
 * static helpers and inner classes can reach them. It then registers the SMS-status and battery
 * receivers, calls Start, and queues jobs that migrate older Twitter and Facebook credentials.
 * Battery broadcasts update the battery percentage and the good/low mode, which drive
 * StartStopLocation, DoUpdate and the low-battery notification. Destroy must be the last call,
 * because it clears the Context and instance that the other methods dereference.
 */
package com.briroto.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.FacebookJobs;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.PlatformBase;
import com.briroto.platform.common.TwitterJobs;
import com.briroto.platform.common.UrlParser;

import java.net.URLEncoder;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only one live instance is reachable, through ms_oThis. m_oContext is static and public, so the
 * inner receivers and GToast read it directly, and it must stay set for as long as they are used.
 */
public class Platform extends PlatformBase
{
    /**
     * Tag passed to android.util.Log by both Log overloads.
     */
    public final static String TAG = "Briroto";

    public final static String BRIROTO_VERSION                  = "1.23";
    /**
     * Appears as the rv: field of the browser agent string.
     */
    public final static int    BRIROTO_BUILD                    = 104;
    public final static String SUPPORT_TAG                      = "md_android";

    public final static boolean BETA                            = false;
    public final static boolean BUILD_GETJAR                    = false;
    /**
     * When true, the bt: field of the agent string reads "samsung" instead of BUILD_TYPE.
     */
    public final static boolean BUILD_SAMSUNG                   = false;
    public final static boolean BUILD_VCAST                     = false;
    public final static String  BUILD_TYPE                      = "Android";
    /**
     * Appears as bn: in the agent string, and is compared with the configured original build name
     * to decide whether obn: is added.
     */
    public final static String  BUILD_NAME                      = "as";
    public final static String  BUILD_DATE                      = "11/05/2010";

    /**
     * Set by the constructor and cleared by Destroy. finalize clears it only if it still refers to
     * the dying object, so instance() returns null before construction and after Destroy.
     */
    protected static Platform   ms_oThis  = null;
    public static Context m_oContext = null;
    /**
     * Sanitized OS release string, computed on first use by GetOsVer and reused afterwards.
     */
    private static String ms_strOsVer = null;

    //-------------------------------------------------
    // Class methods

    public Platform(Context oContext, boolean fActive)
    {
        super(fActive);

        // Instance field initializers such as the Handler run after super returns and before this
        // line. The no-argument Handler binds to the constructing thread's Looper, so Platform
        // must be built on the main thread for the PostToMainThread methods to reach it.
        ms_oThis = this;
        m_oContext = oContext;
        // The SMS status receiver registers itself in its constructor and stays registered until
        // Destroy.
        m_oSmsBroadcastReceiver = new SmsBroadcastReceiver(m_oContext);
        // BatteryBroadcastReceiver registers through the static m_oContext, so m_oContext has to
        // be assigned before this line.
        m_oBatteryBroadcastReceiver = new BatteryBroadcastReceiver();

        Start();

        // Check for old user auth info and upgrade to new style
        CheckForOldTwitterAuth();
        CheckForOldFacebookAuth();
    }

    @Override
    protected void finalize() throws Throwable
    {
        Helpers.Log("Platform::finalize");
        super.finalize();

        // The check keeps the collection of an older instance from wiping out a newer Platform
        // that replaced it in ms_oThis.
        if (ms_oThis == this)
        {
            ms_oThis = null;
        }
    }

    public void Destroy()
    {
        Helpers.Log("Platform::Destory");
        Stop();

        m_oSmsBroadcastReceiver.Stop(m_oContext);
        m_oSmsBroadcastReceiver = null;

        // Any later call that uses the Context, such as SendSms, GToast or GetCannedMessages,
        // would dereference null, so nothing may run on this object after Destroy.
        m_oContext = null;

        ms_oThis = null;
    }

    public void SignIn()
    {
        // The flag is captured before super.SignIn can change it, so the check below can tell
        // whether this is the first sign-in.
        final boolean m_fSigninCalledBefore = m_fSigninCalled;
        super.SignIn();

        // Creating the receiver registers it at once, and the null check stops a second instance
        // from being registered while one is live.
        if (!m_fSigninCalledBefore && m_oBatteryBroadcastReceiver == null)
        {
            // the battery broadcast receiver is registered with the signin
            m_oBatteryBroadcastReceiver = new BatteryBroadcastReceiver();
        }
    }

    public void SignOut()
    {
        // The inbox receiver is registered lazily by ScanSmsInbox. Nulling it here lets the next
        // scan register it again.
        if (m_oSmsReceiver != null)
        {
            m_oContext.unregisterReceiver(m_oSmsReceiver);
            m_oSmsReceiver = null;
        }

        // The battery receiver is dropped only after a sign-in, and the null lets a later SignIn
        // create a fresh one.
        if (m_fSigninCalled)
        {
            // the battery broadcast receiver is registered with the signin
            m_oBatteryBroadcastReceiver.Stop();
            m_oBatteryBroadcastReceiver = null;
        }

        // The base sign-out runs after both receivers are unregistered, so no SMS or battery
        // callbacks arrive during it.
        super.SignOut();
    }

    public static Platform instance()
    {
        return ms_oThis;
    }

    /**
     * Splits the text on newlines, skips empty lines and appends the thread id to each line. For
     * example, "a\n\nb" on thread 12 logs "a [t:12]" and "b [t:12]". Synchronization keeps the
     * lines of concurrent callers of these two methods from interleaving.
     */
    public static synchronized void Log(String strLog)
    {
        String[] astrLogLines = strLog.split("\n");
        for (String strLine : astrLogLines)
        {
            if (!Helpers.IsEmpty(strLine))
            {
                Log.i(TAG, String.format("%s [t:%d]", strLine, Thread.currentThread().getId()));
            }
        }
    }

    /**
     * Logs the throwable with its stack trace, followed by a separator line, so the trace stands
     * out in logcat.
     */
    public static synchronized void Log(Throwable e)
    {
        Log.e(TAG, "################################################################################", e);
        Log.e(TAG, "################################################################################");
    }

    public static long GetThreadId()
    {
        return Thread.currentThread().getId();
    }

    /**
     * Keeps only letters, digits, spaces and the characters . - _ ( ) |, then caches the result.
     * For example, a release of "2.3.4;x" becomes "2.3.4x", which keeps stray semicolons out of
     * the "; "-separated agent string.
     */
    public static String GetOsVer()
    {
        if (ms_strOsVer == null)
        {
            StringBuilder strbld = new StringBuilder(Build.VERSION.RELEASE.length());
            for (int i=0; i<Build.VERSION.RELEASE.length(); i++)
            {
                char c = Build.VERSION.RELEASE.charAt(i);

                if (
                    (c >= 'a' && c <= 'z') || (c >= 'A'  && c <= 'Z') || (c >= '0' && c <= '9') ||
                    ('.' == c) || ('-' == c) || ('_' == c) || ('(' == c) || (')' == c) || ('|' == c) || (' ' == c)
                )
                {
                    strbld.append(c);
                }
            }

            ms_strOsVer = strbld.toString();
        }

        return ms_strOsVer;
    }
    
    public static String GetDeviceInfo()
    {
        return "";
    }

    public static String GetDateTimeString()
    {
        // use the corrected time so the server treats the message time as valid
        long correctedTime = CorrectedTime.GetTime();
        // Returns the corrected time as a plain decimal string, with no formatting.
        return "" + correctedTime;
    }

    /**
     * Built once and cached in m_strAgent, so later changes to the locale or to the original build
     * name are not reflected. A typical body is "(Android/4.0.3; en-US; bt:Android; rv:104; p:0.3;
     * bn:as)".
     */
    public String GetBrowserAgent()
    {
        if (Helpers.IsEmpty(m_strAgent))
        {
            final String strBuildType = BUILD_SAMSUNG ? "samsung" : Platform.BUILD_TYPE;
            final Locale oLocale = Locale.getDefault();
            final String strLanguage = (oLocale == null) ? null: oLocale.getLanguage();
            final String strCountry = (oLocale == null) ? null : oLocale.getCountry();

            // A missing language or country becomes "??". For example, language "fr" with no
            // country gives "fr-??".
            final String strCode = (!Helpers.IsEmpty(strLanguage) ? strLanguage : "??") + "-" + (!Helpers.IsEmpty(strCountry) ? strCountry : "??");

            // The obn: field is added only when an original build name is configured and differs
            // from BUILD_NAME.
            m_strAgent = "Briroto/" + Platform.BRIROTO_VERSION +
                         " (" + Platform.BUILD_TYPE + "/" + Platform.GetOsVer() + "; " + strCode +
                         "; bt:" + strBuildType + "; rv:" + Platform.BRIROTO_BUILD +
                         "; p:" + "0.3" + "; bn:" + Platform.BUILD_NAME +
                         (Helpers.IsEmpty(m_oConfig.m_strOriginalBuildName) || m_oConfig.m_strOriginalBuildName.compareTo(Platform.BUILD_NAME) == 0 ? "" : "; obn:" + m_oConfig.m_strOriginalBuildName) + ")";

            Helpers.Log("Agent string: " + m_strAgent);
        }

        return m_strAgent;
    }

    public static String GetLanguageCode()
    {
        final Locale oLocale = Locale.getDefault();
        // Returns null when no default locale exists.
        final String strLang = (oLocale == null) ? null : oLocale.getLanguage();

        return strLang;
    }

    public static boolean GetDefaultMetric()
    {
        final Locale oLocale = Locale.getDefault();
        final String strCountry = (oLocale == null) ? null : oLocale.getCountry();

        // Metric is the default unless the country is empty, US, MM or LR. So "GB" gives true,
        // while "us" or an empty country gives false.
        return (!Helpers.IsEmpty(strCountry) && !strCountry.equalsIgnoreCase("US") && !strCountry.equalsIgnoreCase("MM") && !strCountry.equalsIgnoreCase("LR"));
    }

    public String[] GetCannedMessages()
    {
        // Needs m_oContext, so it is unusable after Destroy.
        return m_oContext.getResources().getStringArray(R.array.canned_messages);
    }

    /**
     * Uses form encoding, so a space becomes '+', and "a b&c" becomes "a+b%26c". If encoding
     * throws, the input is returned unchanged.
     */
    public static String UrlEncode(String str)
    {
        String strEncoded;

        try
        {
            strEncoded = URLEncoder.encode(str, "UTF-8");
        }
        catch(Exception e)
        {
            Helpers.Log(e);
            strEncoded = str;
        }

        return strEncoded;
    }

    /**
     * Percent-encodes everything except A-Z, a-z, 0-9 and - . _ ~, using uppercase hex over the
     * UTF-8 bytes. Unlike UrlEncode, a space becomes %20. Null or empty input yields "".
     */
    public static String OAuthEncode(String str)
    {
        if (!Helpers.IsEmpty(str))
        {
            final StringBuffer strbuf = new StringBuffer(str.length());
            
            for(int nChar = 0; nChar < str.length(); nChar++)
            {
                char cChar = str.charAt(nChar);
                
                if(((cChar >= 'A') && (cChar <= 'Z')) ||
                   ((cChar >= 'a') && (cChar <= 'z')) ||
                   ((cChar >= '0') && (cChar <= '9')) ||
                   (cChar == '-') || (cChar == '.') || (cChar == '_') || (cChar == '~'))
                {
                    strbuf.append(cChar);
                }
                else
                {
                    // A surrogate pair is read as one code point, and the counter skips its low
                    // half, so the pair is encoded once as a four-byte UTF-8 sequence.
                    final int nCodePoint = str.codePointAt(nChar);
                    nChar += Character.charCount(nCodePoint) - 1;
                    byte[] abBytes;
                    try
                    {
                        abBytes = new String(Character.toChars(nCodePoint)).getBytes("UTF-8");
                    }
                    catch (Exception e)
                    {
                        Helpers.Log(e);
                        abBytes = new byte[0];
                    }

                    // Each UTF-8 byte becomes its own escape. For example, 'é' is bytes C3 A9 and
                    // encodes as "%C3%A9".
                    for (byte bByte : abBytes)
                    {
                        strbuf.append('%');
                        
                        // Masking with 0xFF turns the signed byte into 0 to 255. A single hex
                        // digit is zero-padded, so byte 0x0A is written as "%0A".
                        String strChar = Integer.toString(bByte & 0xFF, 16).toUpperCase();
                        if(strChar.length() < 2)
                        {
                            strbuf.append('0');
                        }
                        
                        strbuf.append(strChar);
                    }
                }
            }
            
            return strbuf.toString();
        }
        return "";
    }

    /**
     * Both key and data are converted with getBytes() in the platform default charset, and the raw
     * MAC is Base64-encoded. Any exception is logged and the method returns null, so callers must
     * handle null.
     */
    public static String CalculateHMACSHA1(String strData, String strKey)
    {
        String strResult = null;

        try
        {
            final SecretKeySpec oSecretKeySpec = new SecretKeySpec(strKey.getBytes(), "HmacSHA1");
            final Mac oMac = Mac.getInstance("HmacSHA1");

            oMac.init(oSecretKeySpec);

            final byte[] abHMAC = oMac.doFinal(strData.getBytes());

            strResult = Helpers.Base64Encode(abHMAC);
        }
        catch(Exception e)
        {
            Log(e);
        }

        return strResult;
    }

    public static boolean IsUTF7(String str)
    {
        boolean fUtf7 = false;
        try
        {
            // Returns true only when the UTF-7 encoding takes exactly one byte per char. If the
            // charset is unavailable, the exception is caught and the result stays false.
            fUtf7 = str.getBytes("UTF-7").length == str.length();
        }
        catch(Exception e)
        {
            Helpers.Log(e);
        }

        return fUtf7;
    }

    public static boolean DoesSupportSmsSending()
    {
        // Reads the service's static instance, so the service must already exist when this is
        // called.
        return !BrirotoService.ms_oThis.IsEmulator();
    }

    public boolean SendSms(String strNumber, String strMessage)
    {
        try
        {
            // Both intents carry the number as an extra, so SmsBroadcastReceiver can log which
            // recipient a sent or delivered report belongs to.
            final Intent oIntentSent = (new Intent(SmsBroadcastReceiver.SMS_SENT)).putExtra(SmsBroadcastReceiver.EXTRA_NUMBER, strNumber);
            final Intent oIntentDelivered = (new Intent(SmsBroadcastReceiver.SMS_DELIVERED)).putExtra(SmsBroadcastReceiver.EXTRA_NUMBER, strNumber);

            PendingIntent oPendingIntentSent = PendingIntent.getBroadcast(m_oContext, 0, oIntentSent, 0);
            PendingIntent oPendingIntentDelivered = PendingIntent.getBroadcast(m_oContext, 0, oIntentDelivered, 0);

            Helpers.Log("Sending[" + oIntentSent.hashCode() +"] " + strNumber);
            // A null service-center address uses the default. Returning true means SmsManager
            // accepted the message, not that it was sent. Any exception is logged and gives false.
            SmsManager.getDefault().sendTextMessage(strNumber, null, strMessage, oPendingIntentSent, oPendingIntentDelivered);
            return true;
        }
        catch(Exception e)
        {
            Helpers.Log(e);
        }

        return false;
    }

    public boolean PostToMainThread(GRunnable oRunnable)
    {
        // Returns the Handler's post result, which is false if the runnable could not be queued.
        return m_oHandler.post(oRunnable);
    }

    public boolean PostToMainThreadIfNeeded(GRunnable oRunnable)
    {
        // if we're on the main thread already, just call directly. otherwise, post.
        if (IsMainThread())
        {
            // Runs synchronously here, so the work is done before this method returns, unlike the
            // posted path.
            oRunnable.Run();
            return true;
        }
        else
        {
            return PostToMainThread(oRunnable);
        }
    }

    public boolean PostToMainThreadDelayed(GRunnable oRunnable, long lDelayMs)
    {
        // The delay is in milliseconds. GToast uses this to reschedule itself.
        return m_oHandler.postDelayed(oRunnable, lDelayMs);
    }

    public void CancelPost(GRunnable oRunnable)
    {
        // Removes only pending posts of this runnable, including a GToast repeat. A run already in
        // progress is not stopped.
        m_oHandler.removeCallbacks(oRunnable);
    }

    public static String[] ParseMpt(String strMpt)
    {
        // Strips every parenthesis and splits on commas. For example, "(1.5,2.5)" gives
        // ["1.5","2.5"]. Parts are not trimmed, so "(1, 2)" gives " 2".
        strMpt = strMpt.replace("(","");
        strMpt = strMpt.replace(")", "");

        return strMpt.split(",");
    }

    public static String StringReplaceFirst(String strSource, String strSearch, String strReplace)
    {
        // strSearch is a regular expression and strReplace treats $ and \ specially. So a search
        // for "." replaces the first character of any non-empty source.
        return strSource.replaceFirst(strSearch, strReplace);
    }

    public void CheckForOldTwitterAuth()
    {
        // Only when no new-style credentials exist but an old name and password are both stored,
        // this queues a sign-in job with them.
        if (!m_oConfig.HasTwitterCredentials())
        {
            if (!Helpers.IsEmpty(m_oConfig.m_strTwitterPassword) && !Helpers.IsEmpty(m_oConfig.m_strTwitterName))
            {
                m_oJobQueue.AddJob(new TwitterJobs.SignInJob(m_oConfig.m_strTwitterName, m_oConfig.m_strTwitterPassword, null));
            }
        }
    }

    public void CheckForOldFacebookAuth()
    {
        // Runs only when no token is stored but a name is. An old session key leads to an upgrade
        // job; without one, the Facebook credentials are cleared.
        if (Helpers.IsEmpty(m_oConfig.m_strFacebookToken))
        {
            if (!Helpers.IsEmpty(m_oConfig.m_strFacebookName))
            {
                final SharedPreferences oPrefs = m_oContext.getSharedPreferences("FBSessionPreferences", Context.MODE_PRIVATE);

                final String strSessionKey = oPrefs.getString("FBSessionKey", null);
                if (!Helpers.IsEmpty(strSessionKey))
                {
                    // upgrade the old session key to a new token
                    m_oJobQueue.AddJob(new FacebookJobs.UpgradeSessionJob(strSessionKey));
                }
                else
                {
                    m_oConfig.ClearFacebookCredentials();
                }

                // The old keys are removed in both branches, so a later start finds no session key
                // and queues no further upgrade jobs. commit writes synchronously.
                final SharedPreferences.Editor oEditor = oPrefs.edit();
                oEditor.remove("FBUserId");
                oEditor.remove("FBSessionKey");
                oEditor.remove("FBSessionSecret");
                oEditor.remove("FBSessionExpires");
                oEditor.commit();
            }
        }
    }

    public void ScanSmsInbox()
    {
        // Registers the incoming-SMS receiver once. SignOut unregisters it and nulls the field.
        if (m_oSmsReceiver == null)
        {
            try
            {
                m_oSmsReceiver = new SmsReceiver();
                m_oContext.registerReceiver(m_oSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
            catch (Exception e)
            {
                Helpers.Log(e);
            }
        }

        Cursor oCursor = null;
        GVector.Longs listTicketIds = new GVector.Longs();
        // lLatestTime stays 0 when no newer message is found or the query fails, and that 0 is
        // still passed to AddReceivedSmsTickets.
        long lLatestTime = 0;
        try
        {
            // Only return inbox messages posted after the last time scanned (on purpose - we don't scan ALL the 
            // messages in the inbox, we only look at the new ones)
            oCursor = m_oContext.getContentResolver().query(
                Uri.withAppendedPath(Uri.parse("content://sms"), "inbox"),
                new String[]{"date","body"}, "date > " + m_oConfig.m_lLastScannedSmsTime, null, null);

            // An empty result makes moveToFirst false, so nothing is collected. An exception from
            // the query is caught below, leaving the ticket list empty.
            if (oCursor.moveToFirst())
            {
                do
                {
                    // Column indexes follow the projection order: 0 is date and 1 is body.
                    final long lTime = oCursor.getLong(0);
                    final String strBody = oCursor.getString(1);

                    // Tracks the newest message time across all rows, since the cursor has no sort
                    // order.
                    if (lTime > lLatestTime)
                    {
                        lLatestTime = lTime;
                    }

                    final UrlParser oUrlParser = new UrlParser();
                    oUrlParser.ParseUrls(strBody);

                    if (oUrlParser.m_listTicketIds != null)
                    {
                        // Ticket ids from every new message body are merged into one list, and the
                        // same id may appear more than once.
                        listTicketIds.addAll(oUrlParser.m_listTicketIds);
                    }
                }
                while (oCursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Helpers.Log(e);
        }
        finally
        {
            if (oCursor != null)
            {
                // Closed in finally so that a parse failure on one row does not leak the cursor.
                oCursor.close();
            }
        }

        // Called even when the list is empty, with whatever latest time was found.
        m_oServerPost.AddReceivedSmsTickets(listTicketIds, lLatestTime);
    }

    public void ShowLowBatteryNotification()
    {
        // Shows the toast for about 10 seconds, then plays the alert sound. Both depend on
        // m_oContext.
        new GToast(R.drawable.notification_low_battery, R.string.toast_low_battery, 10*1000);
        final int BATTERY_NOTIFY_SOUND = R.raw.low_battery;
        PlaySound(BATTERY_NOTIFY_SOUND);
    }

    public void ShowArrivalNotification()
    {
        // Arrival shows a 6-second toast with no sound.
        new GToast(R.drawable.notification_arrived, R.string.toast_arrival, 6*1000);
    }

    public void PlaySound(int nResource)
    {
        // The PlaySound object is only referenced by its player's completion listener, and it
        // releases the player when playback ends.
        new PlaySound(nResource);
    }

    //-------------------------------------------------
    // Battery broadcast receiver

    private class BatteryBroadcastReceiver extends BroadcastReceiver
    {
        public BatteryBroadcastReceiver()
        {
            // The same instance is registered for two filters, so the single unregisterReceiver in
            // Stop removes both. ACTION_BATTERY_CHANGED is sticky, so the current state is
            // delivered right after registration.
            m_oContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            m_oContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_LOW));
        }

        private void Stop()
        {
            m_oContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String strAction = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(strAction))
            {
                // determine if we're plugged into the charger
                final int  nPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // calculate the battery level
                final int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent. For example, level 45 with scale 200 gives 22. The scale
                // defaults to 100 when the extra is missing.
                m_nBatteryPercent = (nLevel * 100) / nScale;
                m_fExternalPower = (nPlugged > 0);

                Helpers.Log("Battery CHANGED - level:" + nLevel + ", scale:" + nScale + ", percent:" + m_nBatteryPercent + ", plugged:" + nPlugged);

                // Watch for low battery, if low battery update/notify
                boolean fBelowLowThreshold = m_nBatteryPercent <= 25;
                // This gives hysteresis: the mode turns low at 25% or below while unplugged, and
                // turns good again only at 30% or above or on external power. Between 26% and 29%,
                // the previous mode is kept, so 27% stays low after being low and stays good after
                // being good.
                boolean fAboveHighThreshold = m_nBatteryPercent >= 30;
                boolean fNewBatteryGoodMode = m_fBatteryGood;
                if (fBelowLowThreshold && !m_fExternalPower)
                    fNewBatteryGoodMode = false;
                if (fAboveHighThreshold || m_fExternalPower)
                    fNewBatteryGoodMode = true;
                // Everything below runs only on a change of mode, not on every battery broadcast.
                if (fNewBatteryGoodMode != m_fBatteryGood)
                {
                    m_fBatteryGood = fNewBatteryGoodMode;
                    if (m_fBatteryGood)
                    {
                        // force an update to the server now to indicate battery good
                        m_fBatteryForce = false;
                        // On recovery, the force flag is cleared and the server post is sent
                        // immediately rather than waiting.
                        m_oServerPost.PostNow();
                    }
                    // start and stop gps as necessary
                    StartStopLocation();
                    DoUpdate(16384);
                    // show low battery notification here if we are in low battery and we're not in the background
                    if (!m_fBatteryGood && m_listListeners.size() <= 0)
                        ShowLowBatteryNotification();
                }
            }
            else if(Intent.ACTION_BATTERY_LOW.equals(strAction))
            {
                Helpers.Log("Battery LOW");
            }
        }
    }

    //-------------------------------------------------
    // SMS broadcast receiver

    private static class SmsBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * These action names are used both to build the pending intents in SendSms and to filter
         * the broadcasts here.
         */
        private static final String SMS_SENT = "Briroto_SMS_SENT";
        private static final String SMS_DELIVERED = "Briroto_SMS_DELIVERED";
        private static final String EXTRA_NUMBER = "ExtraNumber";

        private SmsBroadcastReceiver(Context oContext)
        {
            oContext.registerReceiver(this, new IntentFilter(SMS_SENT));
            oContext.registerReceiver(this, new IntentFilter(SMS_DELIVERED));
        }

        private void Stop(Context oContext)
        {
            oContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strResultCode;

            // Known result codes are mapped to their names, and any other code is logged as its
            // number. The name is computed but only the action and number are logged below.
            switch(getResultCode())
            {
                case Activity.RESULT_OK:
                    strResultCode = "RESULT_OK";
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    strResultCode = "RESULT_ERROR_GENERIC_FAILURE";
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    strResultCode = "RESULT_ERROR_NO_SERVICE";
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    strResultCode = "RESULT_ERROR_NULL_PDU";
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    strResultCode = "RESULT_ERROR_RADIO_OFF";
                    break;

                default:
                    strResultCode = "" + getResultCode();
                    break;
            }

            // Both branches only log the action, the intent hash and the recipient number taken
            // from the extra.
            if (intent.getAction().equals(SMS_SENT))
            {
                final String strNumber = (intent == null) ? "null intent" : Helpers.SafeStr(intent.getStringExtra(EXTRA_NUMBER));
                Helpers.Log(intent.getAction() + "[" + intent.hashCode() + "] " + strNumber);
            }
            else
            if (intent.getAction().equals(SMS_DELIVERED))
            {
                final String strNumber = (intent == null) ? "null intent" : Helpers.SafeStr(intent.getStringExtra(EXTRA_NUMBER));
                Helpers.Log(intent.getAction() + "[" + intent.hashCode() + "] " + strNumber);
            }
        }
    }

    //-------------------------------------------------
    // Toast UI

    public class GToast extends GRunnable
    {
        /**
         * Absolute wall-clock time at which repeated showing stops.
         */
        private long  m_lEndTime = 0;
        private Toast m_oToast = null;

        /**
         * Builds a custom-view toast and shows it immediately by calling Run on the calling
         * thread. A failure to inflate or build the toast is logged and nothing is shown.
         */
        public GToast(int nIcon, int nText, int nDurationMS)
        {
            try
            {
                m_lEndTime = System.currentTimeMillis() + nDurationMS;

                View oContent = LayoutInflater.from(m_oContext).inflate(R.layout.toast, null, false);

                ImageView icon = (ImageView)oContent.findViewById(R.id.icon);
                icon.setImageResource(nIcon);

                TextView text = (TextView)oContent.findViewById(R.id.text);
                text.setText(nText);

                m_oToast = new Toast(m_oContext);
                m_oToast.setDuration(Toast.LENGTH_LONG);
                m_oToast.setView(oContent);

                Run();
            }
            catch (Exception e)
            {
                Helpers.Log(e);
            }
        }

        @Override
        public void Run()
        {
            try
            {
                // The toast is re-shown about every second until 3000 ms or less remain, and the
                // last show covers the rest. For example, with 10000 ms it reposts after min(1000,
                // 7000) = 1000 ms, and stops once about 3000 ms are left.
                long lRemaining = m_lEndTime - System.currentTimeMillis();
                final long lToastDuration = 3000;

                if (m_oToast != null)
                {
                    m_oToast.show();
                }
                else
                {
                    // If the toast was never built, the remaining time is forced to 0, which ends
                    // the chain instead of rescheduling.
                    lRemaining = 0;
                }

                if (lRemaining > lToastDuration)
                {
                    final long lRepeatAfter = Math.min(1000, lRemaining - lToastDuration);
                    PostToMainThreadDelayed(this, lRepeatAfter);
                }
                else
                {
                    // Dropping the toast ends the repeat chain, and the last shown toast fades on
                    // its own.
                    m_oToast = null;
                }
            }
            catch (Exception e)
            {
                Helpers.Log(e);
            }
        }
    }

    //-------------------------------------------------
    // Play_Sound UI

    private class PlaySound implements MediaPlayer.OnCompletionListener
    {
        private MediaPlayer m_oMediaPlayer = null;

        public PlaySound(int nResource)
        {
            // create returns null if the resource cannot be prepared, and then no sound plays and
            // there is nothing to release.
            m_oMediaPlayer = MediaPlayer.create(m_oContext, nResource);
            if(m_oMediaPlayer != null)
            {
                m_oMediaPlayer.setOnCompletionListener(this);
                m_oMediaPlayer.start();
            }
        }

        public void onCompletion(MediaPlayer mp)
        {
            if(m_oMediaPlayer != null)
            {
                // The player is released as soon as playback finishes, and the null guards against
                // a second completion callback.
                m_oMediaPlayer.release();
                m_oMediaPlayer = null;
            }
        }
    }

    //-------------------------------------------------
    // Members

    private Handler            m_oHandler = new Handler();
    private SmsReceiver        m_oSmsReceiver = null;
    private SmsBroadcastReceiver    m_oSmsBroadcastReceiver = null;
    private BatteryBroadcastReceiver m_oBatteryBroadcastReceiver = null;
}
