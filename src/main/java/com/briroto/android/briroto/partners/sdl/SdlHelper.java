package com.briroto.android.briroto.partners.sdl;

import app.AppHelper;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.AlertAudioData;
import com.smartdevicelink.managers.screen.AlertView;
import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Helpers for SDL: localized strings, TTS chunk creation and ticket display text.
 */
public class SdlHelper {

    /**
     * Static, so these tickets are shared by every caller in the process until replaced.
     */
    private static GTicket _activeTicket;
    private static GTicket _activeIncomingTicket;

    /**
     * Creates a list of TTS chunks for multiple things you might want to say at the same time
     *
     * @param textStrings
     * @return
     */
    public static List<TTSChunk> buildTextTTSChunkList(String... textStrings) {
        // Returns null, not an empty list, for a null or empty argument, so callers must check for
        // null. Null elements are still added, as chunks with null text.
        if(textStrings == null || textStrings.length == 0) {
            return null;
        }

        //makes a list that length
        List<TTSChunk> chunks = new ArrayList<>(textStrings.length);

        //add each of the text strings as a new TTS chunk
        for (String textString : textStrings) {
            TTSChunk chunk = new TTSChunk();
            chunk.setType(SpeechCapabilities.TEXT);
            chunk.setText(textString);
            chunks.add(chunk);

        }
        return chunks;
    }

    /**
     * Type 6 is allowed only for a private group. Types 8, 9 and 11 are never allowed, and every
     * other type is.
     */
    public static boolean canInviteBeSentBySdl(InviteBuilder invite){

        switch (invite.getType()) {
            case 6:
                return invite.isPrivateGroup();
            case 11:
            case 8:
            case 9:
                return false;
        }
        return true;
    }

    /**
    * Creates an AlertView with the passed in text and no audio
    *
    * @param text alert view text
    * @return SDL AlertView
     */
    public static AlertView createConfirmationAlert(String text) {
        return createConfirmationAlert(text, null);
    }

    /**
    * Generates an abbreviated localized time string for hours and minutes
    *
    * @param millis duration in millis
    * @return abbreviated time string
    */
    public static String getAbbreviatedDurationString(long millis) {
        // Integer division truncates. For example, 5,430,000 ms gives 1 hour and 90 % 60 = 30
        // minutes. Zero or negative input falls through to the "<" branch.
        final int hours = (int) (millis / 3600000L);
        final int minutes = (int) (millis / 60000L) % 60;

        //check number of hours
        if (hours > 0)
        {
            String quantityString = loc(R.string.map_time_hours_minutes_1d_2d,
                    hours, minutes);
            return quantityString;
        }

        //check number of minutes
        if (minutes > 0) {
            String quantityString =  loc(R.string.map_time_minutes_1d,
                    minutes);
            return quantityString;
        } else {
            //use 1 minute as minimum if the expired time is less than one minute
            String quantityString =  loc(R.string.map_time_minutes_1d,1);
            // For example, 45,000 ms gives 0 minutes, so the text is "<" plus the one-minute
            // string.
            return "<" + quantityString;
        }
    }

    /**
     * Gets active incoming ticket
     *
     * @return active incoming ticket
     */
    public static GTicket getActiveIncomingTicket() {
        return _activeIncomingTicket;
    }

    /**
    * Gets active outgoing ticket
    *
    * @return active outgoing ticket
     */
    public static GTicket getActiveTicket() {
        return _activeTicket;
    }

    /**
    * Returns the tickets destination, if it has one, otherwise returns the duration
    *
    * @param ticket the ticket to describe
    * @return destination name or coordinates, or abbreviated duration
    */
    public static String getDestinationOrDurationString(GTicket ticket) {
        StringBuilder sb = new StringBuilder();

        // Display destination where available
        GPlace destination = ticket.getDestination();

        // A destination without a location falls back to the duration, even if it has a name.
        if (destination != null && destination.hasLocation()) {
            // Use the name, if set.
            String text = destination.getName();
            if (!Helpers.isEmpty(text)) {
                sb.append(destination.getName());
            } else {
                // The raw coordinate values are appended without rounding.
                sb.append(destination.getLatitude());
                sb.append(", ");
                sb.append(destination.getLongitude());
            }

            return sb.toString();
        }
        else
        {
            return getAbbreviatedDurationString(ticket.getDuration());
        }
    }

    /**
     * Returns the localized destination string using the builder
     *
     * @param ticketBuilder the outgoing ticket builder
     * @return String destination:
     */
    public static String getDestinationString(TicketBuilder ticketBuilder) {
        // Reads the builder fields directly, with no location check, unlike
        // getDestinationOrDurationString().
        if (ticketBuilder._destination != null) {
            // Destination
            StringBuilder sb = new StringBuilder();

            String text = ticketBuilder._destination.getName();
            if (!Helpers.isEmpty(text)) {
                sb.append(ticketBuilder._destination.getName());
            } else {
                sb.append(ticketBuilder._destination._latitude);
                sb.append(", ");
                sb.append(ticketBuilder._destination._longitude);
            }

            // "dest: ..."
            return loc(R.string.dest) + ": " + sb.toString();
        }
        // Returns an empty string, not null, so callers can concatenate the result.
        return "";
    }

    /**
     * Returns the localized duration and ETA String
     *
     * @param ticketBuilder the outgoing ticket builder
     * @return String eta ( duration eta )
     */
    public static String getDurationEtaString(TicketBuilder ticketBuilder) {
        GTicket ticket = ticketBuilder.getTicket();
        // With no ticket yet, one is built from the builder so its expiry and ETA can be read.
        if (ticket == null) {
            ticket = ticketBuilder.toTicket();
        }

        // Duration and ETA
        String shareDuration = null;
        String shareEta = null;
        String shareTime = null;

        // Show current duration
        if (ticket != null) {

            long expire = 0;

            // Get time remaining
            if (ticket.getExpireTime() - G.get().getBriroto().getTime() >= 0) {
                // Time still remaining. For example, an expire time 2,700,000 ms after now gives a
                // 45-minute string. Exactly zero remaining leaves expire at 0, so no duration is
                // shown.
                expire = ticket.getExpireTime() - G.get().getBriroto().getTime();
            } else {
                // Once expired, show the builder's chosen duration, falling back to the ticket's
                // own duration when the builder's is 0.
                expire = ticketBuilder._durationMs;

                if (0 == expire) {
                    expire = ticket.getDuration();
                }
            }

            // If we have time remaining
            if (expire > 0) {
                shareDuration = getAbbreviatedDurationString((int) expire);
            }
        }

        // Show estimated time of arrival
        Long eta = ticketBuilder._etaCache.get(1);
        // A cached ETA of 0 counts as missing, just like null.
        if ((eta == null || eta == 0) && ticket != null) {
            eta = ticket.getEta();
        }
        if (eta != null && eta != 0) {
            long currentTime = System.currentTimeMillis();
            // The ETA is a span added to the current time. For example, 1,800,000 ms shows the
            // clock time 30 minutes from now.
            String expirationString = textForEpochTime(eta + currentTime, true);
            shareEta = "(" + loc(R.string.common_short_eta).toUpperCase()
                    + " " + expirationString + ")";
        }

        shareTime = loc(R.string.share_time);
        if (shareDuration != null && shareEta != null) {
            shareTime += ": " + shareDuration + " " + shareEta;
        } else if (shareDuration != null) {
            shareTime += ": " + shareDuration;
        } else if (shareEta != null) {
            shareTime += ": " + shareEta;
        } else {
            // Returns an empty string, not just the label, when there is neither a duration nor an
            // ETA.
            shareTime = "";
        }

        return shareTime;
    }

    /**
     * Returns a textual representation of a time duration (in milliseconds)
     *
     * @param millis duration in milliseconds
     * @return time duration representated in text
     */
    public static String getDurationString(int millis) {
        // For example, 3,900,000 ms gives 1 hour and 5 minutes: the plural hours string, then "5"
        // and the short minutes label.
        final int hours = (int) (millis / 3600000L);
        final int minutes = (int) (millis / 60000L) % 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            // hours is passed twice: once to pick the plural form and once to fill the
            // placeholder.
            String quantityString = locQuantityString(R.plurals.common_hours_1d, hours, hours);
            sb.append(quantityString);
        }
        if (minutes > 0) {
            // Check if we need to insert leading space
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(minutes);
            sb.append(" ");
            sb.append(loc(R.string.min_short));
        }
        // If this is a quick ticket with a nominal duration, call it an "instant"
        if (sb.length() <= 0) {
            // Anything under one minute, or zero or negative, gets the "instant" text.
            sb.append(loc(R.string.briroto_configurator_an_instant));
        }
        return sb.toString();
    }

    /**
     * Returns the message with "" around it
     *
     * @param ticketBuilder the ticket builder from which it comes
     * @return String "message"
     */
    public static String getMessageString(TicketBuilder ticketBuilder) {
        if (!Helpers.isEmpty(ticketBuilder._message)) {
            // "message"
            return "\"" + ticketBuilder._message + "\"";
        } else {
            return "";
        }

    }

    /**
     * Returns name composed of ticket, group, or first invite name or date/time
     *
     * @param ticket outgoing ticket sent
     * @return String event_name
     */
    public static String getOutboundTicketName(GTicket ticket) {
        // Precedence is: ticket name, then card name (or the removed-group title if the card is
        // gone), then the first invite's display name, then the start time.
        String name = ticket.getName();
        GPrimitive id;
        if (name != null) {
            return name;
        } else if ((id = HelperCards.getCardIdForTicket(ticket)) != null) {
            GCard card = AppHelper.getCardManager().findCardByCardId(id.getString());
            if (card != null) {
                return card.getName();
            } else {
                return loc(R.string.removed_group_title);
            }
        } else if (ticket.getInvites().length() >= 1) {
            GInvite invite = ticket.getInvites().at(0);
            InviteBuilder inviteBuilder = new InviteBuilder(true, invite.getType(), invite.getAddress(),
                    invite.getName(), false, false);
            return inviteBuilder.getDisplayName(true);
        } else {
            String time = textForEpochTime(ticket.getStartTime(), ticket.isActive());
            // Active tickets get a time only, wrapped in the sent-at format. Inactive ones get a
            // date and time. A start time of zero or less gives "".
            return ticket.isActive() ? String.format(loc(R.string.GRI_FORD_DSP_SENT_AT), time) : time;
        }
    }

    /**
     * Return a string recostituted from the invites of the ticketBuilder
     *
     * @param ticketBuilder the ticket being created
     * @return String to: recipients
     */
    public static String getRecipientsString(TicketBuilder ticketBuilder) {

        StringBuilder sb = new StringBuilder();

        // Invites are listed only when there is no ticket or the ticket has no card id. Otherwise
        // the card name replaces them.
        if (ticketBuilder.getTicket() == null || HelperCards.getCardIdForTicket(ticketBuilder.getTicket()) == null) {
            for (InviteBuilder invite : ticketBuilder._invites) {
                // Invites that canInviteBeSentBySdl() rejects are left out of the comma-separated
                // list.
                if(!canInviteBeSentBySdl(invite)){
                    continue;
                }

                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(invite.getDisplayName(false));
            }
        } else {
            GCard card = AppHelper.getCardManager().findCardByCardId(HelperCards.getCardIdForTicket(ticketBuilder.getTicket()).getString());
            if (card != null) {
                sb.append(card.getName());
            } else {
                sb.append(G.getStr(R.string.removed_group_title));
            }
        }
        // Always returns the formatted string. If no invite qualifies, the recipient part is
        // empty.
        return loc(R.string.GRI_SDL_TO__1ARG, sb.toString());
    }

    /**
     * Return the localized Sender and nickname if ticket exists, Unknown if ticket is null
     *
     * @param ticketBuilder TicketBuilder for outgoing glymps
     * @return String From: Sender
     */
    public static String getSenderString(TicketBuilder ticketBuilder) {
        String nickname;
        GTicket ticket = ticketBuilder.getTicket();

        if (ticket != null) {
            // Assumes every existing ticket has a user.
            nickname = ticket.getUser().getNickname();
        } else {
            nickname = loc(R.string.share_prompt_unknown_user);
        }

        return loc(R.string.from) + ": " + nickname;
    }

    public static String loc(int stringId) {
        // SdlService._locale must be assigned before any helper that localizes text is called.
        return SdlService._locale.getString(stringId);
    }

    public static String locQuantityString(int stringId, int count, Object... formatArgs) {
        return SdlService._locale.getQuantityString(stringId, count, formatArgs);
    }

    /**
     * sets newly received ticket and stores for server calls
     * @param ticket
     */
    public static void setActiveIncomingTicket(GTicket ticket) {
        _activeIncomingTicket = ticket;
    }

    /**
     * sets newly created ticket and stores for server calls
     * @param ticket
     */
    public static void setActiveTicket(GTicket ticket) {
        _activeTicket = ticket;
    }

    /**
     * Labels ticket invites with brand and ticket with source SDL
     *
     * @param ticket
     */
    public static void setBrandAndSourceOnTicket(SdlManager sdlManager, GTicket ticket) {
        // Every invite gets the same brand. The ticket must be a GTicketPrivate, or the cast below
        // throws ClassCastException.
        Iterator<GInvite> invites = ticket.getInvites().iterator();
        while (invites.hasNext()) {
            invites.next().setBrand("sdl_unknown");
        }
        ((GTicketPrivate)ticket).setSource("sdl_unknown");
    }

    /**
    * Format time assuming that it is supposed to be in local time zone.
    *
    * @param time      Epoch time to format (in milliseconds)
    * @param timeOnly  If true, time only, otherwise date and time
    * @return Specified time formatted as string
     */
    public static String textForEpochTime(long time, boolean timeOnly) {
        // Check for error condition
        if (time <= 0) {
            // Zero or negative times give "" instead of a 1970 date.
            return "";
        }

        // Create date
        Date date = new Date(time);
        DateFormat format;

        // Create formatter
        if (timeOnly) {
            format = DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }

        // Set time zone, format and return
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    public static long capDuration(long duration) {
        // The cap is 12 hours, or 43,200,000 ms. For example, 50,000,000 becomes 43,200,000.
        long maxDuration = 12 * 3600000L;
        if (duration > maxDuration) {
            return maxDuration;
        }

        // For values from 0 up to the cap, the number fits in an int, so the cast leaves it
        // unchanged.
        return (int) duration;
    }

    /**
     * Creates an AlertView with custom text and optional spoken audio
     * @param text
     * @param audioText If null, no audio; otherwise this text is spoken without the tone
     * @return SDL AlertView
     */
    public static AlertView createConfirmationAlert(String text, String audioText) {
        AlertView.Builder builder = new AlertView.Builder();
        builder.setText(text);
        builder.setTimeout(3);
        if(audioText != null){
            AlertAudioData audioData = new AlertAudioData(audioText);
            // The tone is turned off, so only the spoken text plays.
            audioData.setPlayTone(false);
            builder.setAudio(audioData);
        }
        AlertView alertView = builder.build();
        return alertView;
    }

    /**
     * Gets the localized string for the localization id
     *
     * @param stringId
     * @param formatArgs
     * @return String localized
     */
    public static String loc(int stringId, Object... formatArgs){
        // formatArgs fill the placeholders in the localized string.
        return SdlService._locale.getString(stringId, formatArgs);
    }
}
