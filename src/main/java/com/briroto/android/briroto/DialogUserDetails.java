/*
 * Shows live details for one group member in a dialog. onCreate takes the user and ticket from the
 * member, subscribes to the objects it watches and wires the action buttons. All text, colours and
 * progress are then drawn by refresh. refresh is reached through run's timed loop and through
 * eventsOccurred. onDismiss must undo exactly the subscriptions that onCreate made, with the same
 * null and isSelf checks, and must stop the loop.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.PartnerUtils;
import com.briroto.android.hal.Helpers;

import java.util.Locale;

/**
 * Details dialog for one group member. It listens to the group, user, ticket and, for the local
 * user, the GBriroto, and re-posts itself once a second so the elapsed time stays current.
 */
public class DialogUserDetails extends DialogBase implements GEventListener, Runnable
{
    /**
     * Only stores the two references; no views or listeners exist until onCreate. Either argument
     * may be null, and a null group makes the dialog treat the member as being in the null group.
     */
    public DialogUserDetails(GGroup group, GGroupMember member)
    {
        super();

        _group = group;
        _member = member;
    }

    /*
     * DialogBase
     */

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The content view must be set before any findDialogViewById call below or in refresh,
        // because those lookups search this layout.
        setDialogContentView(R.layout.dialog_details);

        //  see if this user belongs to the null group or not
        _nullGroup = ((_group == null) || G.get().getGroupsManager().isNullGroup(_group));

        //  pull out user object
        if (_member != null) {
            _user = _member.getUser();
            _ticket = _member.getTicket();
        }

        //  attach as listener
        if (_group != null) {
            _group.addListener(this);
        }

        if (_user != null) {
            _user.addListener(this);

            if (_user.isSelf()) {
                //  listen to our own briroto
                G.get().getBriroto().addListener(this);
            }
        }

        //  listen to the ticket for events
        if (_ticket != null) {
            _ticket.addListener(this);
        }

        Button streetViewB = (Button)findDialogViewById(R.id.streetView);
        Button routeB = (Button)findDialogViewById(R.id.route);
        Button linkB = (Button)findDialogViewById(R.id.linkWithoutGaaS);
        Button stopB = (Button)findDialogViewById(R.id.stop);

        // The route-to-user and Street View buttons are offered only for another user whose member
        // has a known location and only while AutoState is not in link mode. A null user or the
        // local user gets neither button.
        if (_user != null && !_user.isSelf()) {
            //  - Route to user and StreetView -
            GLocation location = H.getLocation(_member);
            if (!AutoState.getInstance().isLink() && location != null && location.hasLocation()) {
                String who = _user.getNickname();
                H.setText(streetViewB, G.getStr(R.string.button_show_route,
                    Helpers.isEmpty(who) ? getString(R.string.button_username_unknown) : who));
                H.setVisibility(streetViewB, View.VISIBLE);

                streetViewB.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The location is read again at click time because it may have moved or
                        // been lost since the dialog opened. A click with no location just closes
                        // the dialog.
                        GLocation location = H.getLocation(_member);
                        if (location != null && location.hasLocation()) {
                            //  - Route - use Briroto specific handler
                            PartnerUtils.routeTo(getContext(), location.getLatitude(), location.getLongitude());
                        }
                        dismiss();
                    }
                });

                // The Street View button appears only when H.isActivityIntentAvailable accepts the
                // intent built for the location as it stood at creation time.
                if (H.isActivityIntentAvailable(getStreetViewIntent(location))) {
                    H.setText(linkB, R.string.button_streetview);
                    H.setVisibility(linkB, View.VISIBLE);
                    linkB.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            GLocation location = H.getLocation(_member);
                            if (location != null && location.hasLocation()) {
                                streetView(location);
                            }
                            dismiss();
                        }
                    });
                }
            }
        }

        if (_ticket != null) {
            //  - Route -
            GPlace destination = _ticket.getDestination();
            if (!AutoState.getInstance().isLink() && destination != null && destination.hasLocation()) {
                // The destination is kept in _place so that the click handler routes to the place
                // seen when the button was set up. onDismiss clears it.
                _place = destination;
                String name = destination.getName();
                H.setText(routeB, G.getStr(R.string.button_show_route,
                        Helpers.isEmpty(name) ? getString(R.string.menu_show_route) : name));
                H.setVisibility(routeB, View.VISIBLE);

                routeB.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (_place != null && _place.hasLocation()) {
                            //  Use Briroto specific handler
                            PartnerUtils.routeTo(getContext(), _place.getLatitude(), _place.getLongitude());
                        }
                        dismiss();
                    }
                });
            }
        }

        // The stop button is shown only for another user in the null group. Clicking it takes the
        // stopWatching path for that user and then closes the dialog.
        if (_nullGroup && _user != null && !_user.isSelf()) {
            //  - Stop Watching -
            //  if this user belongs to the null group then we can stop watching it here
            H.setText(stopB, (_nullGroup ? R.string.button_stop_watching : R.string.button_leave_group));
            H.setVisibility(stopB, View.VISIBLE);

            stopB.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (_nullGroup) {
                        if (_user != null) {
                            _user.stopWatching();
                        }
                    }
                    else {
                        //  Use Briroto specific handler
                        DialogLeaveGroup.leave(_group);
                    }
                    dismiss();
                }
            });
        }

        //  update the elapsed time
        run();
    }

    @Override
    public void onDismiss(boolean configChange)
    {
        // Cancelling the pending post first ends the once-a-second loop started by run. Without
        // it, refresh would keep running on a dismissed dialog.
        G.get().cancelPost(this);

        if (_group != null) {
            //  remove as listener
            _group.removeListener(this);
        }

        if (_user != null) {
            //  remove from our own briroto
            if (_user.isSelf()) {
                // This mirrors the GBriroto registration made in onCreate for the local user. It
                // must happen before _user is cleared, because the isSelf check needs the user.
                G.get().getBriroto().removeListener(this);
            }

            //  remove as listener
            _user.removeListener(this);
            _user = null;
        }

        if (_ticket != null) {
            //  remove as listener
            _ticket.removeListener(this);
            _ticket = null;
        }

        _place = null;

        // On a configuration change, _group and _member are kept, and a later onCreate derives
        // _user and _ticket from them again. Otherwise every reference is dropped.
        if (!configChange) {
            _group = null;
            _member = null;
        }

        super.onDismiss(configChange);
    }

    /*
     * Runnable
     */

    @Override
    public void run()
    {
        // Refresh before reposting, so the first call from onCreate draws immediately and every
        // later tick redraws and then schedules the next tick 1000 ms on.
        refresh();
        G.get().postToMainThread(this, 1000L);   //  update the elapsed time
    }

    /*
     * Private methods
     */

    final void streetView(GLocation location)
    {
        G.get().getWindowManager().getCurrentActivity().startActivity(getStreetViewIntent(location));
    }

    private Intent getStreetViewIntent(GLocation location)
    {
        // The coordinates are formatted with Locale.US so the decimal separator is always a dot,
        // for example 12.5 becomes 12.5000000. When there is no bearing, the field after cbp=1, is
        // left empty.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(("google.streetview:cbll=" +
                String.format(Locale.US, "%.7f,%.7f", location.getLatitude(), location.getLongitude()) +
                "&cbp=1," + (location.hasBearing() ? location.getBearing() : "") + ",,,")));
    }

    private void refresh()
    {
        Resources r = getContext().getResources();
        ViewGroup wrap = (ViewGroup) findDialogViewById(R.id.dialog_details);
        Photo photo = (Photo)findDialogViewById(R.id.photoImage);
        TextView message = (TextView)findDialogViewById(R.id.message);
        TextView groupName = (TextView)findDialogViewById(R.id.groupName);
        TextView nickName = (TextView)findDialogViewById(R.id.nickName);
        TextView elapsed = (TextView)findDialogViewById(R.id.elapsed);
        TextView place = (TextView)findDialogViewById(R.id.placeName);
        TextView remaining = (TextView)findDialogViewById(R.id.remaining);
        TextView speedUnits = (TextView)findDialogViewById(R.id.speed_units);
        TextView speedValue = (TextView)findDialogViewById(R.id.speed);
        TextView altUnits = (TextView)findDialogViewById(R.id.altitude_units);
        TextView altValue = (TextView)findDialogViewById(R.id.altitude);
        TextView eta = (TextView)findDialogViewById(R.id.eta);
        ViewGroup onMyWayB = (ViewGroup)findDialogViewById(R.id.onMyWayRow);
        ViewGroup etaRow = (ViewGroup)findDialogViewById(R.id.etaRow);
        ProgressBar etaProgressBar = (ProgressBar) findDialogViewById(R.id.etaProgressBar);

        wrap.setSelected(true);

        // Each source object may be null, and every string derived from a missing object stays
        // null. safeStr and isEmpty below turn null into blank or hidden fields.
        String groupNameStr = (_group != null) ? H.clean(_group.getName()) : null;
        String nickNameStr = (_user != null) ? H.clean(_user.getNickname()) : null;
        String msg = (_ticket != null) ? H.clean(_ticket.getMessage()) : null;
        GPlace destination = ((_ticket != null) ? _ticket.getDestination() : null);
        String placeStr = ((destination != null && destination.hasLocation()) ? H.clean(destination.getName()) : null);
        long now = G.get().getBriroto().getTime();
        long elapsedMs = 0;
        long remainingMs = 0;
        long etaMs = 0;
        long progressMs = 0;
        //  negative values mark speed and altitude as unknown
        float speedMps = -Float.MAX_VALUE;
        float altitudeM = -Float.MAX_VALUE;
        long locationTime = 0;

        if (_ticket != null) {
            long start = _ticket.getStartTime();
            long end = _ticket.getExpireTime();
            // Example: start=1000, end=61000, now=31000 gives remainingMs 30000 and a full span of
            // 60000. A ticket that has expired yields 0, and a ticket with no valid start or end
            // yields a span of 0.
            remainingMs = ((end > now) ? (long)(end - now) : 0);
            progressMs = ((start > 0 && end > start) ? (long)(end - start) : 0);
        }

        //  calculate elapsed time
        if (progressMs > remainingMs) {
            // Continuing the example: elapsedMs = 60000 - 30000 = 30000. If the span is not larger
            // than the remaining time, elapsed stays 0.
            elapsedMs = (progressMs - remainingMs);
        }

        //  calculate ETA
        if (remainingMs > 0 && _ticket != null) {
            // The ETA is read only while the ticket is still running. progressMs is then redefined
            // as elapsed plus ETA, so the bar's total can differ from the ticket span.
            etaMs = _ticket.getEta();
        }

        //  progress total
        progressMs = elapsedMs + etaMs;

        //  pull out speed and altitude
        boolean hasDriven = false;
        if (_user != null) {
            // An accent colour for speed and altitude is chosen for the local user, or for anyone
            // whose ticket still has time left.
            hasDriven = (_user.isSelf() || remainingMs > 0);
            GLocation location = H.getLocation(_member);
            if (location != null) {
                locationTime = location.getTime();
                if (location.hasSpeed()) {
                    speedMps = location.getSpeed();
                }
                if (location.hasAltitude()) {
                    altitudeM = location.getAltitude();
                }
            }
        }

        //  pull out time
        if (_ticket != null && (locationTime <= 0 || _ticket.getExpireTime() < locationTime)) {
            // When there is no location timestamp, or the location is newer than the ticket
            // expiry, the expiry time is used. The time shown is therefore never later than when
            // the ticket ended.
            locationTime = _ticket.getExpireTime();
        }

        long msSinceUpdate = -1;
        if (locationTime > 0) {
            // -1 means no timestamp and hides the elapsed field. A timestamp in the future is
            // clamped to 0.
            msSinceUpdate = (now > locationTime) ? (long)(now - locationTime) : 0;
        }

        if (!Helpers.isEmpty(msg)) {
            // A non-empty message is wrapped in a format string. An empty or absent message leaves
            // the text blank.
            msg = G.getStr(R.string.string_format277, Helpers.isEmpty(msg) ? getString(R.string.message_no_message) : msg);
        }
        H.setText(message, Helpers.safeStr(msg));

        //  name
        photo.attachUser(_user);

        //  group
        H.setText(groupName, Helpers.safeStr(groupNameStr));
        H.setVisibility(groupName, Helpers.isEmpty(groupNameStr) ? View.GONE : View.VISIBLE);

        //  time since last update
        if (msSinceUpdate >= 0) {
            // The "just now" text is used only for the local user with an update under 10 s old.
            // Everyone else gets a formatted duration.
            if (msSinceUpdate < 10000 && _user != null && _user.isSelf()) {
                H.setText(elapsed, R.string.string_updated_time_just_now);
            }
            else {
                H.setText(elapsed, G.getStr(R.string.string_updated_time, H.ElapsedToStr(msSinceUpdate)));
            }
            H.setVisibility(elapsed, View.VISIBLE);
        }
        else {
            H.setVisibility(elapsed, View.GONE);
        }

        H.setText(nickName, Helpers.safeStr(nickNameStr));

        //  destination
        H.setText(place, Helpers.safeStr(placeStr));
        H.setVisibility(place, Helpers.isEmpty(placeStr) ? View.GONE : View.VISIBLE);

        //  destination name
        H.setText(place, Helpers.safeStr(placeStr));

        //  ETA
        H.setText(eta, H.getFormattedTimeText(etaMs, r.getColor(R.color.briroto_accent)));

        //  progress
        if (etaMs > 0) {
            // Bar values are in whole seconds. With elapsed 30000 ms and ETA 20000 ms, max is 50
            // and progress is 30.
            etaProgressBar.setMax((int) (progressMs / 1000));
            etaProgressBar.setProgress((int) (elapsedMs / 1000));
            H.setVisibility(etaRow, View.VISIBLE);
        }
        else {
            H.setVisibility(etaRow, View.GONE);
        }

        //  time remaining
        boolean useAccentColor = hasDriven;
        boolean showOnMyWay = false;
        if (remainingMs > 0) {
            remaining.setTextColor(r.getColor(R.color.briroto_accent));
            H.setText(remaining, H.getFormattedTimeText(remainingMs, r.getColor(R.color.briroto_accent)));

            // _ticket is non-null here, because remainingMs is above zero only when the ticket
            // block set it. The row is shown when the owner id matches the literal.
            GAppProfile owner = _ticket.getOwner();
            showOnMyWay = (owner != null && "gogo".equals(owner.getId()));
        }
        else {
            remaining.setTextColor(r.getColor(R.color.briroto_warning));
            H.setText(remaining, R.string.string_ended);
        }

        H.setVisibility(onMyWayB, showOnMyWay ? View.VISIBLE : View.GONE);

        H.setText(speedUnits, r.getString(G.get().isMetric() ? R.string.select_speed_metric : R.string.select_speed_imperial));

        //  speed
        speedValue.setTextColor(r.getColor(useAccentColor ? R.color.briroto_accent : R.color.briroto_primary_light));
        // The -Float.MAX_VALUE starting value is negative, so a location without speed shows the
        // unknown text.
        if (speedMps < 0) {
            H.setText(speedValue, R.string.text_field_unknown);
        }
        else {
            H.setText(speedValue, H.speedToStr(speedMps, false));
        }

        H.setText(altUnits, r.getString(G.get().isMetric() ? R.string.select_distance_metric : R.string.select_distance_imperial));

        //  altitude
        altValue.setTextColor(r.getColor(useAccentColor ? R.color.briroto_accent : R.color.briroto_primary_light));
        //  anything this far below sea level counts as unknown
        if (altitudeM < -6.37805E07F) {
            H.setText(altValue, R.string.text_field_unknown);
        }
        else {
            // Meters are converted to feet when not metric and truncated to an int. For example,
            // 100 m gives 328. %,d adds the default locale's grouping separators.
            int altInMeasureUnits = (int)(G.get().isMetric() ? altitudeM : altitudeM * 3.2808399);
            String s = String.format("%,d", altInMeasureUnits);
            H.setText(altValue, s);
        }
    }

    /*
     * GEventListener methods
     */

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // The listener ids and event masks are matched as given. Only a match sets update, and
        // refresh runs at most once per call.
        boolean update = false;

        if (10 == listener) {
            if ((events & 0x80000) != 0) {
                update = true;
            }

            // When the event concerns this member, the ticket subscription is moved. The old
            // ticket loses this listener before the member's current ticket gains it, so at most
            // one ticket holds it and onDismiss removes the right one.
            if ((events & 0x600) != 0 && obj == _member) {
                //  remove as listener
                if (_ticket != null) {
                    _ticket.removeListener(this);
                    _ticket = null;
                }

                //  now grab the new ticket
                _ticket = _member.getTicket();

                //  now add this back as listener
                if (_ticket != null) {
                    _ticket.addListener(this);
                }

                update = true;
            }
        }
        else if (3 == listener) {
            if ((events & 1) != 0) {
                update = true;
            }
        }
        else if (4 == listener) {
            update = true;

            if ((events & 0x142) != 0) {
                // Any event from this source refreshes, except that when a bit in 0x142 is set, a
                // refresh happens only if bit 0x80 is also set or no bit of 0x531f7fa is set.
                update = ((events & 0x80) != 0) || ((events & 0x531f7fa) == 0);
            }
        }

        if (update) {
            refresh();
        }
    }

    /*
     * Private data
     */

    GGroup _group;
    /**
     * This is the member whose details are shown. It is the source that _user and _ticket are read
     * from in onCreate, and it is replaced in eventsOccurred.
     */
    GGroupMember _member;
    /**
     * This is the ticket currently subscribed to. eventsOccurred can swap it, and onDismiss
     * unsubscribes from whichever one is held.
     */
    private GTicket _ticket;
    GPlace _place;
    /**
     * This is set only when _member is non-null. The isSelf check on it decides the GBriroto
     * subscription and several display choices.
     */
    GUser _user;
    /**
     * This is true when there is no group or the groups manager reports it as the null group. It
     * gates the stop button.
     */
    boolean _nullGroup;
}
