/*
 * Shows one user's avatar, name, ETA, time since the last location update, speed and ticket
 * message in a card, and keeps those fields current. setUserAndTicket swaps the user and ticket,
 * moves the card's listener registrations from the old pair to the new one, and then redraws
 * everything through updateAllFields. Later redraws come from events that the API object, user and
 * ticket send to eventsOccurred, and from a one-second CountDownTimer that runs while the ticket
 * is active and unexpired. setBranding computes the nickname and avatar overrides, which take
 * effect on the next redraw. Attaching to a window subscribes, and detaching unsubscribes and
 * stops the timer.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.FormattedTextBuilder;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

/**
 * Custom widget for showing a user's avatar, nickname and sharing details. It updates itself by
 * listening to the Briroto API for changes.
 */
public class UserDisplayCard extends FrameLayout implements GEventListener {
    private final CircleImageViewEx _avatar;
    private final TextView _name;
    private final TextView _eta;
    private final TextView _lastUpdate;
    private final TextView _speed;
    private final TextView _message;
    /**
     * Ticks once per second until the ticket's expiry time. updateCountdownTimer replaces it on
     * each call, and it is cancelled on detach and before a new user and ticket are set.
     */
    private CountDownTimer _countdownTimer;

    public interface UserDisplayCardListener {
        void onCardPressed(GUser user, GTicket ticket);
    }

    private UserDisplayCardListener _listener;
    private GGroupBranding _branding;
    /**
     * Branding nickname, used instead of the user's own nickname when it is not empty.
     */
    private String _nicknameOverride;
    /**
     * Branding avatar image, attached directly instead of the user's avatar when it is not null.
     */
    private GImage _avatarOverride;
    private GUser _user;
    private GTicket _ticket;
    /**
     * When true, the branding's nickname and avatar apply even if the branding does not apply them
     * to members.
     */
    private boolean _isTagOwner = false;

    public UserDisplayCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this FrameLayout, so the lookups below find its
        // child views.
        View view = inflater.inflate(R.layout.view_user_display_card, this, true);
        _avatar = view.findViewById(R.id.avatar);
        _name = view.findViewById(R.id.name);
        _eta = view.findViewById(R.id.eta);
        _lastUpdate = view.findViewById(R.id.last_update);
        _speed = view.findViewById(R.id.speed);
        _message = view.findViewById(R.id.message);
        // A click passes the current user and ticket to the listener, and either may be null.
        view.setOnClickListener(v -> onCardClick(v));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unsubscribe in onDetachedFromWindow, so the card only hears events while
        // it is on screen.
        subscribe();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribe();
        // Stops the timer so its ticks no longer update a card that has left the window.
        cancelCountdownTimer();
    }

    /**
     * A non-null branding sets each override only if this card is the tag owner or the branding
     * applies it to members. A null branding clears both overrides. Nothing is redrawn here.
     */
    public void setBranding(GGroupBranding branding) {
        _branding = branding;
        if(branding != null) {
            if(_isTagOwner || branding.isNicknameAppliedToMembers()) {
                _nicknameOverride = branding.getTagNickname();
            }
            if(_isTagOwner || branding.isAvatarAppliedToMembers()) {
                _avatarOverride = branding.getAvatar();
            }
        }
        else {
            _nicknameOverride = null;
            _avatarOverride = null;
        }
    }

    public void setIsTagOwner(boolean isOwner) {
        _isTagOwner = isOwner;
        // Reapplies the stored branding so the new owner flag changes the overrides.
        setBranding(_branding);
    }

    public void setListener(UserDisplayCardListener listener) {
        _listener = listener;
    }

    public void setUserAndTicket(GUser user, GTicket ticket) {
        // Unsubscribing runs while _user and _ticket still hold the old objects, so the listener
        // is removed from the sinks it was added to before the fields are replaced.
        unsubscribe();
        cancelCountdownTimer();

        _user = user;
        _ticket = ticket;

        subscribe();

        updateAllFields();

        // Hide the card, keeping its space in the layout, while there is no user.
        setVisibility(user == null ? INVISIBLE : VISIBLE);
    }

    private void cancelCountdownTimer() {
        if(_countdownTimer != null) {
            _countdownTimer.cancel();
        }
    }

    private String getEtaString(long eta) {
        // Example: eta 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5,
        // so the hours-and-minutes format is used. An eta of 45,000 ms gives 0, 0 and 45, which
        // uses the seconds-only format.
        int hours = (int)(eta / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int)(eta / DateUtils.MINUTE_IN_MILLIS) % 60;
        int seconds = (int)(eta / DateUtils.SECOND_IN_MILLIS) % 60;
        String etaStr;

        if(hours > 0) {
            // ETAs longer than 1 hour.
            etaStr = G.getStr(R.string.map_time_hours_minutes_1d_2d, hours, minutes);

        } else if(minutes > 0) {
            // ETAs longer than 1 minute.
            etaStr = G.getStr(R.string.map_time_minutes_seconds_1d_2d, minutes, seconds);

        } else {
            // ETAs shorter than 1 minute.
            etaStr = G.getStr(R.string.map_time_seconds_1d, seconds);
        }

        return etaStr;
    }

    private void onCardClick(View view) {
        if(_listener != null) {
            _listener.onCardPressed(_user, _ticket);
        }
    }

    private void subscribe() {
        // Registers on the API object and also on the user and ticket, each used as a GEventSink,
        // when they are present. unsubscribe mirrors these steps for the same fields.
        G.get().getBriroto().addListener(this);

        GEventSink sink = _user;
        if(sink != null) {
            sink.addListener(this);
        }
        sink = _ticket;
        if(sink != null) {
            sink.addListener(this);
        }
    }

    private void unsubscribe() {
        G.get().getBriroto().removeListener(this);

        GEventSink sink = _user;
        if(sink != null) {
            sink.removeListener(this);
        }
        sink = _ticket;
        if(sink != null) {
            sink.removeListener(this);
        }
    }

    private void updateAllFields() {
        // The timer restarts only when both user and ticket exist and the ticket is active. With
        // no user, nothing below runs, and setUserAndTicket hides the card instead.
        if(_user != null && _ticket != null && _ticket.isActive()) {
            updateCountdownTimer(_ticket);
        }

        if(_user != null) {
            // Update avatar.
            if(_avatarOverride != null) {
                _avatar.attachImage(_avatarOverride);
            }
            else {
                _avatar.showDefault();
                _avatar.attachUser(_user);
            }

            // Update nickname.
            final String displayName;
            // Nickname order: a non-empty override first, then the user's nickname if it is not
            // null, then the unknown-user string.
            if(!Helpers.isEmpty(_nicknameOverride)) {
                displayName = _nicknameOverride;
            }
            else {
                if(_user.getNickname() != null) {
                    displayName = _user.getNickname();
                } else {
                    displayName = G.getStr(R.string.invite_builder_unknown_user);
                }
            }
            _name.setText(displayName);

            updateEtaText();
            updateLastUpdateText();
            updateSpeedText();
            updateMessage();
        }
    }

    private void updateCountdownTimer(GTicket ticket) {
        cancelCountdownTimer();

        // timeLeft stays 0 for a ticket at or past its expiry, so no timer starts. Example: an
        // expiry 10,000 ms ahead ticks about every second for 10 s.
        long timeLeft = 0;
        long currentTime = BrirotoUtils.currentTime();
        if (ticket.getExpireTime() > currentTime) {
            timeLeft = ticket.getExpireTime() - currentTime;
        }

        // If the ticket hasn't expired yet, start up the countdown timer.
        if (0 != timeLeft) {
            _countdownTimer = new CountDownTimer(timeLeft, DateUtils.SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    refreshLastUpdateText(UserDisplayCard.this);
                    refreshEtaText(UserDisplayCard.this);
                    refreshSpeedText(UserDisplayCard.this);
                }

                @Override
                public void onFinish() {
                    // The final redraw calls updateCountdownTimer again, but the ticket has now
                    // expired, so timeLeft is 0 and no new timer starts.
                    refreshAllFields(UserDisplayCard.this);
                }
            };
            _countdownTimer.start();
        }
    }

    /**
     * These static forwarders let the timer's anonymous subclass reach this widget's private
     * update methods.
     */
    private static void refreshAllFields(UserDisplayCard widget) {
        widget.updateAllFields();
    }

    private static void refreshEtaText(UserDisplayCard widget) {
        widget.updateEtaText();
    }

    private static void refreshLastUpdateText(UserDisplayCard widget) {
        widget.updateLastUpdateText();
    }

    private static void refreshSpeedText(UserDisplayCard widget) {
        widget.updateSpeedText();
    }

    private void updateEtaText() {
        // Only display an ETA if the ticket is active and it's heading toward a destination.
        if(_ticket != null && _ticket.isActive() && _ticket.getEta() > 0) {
            // Builds text such as the "arrives in" string followed by a space and the ETA in bold.
            Spanned etaText = new FormattedTextBuilder().
                    append(G.getStr(R.string.arrives_in))
                    .append(' ')
                    .beginBold()
                    .append(getEtaString(_ticket.getEta()))
                    .endBold().
                    toSpanned();
            H.setVisibility(_eta, VISIBLE);
            H.setText(_eta, etaText);
            return;
        }

        H.setVisibility(_eta, GONE);
    }

    private void updateLastUpdateText() {
        // Check if the user has expired their ticket.
        if (_ticket != null && !_ticket.isActive()) {
            H.setText(_lastUpdate, R.string.not_sharing);

        } else {
            // Try to get a location.
            GLocation loc = H.getLocation(_user, _ticket);

            // Figure out the last time the user updated their location.
            long lastUpdateTime = 0;
            // lastUpdateTime stays 0 when there is no location or it has no time, and 0 selects
            // the not-available text.
            if (null != loc && loc.hasTime()) {
                lastUpdateTime = loc.getTime();
            }

            // Show friendly message if there's no last location update.
            if (lastUpdateTime <= 0) {
                H.setText(_lastUpdate, R.string.location_not_available);
            } else {
                long elapsedTime = 0;
                long currentTime = BrirotoUtils.currentTime();
                // A location time ahead of the local clock gives an elapsed time of 0, not a
                // negative one.
                if (currentTime > lastUpdateTime) {
                    elapsedTime = currentTime - lastUpdateTime;
                }

                Spanned lastUpdateText = new FormattedTextBuilder().
                        append(G.getStr(R.string.updated))
                        .append(' ')
                        .append(G.getStr(R.string.common_ago_1s, H.ElapsedToStr(elapsedTime, true, true)))
                        .toSpanned();
                H.setText(_lastUpdate, lastUpdateText);
            }
        }
    }

    private void updateMessage() {
        // The empty default, kept when the ticket is missing or inactive, hides the message view.
        String messageStr = "";

        // Get and display the message set on the ticket, if it's active.
        if(_ticket != null && _ticket.isActive()) {
            messageStr = _ticket.getMessage();
        }

        if(Helpers.isEmpty(messageStr)) {
            H.setVisibility(_message, GONE);
        }
        else {
            // The message is shown wrapped in double quotes.
            H.setText(_message, "\"" + messageStr + "\"");
            H.setVisibility(_message, VISIBLE);
        }
    }

    private void updateSpeedText() {
        if(_ticket != null && _ticket.isActive()) {
            // Try to get a location.
            GLocation loc = H.getLocation(_user, _ticket);

            // Try to get the speed.
            float speed = -1;
            if(loc != null && loc.hasSpeed()) {
                speed = loc.getSpeed();
            }

            if (speed >= 0) {
                String speedStr = H.speedToStr(speed, true);
                H.setText(_speed, speedStr);
                H.setVisibility(_speed, VISIBLE);
                return;
            }
        }

        H.setVisibility(_speed, GONE);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Refresh the card when a relevant change is reported.
        switch (type) {
            case 1:
                // Each event type is tested against its own bit mask of codes, and only matching
                // codes trigger a full redraw. Type 1 events also count only when the shown user
                // is the local user. Other types are ignored.
                if ((0 != (code & 0xf8000)) && (_user != null) && (_user.isSelf())) {
                    updateAllFields();
                }
                break;

            case 3:
                if (0 != (code & 2)) {
                    updateAllFields();
                }
                break;

            case 4:
                if (0 != (code & 0x531f7fa)) {
                    updateAllFields();
                }
                break;
        }
    }
}
