/*
 * Gathers details of one share attempt on a lazily created shared instance and reports them as
 * either a "Share Send" or a "Share Cancel" event. The screen feeds it through setTicket,
 * setNicknameSet, setTravelMode, setPredictedDuration and the did... markers while the user edits.
 * Either save method then builds the same map, hands it to LocalyticsScreenEvent under its own
 * event name and resets the state for the next share. Raw values such as the ticket duration and
 * the travel mode become coarse text buckets only when the map is built.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.lib.GTicketPrivate;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsShareSendEvent
{
    /**
     * Sentinel meaning no prediction was supplied; getEtaPredictionDiff reports "N/A" while the
     * field holds it.
     */
    private static final int PREDICTED_DURATION_NOT_SET = -1;
    
    private static LocalyticsShareSendEvent _instance;
    private String _recipients;
    private String _duration;
    private String _isFavorite;
    private boolean _didChangeTravelMode;
    private boolean _didMoveTimer;
    private boolean _didCreateFavorite;
    private boolean _didRenameFavorite;
    private long _predictedDuration;
    /**
     * Ticket duration in milliseconds, kept unbucketed so the ETA difference can be computed from
     * it.
     */
    private int _durationInMs;
    private String _isHomeScreen;
    private String _didSetName;
    /**
     * Numeric mode code that getTravelModeString maps to a name; 0 and any unmatched code report
     * "default".
     */
    private int _travelMode;
    
    public static LocalyticsShareSendEvent instance()
    {
        if(null == _instance)
            _instance = new LocalyticsShareSendEvent();
        
        return _instance;
    }
    
    private LocalyticsShareSendEvent()
    {
        resetFlags();
    }

    private void resetFlags()
    {
        // Recipients, duration and favorite stay null until setTicket runs, so a save without it
        // sends null values for those keys.
        _recipients = null;
        _duration = null;
        _isFavorite = null;
        _travelMode = 0;
        _didChangeTravelMode = false;
        _didMoveTimer = false;
        _didCreateFavorite = false;
        _didRenameFavorite = false;
        _predictedDuration = PREDICTED_DURATION_NOT_SET;
        // Home screen and name start at "No" and "NA". "NA" means setNicknameSet was not called,
        // which is distinct from an explicit "No".
        _isHomeScreen = "No";
        _didSetName = "NA";
    }

    /**
     * Share Send and Share Cancel carry identical keys, so a new attribute must be added to both
     * methods to keep the two events comparable.
     */
    public void saveShareSendEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("Recipients", _recipients);
        eventValues.put("Duration", _duration);
        eventValues.put("Favorite", _isFavorite);
        eventValues.put("Favorite home screen", _isHomeScreen);
        eventValues.put("Set name", _didSetName);
        eventValues.put("Set travel mode", LocalyticsEvent.yesNo(_didChangeTravelMode));
        eventValues.put("Travel mode", getTravelModeString());
        eventValues.put("Set timer", LocalyticsEvent.yesNo(_didMoveTimer));
        eventValues.put("Create fav", LocalyticsEvent.yesNo(_didCreateFavorite));
        eventValues.put("Rename fav", LocalyticsEvent.yesNo(_didRenameFavorite));
        eventValues.put("ETA prediction diff", getEtaPredictionDiff());
        LocalyticsScreenEvent.instance().postEvent("Share Send", eventValues);
        
        // Reset after posting so markers from this share do not carry into the next one.
        resetFlags();
    }

    public void saveShareCancelEvent()
    {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("Recipients", _recipients);
        eventValues.put("Duration", _duration);
        eventValues.put("Favorite", _isFavorite);
        eventValues.put("Favorite home screen", _isHomeScreen);
        eventValues.put("Set name", _didSetName);
        eventValues.put("Set travel mode", LocalyticsEvent.yesNo(_didChangeTravelMode));
        eventValues.put("Travel mode", getTravelModeString());
        eventValues.put("Set timer", LocalyticsEvent.yesNo(_didMoveTimer));
        eventValues.put("Create fav", LocalyticsEvent.yesNo(_didCreateFavorite));
        eventValues.put("Rename fav", LocalyticsEvent.yesNo(_didRenameFavorite));
        eventValues.put("ETA prediction diff", getEtaPredictionDiff());
        LocalyticsScreenEvent.instance().postEvent("Share Cancel", eventValues);
        
        resetFlags();
    }
    
    public void setTicket(GTicket ticket)
    {
        // The duration is cast to int before it is bucketed and before the ETA difference uses it.
        _durationInMs = (int) ticket.getDuration();
        // Requires a non-null ticket with invites. The ticket must also be a GTicketPrivate,
        // because isHomeScreenShortcut casts it.
        _recipients = getBucketedRecipientCount(ticket.getInvites().length());
        _duration = getBucketedDuration(_durationInMs);
        _isFavorite = isTicketFavorite(ticket);
        _isHomeScreen = isHomeScreenShortcut(ticket);
    }

    public void setNicknameSet(boolean isNicknameSet)
    {
        _didSetName = isNicknameSet ? "Yes" : "No";
    }

    public void setTravelMode(int travelMode)
    {
        _travelMode = travelMode;
    }

    /**
     * The did... markers are only ever set to true; they go back to false only through a save.
     */
    public void didChangeTravelMode()
    {
        _didChangeTravelMode = true;
    }
    
    public void didMoveTimer()
    {
        _didMoveTimer = true;
    }
    
    public void didCreateFavorite()
    {
        _didCreateFavorite = true;
    }
    
    public void didRenameFavorite()
    {
        _didRenameFavorite = true;
    }
    
    public void setPredictedDuration(long predictedDuration)
    {
        _predictedDuration  = predictedDuration;
    }
    
    /**
     * Uses the same clamping as the other bucket helpers: negatives become 0, 0 to 3 stay as
     * digits, and 4 or more becomes "4+".
     */
    private static String getBucketedRecipientCount(final int count)
    {
        int value = count;

        if (0 > value)
            value = 0;
    
        String ret = "4+";
        if(4 > value)
            ret = String.valueOf(value);
        
        return ret;
    }

    private static String getBucketedDuration(final int duration)
    {
        int value = duration;

        if (0 > value)
            value = 0;

        String ret = "";
        
        // Each bound is exclusive and in milliseconds. For example, 20 minutes is 1,200,000 ms,
        // which fails the 900,000 test and passes the 1,800,000 one, giving "<30". Exactly 15
        // minutes also lands in "<30", and 720 minutes or more gives "=720".
        if(0 == value)
            ret = "0";
        else if(15 * 60 * 1000 > value)
            ret = "<15";
        else if(30 * 60 * 1000 > value)
            ret = "<30";
        else if(45 * 60 * 1000 > value)
            ret = "<45";
        else if(60 * 60 * 1000 > value)
            ret = "<60"; 
        else if(120 * 60 * 1000 > value)
            ret = "<120"; 
        else if(180 * 60 * 1000 > value)
            ret = "<180"; 
        else if(240 * 60 * 1000 > value)
            ret = "<240";
        else if(300 * 60 * 1000 > value)
            ret = "<300";
        else if(360 * 60 * 1000 > value)
            ret = "<360";
        else if(420 * 60 * 1000 > value)
            ret = "<420";
        else if(480 * 60 * 1000 > value)
            ret = "<480";
        else if(540 * 60 * 1000 > value)
            ret = "<540";
        else if(600 * 60 * 1000 > value)
            ret = "<600";
        else if(660 * 60 * 1000 > value)
            ret = "<660";
        else if(720 * 60 * 1000 > value)
            ret = "<720";
        else
            ret = "=720";
        
        return ret;
    }
    
    private String getTravelModeString()
    {
        String mode = "default";
        switch(_travelMode)
        {
        case 1:
            mode = "driving";
            break;
        case 2:
            mode = "bicycling";
            break;
        case 3:
            mode = "walking";
            break;
        case 4:
            mode = "airline";
            break;
        case 5:
            mode = "transit";
            break;
        }
        
        return mode;
    }

    private static String isTicketFavorite(GTicket ticket)
    {
        // Asks the favorites manager reached through G.get() whether this ticket is stored as a
        // favorite.
        boolean isFavorite = G.get().getBriroto().getFavoritesManager().hasFavorite(ticket);
        return isFavorite ? "Yes" : "No";
    }
    
    private static String isHomeScreenShortcut(GTicket ticket)
    {
        boolean result = false;
        
        String source = ((GTicketPrivate)ticket).getSource();
        // Only a source of exactly "shortcut" counts; a null source or any other value reports
        // "No".
        if(null != source && source.equals("shortcut"))
            result = true;
        
        return result ? "Yes" : "No";
    }
    
    private String getEtaPredictionDiff()
    {
        String predictionCategory = "";
        if(PREDICTED_DURATION_NOT_SET == _predictedDuration)
        {
            predictionCategory = "N/A";
        }
        else
        {
            // A positive diff means the ticket's duration is longer than the prediction. With a
            // duration of 3,600,000 ms and a prediction of 2,700,000 ms the diff is 900,000, which
            // the inclusive bound places in "0 to 15m".
            long diff = _durationInMs - _predictedDuration;
            // Bounds are inclusive, so exactly -900,000 falls in "-15m to -30m" rather than "0 to
            // -15m". Only an exact zero gives "No change".
            if(diff <= -21600000)
                predictionCategory = "-6+h"; //sixHoursAgo
            else if(diff <= -14400000)
                predictionCategory = "-4h to -6h"; //sixToFourHoursAgo
            else if(diff <= -7200000)
                predictionCategory = "-2h to -4h"; //fourToTwoHoursAgo
            else if(diff <= -3600000)
                predictionCategory = "-1h to -2h"; //twoToOneHoursAgo
            else if(diff <= -1800000)
                predictionCategory = "-30m to -1h"; //oneHourToThirtyMinAgo
            else if(diff <= -900000)
                predictionCategory = "-15m to -30m"; //thirtyToFifteenMinAgo
            else if(diff < 0)
                predictionCategory = "0 to -15m"; //fifteenMinToZeroAgo
            else if(diff == 0)
                predictionCategory = "No change"; //no change
            else if(diff <= 900000)
                predictionCategory = "0 to 15m"; //zeroToFifteenMinLater
            else if(diff <= 1800000)
                predictionCategory = "15m to 30m"; //fifteenToThirtyMinLater
            else if(diff <= 3600000)
                predictionCategory = "30m to 1h"; //thirtyMinToOneHourLater
            else if(diff <= 7200000)
                predictionCategory = "1h to 2h"; //oneToTwoHoursLater
            else if(diff <= 14400000)
                predictionCategory = "2h to 4h"; //twoToFourHoursLater
            else if(diff <= 21600000)
                predictionCategory = "4h to 6h"; //fourToSixHoursLater
            else 
                predictionCategory = "6+h"; //sixHoursLater
        }
        
        return predictionCategory;
    }
}
