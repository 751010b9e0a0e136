/*
 * Collects the details of one share flow and logs them as a single analytics event. A lazily
 * created shared instance holds the state. setTicket derives the bucketed recipient count,
 * duration, favorite status and home-screen source from the ticket, and the other setters record
 * the travel mode, predicted duration, nickname and the edits the user made. saveShareCancelEvent
 * or saveShareSendEvent then packs everything into a Bundle and hands it to
 * FirebaseAnalyticsManager as "share_cancel" or "share_send". Each save then clears the state so
 * the next flow starts fresh. setTicket should run before either save, or the string fields are
 * sent as null.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.lib.GTicketPrivate;

public class ShareSendEvent
{
    /**
     * Sentinel meaning no prediction was given; getEtaPredictionDiff reports "N/A" for it, and
     * resetFlags restores it after every save.
     */
    private static final int PREDICTED_DURATION_NOT_SET = -1;

    /**
     * Created on the first call to instance() and then shared by every caller, so flags set from
     * one screen are seen by a save called from another.
     */
    private static ShareSendEvent _instance;
    private String _recipients;
    private String _duration;
    private String _isFavorite;
    private int _travelMode;
    private boolean _didChangeTravelMode;
    private boolean _didMoveTimer;
    private boolean _didCreateFavorite;
    private boolean _didRenameFavorite;
    private long _predictedDuration;
    private boolean _isHomeScreen;
    private boolean _didSetName;
    /**
     * Raw ticket duration kept for the ETA difference; resetFlags does not clear it, so it keeps
     * the last ticket's value until setTicket runs again.
     */
    private long _durationInMs;

    private ShareSendEvent()
    {
        resetFlags();
    }

    public static ShareSendEvent instance()
    {
        if (null == _instance)
        {
            _instance = new ShareSendEvent();
        }

        return _instance;
    }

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

    public void setPredictedDuration(long duration)
    {
        _predictedDuration = duration;
    }

    public void setTravelMode(int travelMode)
    {
        _travelMode = travelMode;
    }

    /**
     * Computes every ticket-derived value at once. The ticket must be a GTicketPrivate, because
     * isHomeScreenShortcut casts it and otherwise throws ClassCastException.
     */
    public void setTicket(GTicket ticket)
    {
        _durationInMs = ticket.getDuration();
        _recipients = getBucketedRecipientCount(ticket.getInvites().length());
        _duration = getBucketedDuration(_durationInMs);
        _isFavorite = isTicketFavorite(ticket);
        _isHomeScreen = isHomeScreenShortcut(ticket);
    }

    public void setNicknameSet(boolean isNicknameSet)
    {
        _didSetName = isNicknameSet;
    }

    /**
     * Save the share_cancel event.
     */
    public void saveShareCancelEvent()
    {
        Bundle bundle = new Bundle();
        // The cancel event uses the keys "favorite" and "set_name", while the send event uses
        // "is_favorite" and "did_set_name"; all other keys are the same in both.
        bundle.putString("recipient_count", _recipients);
        bundle.putString("duration", _duration);
        bundle.putString("favorite", _isFavorite);
        bundle.putBoolean("from_home_screen", _isHomeScreen);
        bundle.putBoolean("set_name", _didSetName);
        bundle.putBoolean("set_travel_mode", _didChangeTravelMode);
        bundle.putString("travel_mode", getTravelModeString());
        bundle.putBoolean("set_timer", _didMoveTimer);
        bundle.putBoolean("create_fav", _didCreateFavorite);
        bundle.putBoolean("rename_fav", _didRenameFavorite);
        bundle.putString("eta_prediction_diff", getEtaPredictionDiff());
        FirebaseAnalyticsManager.instance().logEvent("share_cancel", bundle);

        // Clearing after logging keeps flags from one share flow from leaking into the next event.
        resetFlags();
    }

    public void saveShareSendEvent()
    {
        Bundle bundle = new Bundle();
        bundle.putString("recipient_count", _recipients);
        bundle.putString("duration", _duration);
        bundle.putString("is_favorite", _isFavorite);
        bundle.putBoolean("from_home_screen", _isHomeScreen);
        bundle.putBoolean("did_set_name", _didSetName);
        bundle.putBoolean("set_travel_mode", _didChangeTravelMode);
        bundle.putString("travel_mode", getTravelModeString());
        bundle.putBoolean("set_timer", _didMoveTimer);
        bundle.putBoolean("create_fav", _didCreateFavorite);
        bundle.putBoolean("rename_fav", _didRenameFavorite);
        bundle.putString("eta_prediction_diff", getEtaPredictionDiff());
        FirebaseAnalyticsManager.instance().logEvent("share_send", bundle);

        resetFlags();
    }

    private static boolean isHomeScreenShortcut(GTicket ticket)
    {
        String source = ((GTicketPrivate)ticket).getSource();
        // Only the exact, case-sensitive source "shortcut" counts; a null source gives false.
        return null != source && source.equals("shortcut");
    }

    private static String isTicketFavorite(GTicket ticket)
    {
        // Favorite status is sent as the string "Yes" or "No" rather than as a boolean.
        return G.get().getBriroto().getFavoritesManager().hasFavorite(ticket) ? "Yes" : "No";
    }

    private void resetFlags()
    {
        _recipients = null;
        _duration = null;
        _isFavorite = null;
        _travelMode = 0;
        _didChangeTravelMode = false;
        _didMoveTimer = false;
        _didCreateFavorite = false;
        _didRenameFavorite = false;
        _predictedDuration = PREDICTED_DURATION_NOT_SET;
        _isHomeScreen = false;
        _didSetName = false;
    }

    /**
     * Negative counts clamp to 0. Counts 0 through 3 are reported as the number itself and
     * anything higher collapses, so 5 invites gives "4+".
     */
    private static String getBucketedRecipientCount(int recipients)
    {
        if (recipients < 0)
        {
            recipients = 0;
        }

        return (recipients < 4) ? String.valueOf(recipients) : "4+";
    }

    private static String getBucketedDuration(long durationInMs)
    {
        if (durationInMs < 0)
        {
            durationInMs = 0;
        }

        // Labels are exclusive upper bounds in minutes. For example, 1,200,000 ms (20 minutes)
        // fails the 15-minute test and returns "<30", and 12 hours or more returns "=720". Zero,
        // including clamped negative input, gets its own "0" bucket.
        if (durationInMs == 0)
        {
            return "0";
        }
        else if (durationInMs < 900000)
        {
            return "<15";
        }
        else if (durationInMs < 1800000)
        {
            return "<30";
        }
        else if (durationInMs < 2700000)
        {
            return "<45";
        }
        else if (durationInMs < 3600000)
        {
            return "<60";
        }
        else if (durationInMs < 7200000)
        {
            return "<120";
        }
        else if (durationInMs < 10800000)
        {
            return "<180";
        }
        else if (durationInMs < 14400000)
        {
            return "<240";
        }
        else if (durationInMs < 18000000)
        {
            return "<300";
        }
        else if (durationInMs < 21600000)
        {
            return "<360";
        }
        else if (durationInMs < 25200000)
        {
            return "<420";
        }
        else if (durationInMs < 28800000)
        {
            return "<480";
        }
        else if (durationInMs < 32400000)
        {
            return "<540";
        }
        else if (durationInMs < 36000000)
        {
            return "<600";
        }
        else if (durationInMs < 39600000)
        {
            return "<660";
        }
        else if (durationInMs < 43200000)
        {
            return "<720";
        }
        else
        {
            return "=720";
        }
    }

    /**
     * Reports how far the ticket duration ended up from the predicted one, as labelled ranges
     * whose outer bound is inclusive.
     */
    private String getEtaPredictionDiff()
    {
        long durationDiff;
        if (_predictedDuration == PREDICTED_DURATION_NOT_SET)
        {
            return "N/A";
        }

        // A positive difference means the chosen duration is longer than predicted. For example, a
        // duration of 3,600,000 ms and a prediction of 2,700,000 ms give 900,000, which meets "<=
        // 900000" and returns "0 to 15m"; a difference of exactly -900,000 returns "-15m to -30m".
        durationDiff = _durationInMs - _predictedDuration;
        if (durationDiff <= -21600000)
        {
            return "-6+h";
        }
        else if (durationDiff <= -14400000)
        {
            return "-4h to -6h";
        }
        else if (durationDiff <= -7200000)
        {
            return "-2h to -4h";
        }
        else if (durationDiff <= -3600000)
        {
            return "-1h to -2h";
        }
        else if (durationDiff <= -1800000)
        {
            return "-30m to -1h";
        }
        else if (durationDiff <= -900000)
        {
            return "-15m to -30m";
        }
        else if (durationDiff < 0)
        {
            return "0 to -15m";
        }
        else if (durationDiff == 0)
        {
            return "No change";
        }
        else if (durationDiff <= 900000)
        {
            return "0 to 15m";
        }
        else if (durationDiff <= 1800000)
        {
            return "15m to 30m";
        }
        else if (durationDiff <= 3600000)
        {
            return "30m to 1h";
        }
        else if (durationDiff <= 7200000)
        {
            return "1h to 2h";
        }
        else if (durationDiff <= 14400000)
        {
            return "2h to 4h";
        }
        else if (durationDiff <= 21600000)
        {
            return "4h to 6h";
        }

        // Reached only for differences above 6 hours.
        return "6+h";
    }

    private String getTravelModeString()
    {
        // Codes 1 to 5 map to named modes; anything else, including the 0 that resetFlags sets, is
        // reported as "default".
        switch (_travelMode)
        {
            case 1:
                return "driving";
            case 2:
                return "bicycling";
            case 3:
                return "walking";
            case 4:
                return "airline";
            case 5:
                return "transit";
            default:
                return "default";
        }
    }

}
