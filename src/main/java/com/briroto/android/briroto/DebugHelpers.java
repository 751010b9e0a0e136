/*
 * Debug-only helpers: turning short typed codes into actions, seeding and clearing sample
 * favorites, logging connectivity, telephony and history state, and walking views and
 * content-provider rows into the log. A code string goes through getDebugCommand and then
 * performDebugAction, which either flips a mode or edits favorites and may return a screen class
 * for the caller to open. Start and Stop own two static monitors whose constructors subscribe at
 * once, so creating one is what starts logging and Stop is what ends it. ObjectEventLogger is a
 * single static listener that attaches itself to every event source it can reach and then to new
 * sources named in later events.
 */
package com.briroto.android.briroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.platform.EventsFormatter;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

abstract public class DebugHelpers
{
    public enum DebugCommand
    {
        Unknown,
        DebugMode,
        DevMode,
        Language,
        AddDemoFavs,
        RemoveDemoFavs,
    }

    /**
     * Matches case-insensitively against a fixed set of codes; null, empty or unmatched input
     * yields Unknown, so callers can always switch on the result. Example: "DEV" is lowered to
     * "dev" and returns DevMode.
     */
    public static DebugCommand getDebugCommand(String strCode)
    {
        if (!Helpers.isEmpty(strCode))
        {
            // Lowering here is what lets mixed-case input match the lowercase literals below.
            strCode = strCode.toLowerCase();
            if (strCode.equals("susagep"))
            {
                return DebugCommand.DebugMode;
            }
            else if (strCode.equals("dev") || strCode.equals("developer"))
            {
                return DebugCommand.DevMode;
            }
            else if (strCode.equals("lang"))
            {
                return DebugCommand.Language;
            }
            else if (strCode.equals("adddemofavs"))
            {
                return DebugCommand.AddDemoFavs;
            }
            else if (strCode.equals("removedemofavs"))
            {
                return DebugCommand.RemoveDemoFavs;
            }
        }
        return DebugCommand.Unknown;
    }
    
    
    /**
     * Toggles flags through G.get() and returns the screen class to show only when a flag was just
     * turned on. Turning one off, the favorites commands and Unknown all return null, so null
     * means nothing to open.
     */
    public static Class<?> performDebugAction(DebugCommand oDebugCommand)
    {
        switch (oDebugCommand)
        {
            case DebugMode:
                // Example: debug mode is off, so bDebugMode is false, the flag is set to true and
                // FragmentDebug.class is returned; a second call turns it off and returns null.
                boolean bDebugMode = G.get().isDebugMode();
                G.get().setDebugMode(!bDebugMode);
                return (!bDebugMode) ? FragmentDebug.class : null;
                
            case DevMode:
                boolean bDevMode = G.get().isDevMode();
                G.get().setDevMode(!bDevMode);
                return (!bDevMode) ? FragmentDebug.class : null;
                
            case Language:
                // Mode flag 1 is flipped the same way; turning it on returns
                // FragmentSettings.class.
                boolean bAlwaysEnglish = G.get().getModeFlag(1);
                G.get().setModeFlag(1, !bAlwaysEnglish);
                return (!bAlwaysEnglish) ? FragmentSettings.class : null;
                
            case AddDemoFavs:
                addDemoFavs();
                return null;
                
            case RemoveDemoFavs:
                removeDemoFavs();
                return null;
                
            default:
            case Unknown:
                break;
        }
        
        return null;
    }
    
    /**
     * Each entry gives a duration in milliseconds, an index into the canned_messages array, an
     * unused value, a display name and the invite address that removeDemoFavs later matches on.
     * The durations are 5, 10 and 15 minutes.
     */
    private static final DemoFav[] DEMO_FAVS =
    {
           new DemoFav(300000, 7, 0,        
                       "Home", "demo1@sample.example"),
                       
           new DemoFav(600000, 6, 0,       
                       "Work", "demo2@sample.example"),
                       
           new DemoFav(900000, 28, 0,        
                       "Meeting", "demo4@sample.example"),
    };
    
    /**
     * Removing first keeps the call repeatable: running it twice still leaves one copy of each
     * entry instead of duplicates. Does nothing if there is no favorites manager.
     */
    private static void addDemoFavs()
    {
        // Need to keep it simple.  First start from a clean slate (i.e., remove demo favs if they exist).
        // Then add them fresh
        removeDemoFavs();
        
        GFavoritesManager oFavoritesManager = G.get().getBriroto().getFavoritesManager();
        if (oFavoritesManager != null)
        {
            String[] astrCannedMessages = G.get().getResources().getStringArray(R.array.canned_messages);
            // Walks the table from last to first, so the last entry is added before the first.
            for (int iFav = DEMO_FAVS.length - 1; iFav >= 0; --iFav)
            {
                DemoFav oDemoFav = DEMO_FAVS[iFav];
                TicketBuilder oTicketBuilder = new TicketBuilder();
                oTicketBuilder._durationMs = DemoFav.getDurationMs(oDemoFav);
                // The index is range-checked against the loaded array; an entry whose index falls
                // outside it gets no message rather than throwing.
                if ((DemoFav.getMessageId(oDemoFav) >= 0) && (DemoFav.getMessageId(oDemoFav) < astrCannedMessages.length))
                {
                    oTicketBuilder._message = astrCannedMessages[DemoFav.getMessageId(oDemoFav)];
                }
                // A single invite per favorite, carrying the entry's address; this address is the
                // only thing removeDemoFavs uses to recognize the favorite again.
                oTicketBuilder.add(new InviteBuilder(true, GInvite.TYPE_UNKNOWN, DemoFav.getAddress(oDemoFav), null));
                
                GTicket oTicket = oTicketBuilder.toTicket();

                // Overwrite the name with demo data
                if (!Helpers.isEmpty(DemoFav.getName(oDemoFav)))
                {
                    oTicket.setName(DemoFav.getName(oDemoFav));
                }

                // The ticket is handed to the manager only after its name is set, so the stored
                // favorite carries the entry name.
                oFavoritesManager.addFavorite(oTicket);
            }
        }
    }

    /**
     * A favorite is removed if any of its invites has an address equal, ignoring case, to any
     * entry in DEMO_FAVS; other favorites are left alone. Null favorites, null invite lists and
     * invites without an address are skipped.
     */
    private static void removeDemoFavs()
    {
        // Only remove the favorites that invite one of the demo addresses.
        GFavoritesManager oFavoritesManager = G.get().getBriroto().getFavoritesManager();
        if (oFavoritesManager != null)
        {
            GArray<GTicket> aoFavs = oFavoritesManager.getFavorites();
            // Goes from the end backwards, so if removing an entry shifts later ones down, the
            // indices still to visit are unaffected.
            for (int iFav = aoFavs.length() - 1; iFav >= 0; --iFav)
            {
                GTicket oFav = aoFavs.at(iFav);
                
                boolean bUserMatch = false;
                if (oFav != null)
                {
                    for (GInvite oInvite : Helpers.emptyIfNull(oFav.getInvites()))
                    {
                        if ((oInvite != null) && (oInvite.getAddress() != null))
                        {
                            for (DemoFav oDemoFav : DEMO_FAVS)
                            {
                                if (oInvite.getAddress().equalsIgnoreCase(DemoFav.getAddress(oDemoFav)))
                                {
                                    bUserMatch = true;
                                    break;
                                }
                            }
                            // Stops scanning the remaining invites once one match is found, since
                            // one is enough to remove the ticket.
                            if (bUserMatch)
                            {
                                break;
                            }
                        }
                    }
                }
                if (bUserMatch)
                {
                    oFavoritesManager.removeFavorite(oFav);
                }
            }
        }
    }
    
    /**
     * Helper class for keeping track of "demo users" that we want to favorite
     *
     */
    public static class DemoFav
    {
        /**
         * The third argument is accepted but not stored.
         */
        public DemoFav(int iDurationMs, int iMessageId, int iReserved, String strName, String strAddress)
        {
           _name = strName;
           _address = strAddress;
           _durationMs =  iDurationMs;
           _messageId = iMessageId;
        }

        private String _name;
        private String _address;
        private int _durationMs;
        private int _messageId;
        
        /**
         * The accessors are static and take the instance, so callers write DemoFav.getX(entry);
         * passing null throws.
         */
        public static int getDurationMs(DemoFav oDemoFav)
        {
            return oDemoFav._durationMs;
        }

        public static int getMessageId(DemoFav oDemoFav)
        {
            return oDemoFav._messageId;
        }
        
        public static String getAddress(DemoFav oDemoFav)
        {
            return oDemoFav._address;
        }

        public static String getName(DemoFav oDemoFav)
        {
            return oDemoFav._name;
        }
    }

    /**
     * Creates each monitor only if it is not already there, so repeated calls do not subscribe
     * twice. The constructors do the subscribing, so this is what starts the logging.
     */
    public static void Start()
    {
        if (ms_oConnectivityBroadcastReceiver == null)
        {
            ms_oConnectivityBroadcastReceiver = new DebugHelpers.ConnectivityBroadcastReceiver();
        }
        if (ms_oDataConnectionListener == null)
        {
            ms_oDataConnectionListener = new DebugHelpers.DataConnectionListener();
        }
    }
    /**
     * Unsubscribes each monitor and clears its field, so a later Start builds and subscribes fresh
     * ones; calling Stop with nothing running does nothing.
     */
    public static void Stop()
    {
        if (ms_oConnectivityBroadcastReceiver != null)
        {
            ms_oConnectivityBroadcastReceiver.Stop();
            ms_oConnectivityBroadcastReceiver = null;
        }
        if (ms_oDataConnectionListener != null)
        {
            ms_oDataConnectionListener.Stop();
            ms_oDataConnectionListener = null;
        }
    }

    /**
     * Set only by Start and cleared only by Stop; non-null means the receiver is currently
     * registered.
     */
    private static ConnectivityBroadcastReceiver ms_oConnectivityBroadcastReceiver;
    public static class ConnectivityBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * The same receiver is registered twice, once for each action; onReceive tells them apart
         * by the intent action.
         */
        public ConnectivityBroadcastReceiver()
        {
            // Monitor for connectivity changes
            G.get().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            G.get().registerReceiver(this, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        }
        /**
         * A single unregisterReceiver call removes the receiver from both filters. Failures, such
         * as the receiver not being registered, are logged and swallowed so Stop can go on to the
         * telephony listener.
         */
        private void Stop()
        {
            try
            {
                G.get().unregisterReceiver(this);
            }
            catch (Throwable oException)
            {
                Debug.ex(oException, false);
            }
        }
        /**
         * Logs the broadcast extras and then the network info it carries; any other action is
         * ignored.
         */
        @Override
        public void onReceive(Context oContext, Intent oIntent)
        {
            String strAction = oIntent.getAction();
            
            // Monitor for connectivity changes
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction))
            {
                Debug.log(Debug.DUMP, "@@@ CONNECTIVITY_ACTION...");

                Bundle extras = oIntent.getExtras();
                if (extras != null)
                {
                    DebugBase.dumpBundle(extras);
                }
                
                // Each extra is read in its own try block, so a failure reading the first still
                // lets the second be logged.
                try
                {
                    NetworkInfo oNI = (NetworkInfo)oIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (oNI != null)
                    {
                        Debug.log(Debug.DUMP, "-=- EXTRA_NETWORK_INFO -=-");
                        DumpNetworkInfo(oNI);
                    }
                }
                catch (Throwable oException)
                {
                    Debug.ex(oException, false);
                }
                
                try
                {
                    NetworkInfo oONI = (NetworkInfo)oIntent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    if (oONI != null)
                    {
                        Debug.log(Debug.DUMP, "-=- EXTRA_OTHER_NETWORK_INFO -=-");
                        DumpNetworkInfo(oONI);
                    }
                }
                catch (Throwable oException)
                {
                    Debug.ex(oException, false);
                }
                
            }            
            else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(strAction))
            {
                Debug.log(Debug.DUMP, "@@@ ACTION_BACKGROUND_DATA_SETTING_CHANGED...");
                
                Bundle extras = oIntent.getExtras();
                if (extras != null)
                {
                    DebugBase.dumpBundle(extras);
                }

                // Passing null logs the null marker and then the system-wide connectivity
                // settings, which is the part of interest for this action.
                DumpNetworkInfo(null);
            }
        }
    }

    /**
     * Set only by Start and cleared only by Stop, like the receiver field above.
     */
    private static DataConnectionListener ms_oDataConnectionListener;
    public static class DataConnectionListener extends PhoneStateListener
    {
        /**
         * Logs the current data state first, because the listener only reports later changes. Any
         * failure, including a missing telephony service, is logged and leaves the listener
         * created but not subscribed.
         */
        public DataConnectionListener()
        {
            // Monitor for data connection state changes
            try
            {
                TelephonyManager oTM = (TelephonyManager)G.get().getSystemService(Context.TELEPHONY_SERVICE);
                if (oTM != null)
                {
                    Debug.log(Debug.DUMP, "@@@ DATA CONNECTION STATE INITIAL: " + GetTelephonyManagerDataConnectionStateString(oTM.getDataState()));
                    // The four LISTEN flags are ORed together to pick which of the callbacks below
                    // get called.
                    oTM.listen(
                        this,
                        PhoneStateListener.LISTEN_CALL_STATE              |
                        PhoneStateListener.LISTEN_DATA_ACTIVITY           |
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE   |
                        PhoneStateListener.LISTEN_SERVICE_STATE
                        );
                }
            }
            catch (Throwable oException)
            {
                Debug.ex(oException, false);
            }
        }
        private void Stop()
        {
            try
            {
                TelephonyManager oTM = (TelephonyManager)G.get().getSystemService(Context.TELEPHONY_SERVICE);
                if (oTM != null)
                {
                    // LISTEN_NONE cancels every event this listener was subscribed to.
                    oTM.listen(this, PhoneStateListener.LISTEN_NONE);
                }
            }
            catch (Throwable oException)
            {
                Debug.ex(oException, false);
            }
        }
        /**
         * Every callback only logs; the helper methods turn codes into names and print unknown
         * codes as numbers.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // state
            //   CALL_STATE_IDLE
            //   CALL_STATE_RINGING
            //   CALL_STATE_OFFHOOK
            Debug.log(Debug.DUMP, "@@@ CALL STATE CHANGED: " + GetTelephonyManagerCallStateString(state) + ", " + incomingNumber);
        }
        @Override
        public void onDataActivity(int direction)
        {
            // direction
            //   DATA_ACTIVITY_NONE
            //   DATA_ACTIVITY_IN
            //   DATA_ACTIVITY_OUT
            //   DATA_ACTIVITY_INOUT
            //   DATA_ACTIVITY_DORMANT
            Debug.log(Debug.DUMP, "@@@ DATA ACTIVITY CHANGED: " + GetTelephonyManagerDataActivityString(direction));
        }
        @Override
        public void onDataConnectionStateChanged(int state)
        {
            // state
            //   DATA_DISCONNECTED
            //   DATA_CONNECTING
            //   DATA_CONNECTED
            //   DATA_SUSPENDED
            Debug.log(Debug.DUMP, "@@@ DATA CONNECTION STATE CHANGED: " + GetTelephonyManagerDataConnectionStateString(state));
        }
        /**
         * This overload also reports the network type code, named by
         * GetTelephonyManagerNetworkTypeString.
         */
        @Override
        public void onDataConnectionStateChanged(int state, int networkType)
        {
            // state
            //   DATA_DISCONNECTED
            //   DATA_CONNECTING
            //   DATA_CONNECTED
            //   DATA_SUSPENDED
            
            // networkType
            //   NETWORK_TYPE_UNKNOWN  = 0;
            //   NETWORK_TYPE_GPRS     = 1;
            //   NETWORK_TYPE_EDGE     = 2;
            //   NETWORK_TYPE_UMTS     = 3;
            //   NETWORK_TYPE_CDMA     = 4;
            //   NETWORK_TYPE_EVDO_0   = 5;
            //   NETWORK_TYPE_EVDO_A   = 6;
            //   NETWORK_TYPE_1xRTT    = 7;
            //   NETWORK_TYPE_HSDPA    = 8;
            //   NETWORK_TYPE_HSUPA    = 9;
            //   NETWORK_TYPE_HSPA     = 10;
            //   NETWORK_TYPE_IDEN     = 11;
            //   NETWORK_TYPE_EVDO_B   = 12;
            //   NETWORK_TYPE_LTE      = 13;
            //   NETWORK_TYPE_EHRPD    = 14;
            //   NETWORK_TYPE_HSPAP    = 15;
            Debug.log(Debug.DUMP, "@@@ DATA CONNECTION STATE CHANGED: " + GetTelephonyManagerDataConnectionStateString(state) + " (" + GetTelephonyManagerNetworkTypeString(networkType) + ")");
        }
        /**
         * A null service state logs an empty state string instead of throwing.
         */
        @Override
        public void onServiceStateChanged(ServiceState serviceState)
        {
            String strState = "";
            if (serviceState != null)
            {
                strState = GetServiceStateString(serviceState.getState());
            }
            Debug.log(Debug.DUMP, "@@@ SERVICE STATE CHANGED: " + strState);
        }
    }
    
    /**
     * Unlisted codes come back as their decimal value; example: 4 and 5 are not listed, so 4
     * returns "4".
     */
    public static String getInviteTypeString(int iType)
    {
        String strMessage = null;
        
        switch (iType)
        {
            case 0:    strMessage = "UNKNOWN";     break;
            case 1:    strMessage = "ACCOUNT";     break;
            case 2:    strMessage = "EMAIL";       break;
            case 3:    strMessage = "SMS";         break;
            case 6:    strMessage = "LINK";        break;
            case 7:    strMessage = "GROUP";       break;
            case 8:    strMessage = "SHARE";       break;
            case 9:    strMessage = "CLIPBOARD";   break;
            default:
                strMessage = String.valueOf(iType);
        }

        return strMessage;
    }
    
    /**
     * Same pattern as the invite type names: listed codes give a name, any other gives the number
     * as text.
     */
    public static String getInviteStateString(int iState)
    {
        String strMessage = null;
        
        switch (iState)
        {
            case 0:    strMessage = "NONE";                break;
            case 1:    strMessage = "SERVERSENDING";       break;
            case 2:    strMessage = "CLIENTSENDING";       break;
            case 3:    strMessage = "NEEDTOSEND";          break;
            case 4:    strMessage = "SUCCEEDED";           break;
            case 5:    strMessage = "DELETING";            break;
            case 6:    strMessage = "DELETED";             break;
            case 7:    strMessage = "FAILED_TO_CREATE";    break;
            case 8:    strMessage = "FAILED_TO_SEND";      break;
            case 9:    strMessage = "FAILED_TO_DELETE";    break;
            default:
                strMessage = String.valueOf(iState);
        }

        return strMessage;
    }
    
    /**
     * Treats the state as a bit set and joins the name of each set bit with "|" in the order of
     * the checks. Each named bit is cleared once used, so whatever is left at the end is unnamed
     * bits, added as one decimal number. Example: 0x12 gives "ADDING|ACTIVE"; 0x808 has no named
     * bits and gives "2056". A state of 0 sets nothing and returns null.
     */
    public static String getTicketStateString(int iState)
    {
        String strMessage = null;
        
        if ((iState & 0x1) != 0)
        {
            // The ternary adds the "|" separator only after the first name, so no leading
            // separator appears.
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "NONE";
            iState &= ~0x1;
        }
        if ((iState & 0x2) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "ADDING";
            iState &= ~0x2;
        }
        if ((iState & 0x4) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "INVALID";
            iState &= ~0x4;
        }
        if ((iState & 0x10) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "ACTIVE";
            iState &= ~0x10;
        }
        if ((iState & 0x20) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "EXPIRING";
            iState &= ~0x20;
        }
        if ((iState & 0x40) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "EXPIRED";
            iState &= ~0x40;
        }
        if ((iState & 0x80) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "DELETING";
            iState &= ~0x80;
        }
        if ((iState & 0x100) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "DELETED";
            iState &= ~0x100;
        }
        if ((iState & 0x200) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "FAILED_TO_CREATE";
            iState &= ~0x200;
        }
        if ((iState & 0x400) != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + "CANCELLED";
            iState &= ~0x400;
        }
        
        // Bit 0x8 and any bits above 0x400 end up here.
        if (iState != 0)
        {
            strMessage = ((strMessage != null) ? strMessage + "|" : "") + String.valueOf(iState);
        }

        return strMessage;
    }
    
    
    /**
     * Writes one line per history ticket, then one indented line per invite of that ticket, so the
     * log groups each ticket's invites under it. A missing manager or empty ticket lists produce
     * no output.
     */
    public static void DumpHistory()
    {
        GHistoryManager oHistoryManager = G.get().getBriroto().getHistoryManager();
        if (oHistoryManager != null)
        {
            for (GTicket oTicket : Helpers.emptyIfNull(oHistoryManager.getTickets()))
            {
                Debug.log(Debug.DUMP,
                    "[TICKET] id: " + oTicket.getId() +
                    ", state: " + getTicketStateString(oTicket.getState()) +
                    ", duration: " + oTicket.getDuration() +
                    ", start: " + oTicket.getStartTime() + ", expire: " + oTicket.getExpireTime() +
                    ", message: " + oTicket.getMessage() +
                    ", destination: " + ((oTicket.getDestination() != null) ? oTicket.getDestination().getName() : null));
                for (GInvite oInvite : Helpers.emptyIfNull(oTicket.getInvites()))
                {
                    Debug.log(Debug.DUMP,
                        "    [INVITE] code: " + oInvite.getCode() +
                        ", state: " + getInviteStateString(oInvite.getState()) +
                        ", type: " + getInviteTypeString(oInvite.getType()) +
                        ", viewers: " + oInvite.getViewers() +
                        ", name: " + oInvite.getName() +
                        ", address: " + oInvite.getAddress());
                }
            }
        }
    }
    
    /**
     * A null argument is allowed and only prints the null marker. The ConnectivityManager part
     * runs either way, and its failures are logged, not thrown.
     */
    public static void DumpNetworkInfo(final NetworkInfo oNetworkInfo)
    {
        Debug.log(Debug.DUMP, "-=- NetworkInfo -=-");
        if (oNetworkInfo == null)
        {
            Debug.log(Debug.DUMP, "NetworkInfo: null");
        }
        else
        {
            // Fields are printed one per line in a fixed order with padded labels so the values
            // line up in the log.
            Debug.log(Debug.DUMP, "getType:                 " + oNetworkInfo.getType());
            Debug.log(Debug.DUMP, "getSubtype:              " + oNetworkInfo.getSubtype());
            Debug.log(Debug.DUMP, "getTypeName:             " + oNetworkInfo.getTypeName());
            Debug.log(Debug.DUMP, "getSubtypeName:          " + oNetworkInfo.getSubtypeName());
            Debug.log(Debug.DUMP, "getReason:               " + oNetworkInfo.getReason());
            Debug.log(Debug.DUMP, "getState:                " + oNetworkInfo.getState());
            Debug.log(Debug.DUMP, "getDetailedState:        " + oNetworkInfo.getDetailedState());
            Debug.log(Debug.DUMP, "getExtraInfo:            " + oNetworkInfo.getExtraInfo());
            Debug.log(Debug.DUMP, "isAvailable:             " + oNetworkInfo.isAvailable());
            Debug.log(Debug.DUMP, "isConnected:             " + oNetworkInfo.isConnected());
            Debug.log(Debug.DUMP, "isConnectedOrConnecting: " + oNetworkInfo.isConnectedOrConnecting());
            Debug.log(Debug.DUMP, "isFailover:              " + oNetworkInfo.isFailover());
            Debug.log(Debug.DUMP, "isRoaming:               " + oNetworkInfo.isRoaming());
            Debug.log(Debug.DUMP, "toString:                " + oNetworkInfo.toString());
        }
        try
        {
            ConnectivityManager oCM = (ConnectivityManager)G.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (oCM != null)
            {
                Debug.log(Debug.DUMP, "getBackgroundDataSetting:" + oCM.getBackgroundDataSetting());
                Debug.log(Debug.DUMP, "getNetworkPreference:    " + oCM.getNetworkPreference());
            }
        }
        catch (Throwable oException)
        {
            Debug.ex(oException, false);
        }
    }

    /**
     * Logs every descendant of the given group, not the group itself; each line starts with its
     * depth, and direct children have depth 0. The group must not be null.
     */
    public static void DumpViewHierarchy(final ViewGroup oViewGroup)
    {
        DumpViewHierarchy(oViewGroup, 0);
    }
    
    /**
     * iPrefix is the current depth and goes up by one per level.
     */
    private static void DumpViewHierarchy(final ViewGroup oViewGroup, final int iPrefix)
    {
        int iChildCount = oViewGroup.getChildCount();
        for (int iChild = 0; iChild < iChildCount; iChild++)
        {
            View oView = oViewGroup.getChildAt(iChild);
            Debug.log(Debug.DUMP, iPrefix + ": " + oView.getClass().toString());
            try
            {
                // The cast throws for a child that is not a ViewGroup, and the empty catch turns
                // that into "no recursion", so only containers are walked further.
                DumpViewHierarchy((ViewGroup) oView, iPrefix + 1);
            }
            catch (Throwable oException)
            {
            }
        }
    }
    
    /**
     * Created once by startEventLoggerIfNeeded and kept for the life of the process; there is no
     * matching removal.
     */
    private static ObjectEventLogger _objectEventLogger;
    
    /**
     * Runs only when Debug.getLevel() is at most 1. Each call walks the whole object graph again;
     * since addSink skips sinks already holding this listener, repeat calls only pick up objects
     * added since last time.
     */
    public static void startEventLoggerIfNeeded() {
        
        if ( Debug.getLevel() <= 1 )
        {
            if ( _objectEventLogger == null )
            {
                _objectEventLogger = new ObjectEventLogger();
            }
            _objectEventLogger.addTheWorld();
        }

    }
    
    /**
     * Events tell it about objects, and it subscribes to them so it also hears about their own
     * later events; the private constructor keeps creation inside startEventLoggerIfNeeded.
     */
    public static class ObjectEventLogger implements GEventListener
    {
        private ObjectEventLogger()
        {
        }

        /**
         * Logs every event, then attaches to the object it came from. GUser and GGroup are tested
         * before the generic sink check because both are sinks themselves; testing GEventSink
         * first would attach only the object and skip its avatars, tickets and members.
         */
        @Override
        public void eventsOccurred(GBriroto oBriroto, int iType, int iWhat, Object oWhere)
        {
            Debug.log(Debug.INFO, "EventsOccurred: " + EventsFormatter.format(oBriroto, iType, iWhat, oWhere));
            
            if (oWhere instanceof GUser)
            {
                GUser oUser = (GUser)oWhere;
                addUser(oUser);
            }
            else if(oWhere instanceof GGroup)
            {
                GGroup oGroup = (GGroup)oWhere;
                addGroup(oGroup);
            }
            // Straight up sink events
            else if ( oWhere instanceof GEventSink )
            {
                addSink((GEventSink) oWhere);
            }
        }
        
        /**
         * Attaches to the top object and its managers, then walks users, history tickets and
         * groups so their children are covered too. A null manager skips only its own branch.
         */
        private void addTheWorld() {
            
            GBriroto oBriroto = G.get().getBriroto();

            // Top level stuff...
            addSink(oBriroto);
            // This is added even when the GBriroto is null, because addSink ignores null sinks.
            addSink(G.get().getAvatarProgress());
            // Everything below needs the top object, so a null one leaves only the two sinks above
            // attached.
            if ( oBriroto != null )
            {
                addSink(oBriroto.getBatteryManager());
                addSink(oBriroto.getConfig());
                addSink(oBriroto.getGroupManager());
                addSink(oBriroto.getHandoffManager());
                addSink(oBriroto.getLocationManager());
                addSink(oBriroto.getNetworkManager());
                GUserManager oUserManager = oBriroto.getUserManager();
                if ( oUserManager != null )
                {
                    // Both standalone users and regular users are walked; a user in both lists is
                    // attached once because addSink checks first.
                    addSink(oUserManager.getSelf());
                    for ( GUser oUser : Helpers.emptyIfNull(oUserManager.getStandaloneUsers()))
                    {
                        addUser(oUser);
                    }
                    for ( GUser oUser : Helpers.emptyIfNull(oUserManager.getUsers()))
                    {
                        addUser(oUser);
                    }
                }
                GHistoryManager oHistoryManager = oBriroto.getHistoryManager();
                if ( oHistoryManager != null )
                {
                    for ( GTicket oTicket : Helpers.emptyIfNull(oHistoryManager.getTickets()))
                    {
                        addSink(oTicket);
                    }
                }
                
                GGroupManager oGroupManager = oBriroto.getGroupManager();
                if ( oGroupManager != null )
                {
                    for ( GGroup oGroup : Helpers.emptyIfNull(oGroupManager.getGroups()))
                    {
                        addGroup(oGroup);
                    }
                }
            }
        }
        
        /**
         * Attaches to the group and its avatar, then to each member's user and ticket; null groups
         * and null members are skipped.
         */
        private void addGroup(GGroup oGroup)
        {
            if ( oGroup == null ) return;

            addSink(oGroup);
            addSink(oGroup.getAvatar());
            for ( GGroupMember oGroupMember : Helpers.emptyIfNull(oGroup.getMembers()))
            {
                if ( oGroupMember != null )
                {
                    addUser(oGroupMember.getUser());
                    addSink(oGroupMember.getTicket());
                }
            }
        }
        
        /**
         * Attaches to the user, its active object, its avatar and every ticket; null values at any
         * level are passed to addSink, which ignores them.
         */
        private void addUser(GUser oUser)
        {
            if ( oUser != null )
            {
                addSink(oUser);
                addSink(oUser.getActive());
                addSink(oUser.getAvatar());
                for ( GTicket oTicket : Helpers.emptyIfNull(oUser.getTickets()))
                {
                    addSink(oTicket);
                }
            }
        }
        
        /**
         * The single gate for all subscribing: null sinks are ignored and a sink that already
         * lists this logger, by identity, is not given a second copy, so events are not logged
         * twice.
         */
        private void addSink(GEventSink oSink)
        {
            if ( oSink != null )
            {
                boolean addIt = true;
                for ( GEventListener oListener : Helpers.emptyIfNull(oSink.getListeners()))
                {
                    if ( oListener == this)
                    {
                        addIt = false;
                        break;
                    }
                }
                if ( addIt )
                {
                    oSink.addListener(this);
                }
            }
        }            
    }
    
    /**
     * Named types return a label and anything else its decimal code; example: 13 returns "LTE", 99
     * returns "99".
     */
    public static String GetTelephonyManagerNetworkTypeString(int iNetworkType)
    {
        String strError = Integer.toString(iNetworkType);
        switch (iNetworkType)
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:   return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:    return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:    return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_GPRS:    return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:   return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:   return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:    return "HSPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:    return "UMTS";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: return "UNKNOWN";
            case TelephonyManager.NETWORK_TYPE_LTE:     return "LTE";
            case 14:                                    return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:   return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:    return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:  return "EVDO_B";
        }
        return strError;
    }
    /**
     * Unknown states fall back to the number as text, like the other telephony helpers.
     */
    public static String GetTelephonyManagerDataConnectionStateString(int iState)
    {
        String strError = Integer.toString(iState);
        switch (iState)
        {
            case TelephonyManager.DATA_DISCONNECTED: return "DATA_DISCONNECTED";
            case TelephonyManager.DATA_CONNECTING:   return "DATA_CONNECTING";
            case TelephonyManager.DATA_CONNECTED:    return "DATA_CONNECTED";
            case TelephonyManager.DATA_SUSPENDED:    return "DATA_SUSPENDED";
        }
        return strError;
    }
    public static String GetTelephonyManagerDataActivityString(int direction)
    {
        String strError = Integer.toString(direction);
        switch (direction)
        {
            case TelephonyManager.DATA_ACTIVITY_NONE:    return "DATA_ACTIVITY_NONE";
            case TelephonyManager.DATA_ACTIVITY_IN:      return "DATA_ACTIVITY_IN";
            case TelephonyManager.DATA_ACTIVITY_OUT:     return "DATA_ACTIVITY_OUT";
            case TelephonyManager.DATA_ACTIVITY_INOUT:   return "DATA_ACTIVITY_INOUT";
            case TelephonyManager.DATA_ACTIVITY_DORMANT: return "DATA_ACTIVITY_DORMANT";
        }
        return strError;
    }
    public static String GetTelephonyManagerCallStateString(int state)
    {
        String strError = Integer.toString(state);
        switch (state)
        {
            case TelephonyManager.CALL_STATE_IDLE:    return "IDLE";
            case TelephonyManager.CALL_STATE_RINGING: return "RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK: return "OFFHOOK";
        }
        return strError;
    }
    /**
     * Unlike the helpers above it uses one variable for both the fallback and the name; unmatched
     * values keep the decimal text.
     */
    public static String GetServiceStateString(int iState)
    {
        String strError = Integer.toString(iState);
        switch (iState)
        {
            case ServiceState.STATE_EMERGENCY_ONLY:
                strError = "EMERGENCY_ONLY";
                break;
            case ServiceState.STATE_IN_SERVICE:
                strError = "IN_SERVICE";
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                strError = "OUT_OF_SERVICE";
                break;
            case ServiceState.STATE_POWER_OFF:
                strError = "POWER_OFF";
                break;
        }
        return strError;
    }


    /**
     * Dumps every column and row using the provider's defaults for projection, filter and order.
     */
    public static void DumpDatabase(Uri uri)
    {
        DumpDatabase(uri, null, null, null, null);
    }
    
    /**
     * Writes a header line of quoted column names and then one comma-separated quoted line per
     * row, framed by separator lines. A null cursor returns early and skips the closing separator;
     * the finally block still runs.
     */
    public static void DumpDatabase(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Debug.log(Debug.DUMP, "-------------------------------------------------------------------------------");
        Debug.log(Debug.DUMP, "Dump of database " + uri.toString());
        Debug.log(Debug.DUMP, "-------------------------------------------------------------------------------");

        Cursor cursor = null;
        try
        {
            cursor = G.get().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null)
            {
                return;
            }

            StringBuilder sb = new StringBuilder();
            int numColumns = cursor.getColumnCount();
            for (int i = 0; i < numColumns; i++)
            {
                // The comma is added only when another column follows, so lines have no trailing
                // comma.
                sb.append("\"").append(cursor.getColumnName(i)).append("\"").append((i + 1 < numColumns) ? "," : "");
            }
            // Carriage returns and newlines become '?' so each row stays on one log line.
            Debug.log(Debug.DUMP, sb.toString().replace('\r', '?').replace('\n', '?'));
            sb.setLength(0);

            if (cursor.moveToFirst())
            {
                do
                {
                    // The column count is read again for every row rather than reused from the
                    // header.
                    numColumns = cursor.getColumnCount();
                    for (int i = 0; i < numColumns; i++)
                    {
                        String strValue = null;
                        try
                        {
                            // A cell that cannot be read as a string is written as a
                            // ###-message-### marker, so one bad cell does not stop the dump.
                            strValue = cursor.getString(i);
                        }
                        catch (Throwable oException)
                        {
                            strValue = "###-" + oException.getLocalizedMessage() + "-###";
                        }
                        // Embedded quotes are escaped with a backslash and null cells print as
                        // "null". Example: He said "hi" is written as "He said \"hi\"".
                        sb.append("\"").append((strValue != null) ? strValue.replace("\"", "\\\"") : "null").append("\"").append((i + 1 < numColumns) ? "," : "");
                    }
                    Debug.log(Debug.DUMP, sb.toString().replace('\r', '?').replace('\n', '?'));
                    sb.setLength(0);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Throwable oException)
        {
            Debug.ex(oException, false);
        }
        finally
        {
            if (cursor != null)
            {
                // Closed in every case, including after an exception or the early return.
                cursor.close();
            }
        }
        
        Debug.log(Debug.DUMP, "-------------------------------------------------------------------------------");
    }

}
