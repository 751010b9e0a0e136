package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/* default */ class LocationAppend extends ApiEndpointBasic {
    //  Construction.
    public LocationAppend(GBrirotoPrivate briroto, GTicketPrivate ticket, GLinkedList<GLocation> locations) {
        // The sibling flag, refresh time and speed-sharing setting are read once here, so later
        // config changes do not alter this request. A null ticket leaves the id null, and the ids
        // parameter is then left out of the URL.
        _briroto = briroto;
        _ticketId = (ticket == null) ? null : ticket.getId();
        _locations = locations;
        _siblingTickets = _briroto.areSiblingTicketsAllowed();
        _lastRefresh = _briroto.getCorrectedTime().getInvitesLastRefresh(true);
        _shareSpeed = _briroto.getConfig().isSharingSpeed();
        _post = null;
        _parser = new UserInvites.InvitesParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder url) {
        //  Assemble endpoint.
        url.append("tickets/append_location?since=");
        url.append(_lastRefresh);

        //  Enable expired tickets if necessary.
        if (0 != _lastRefresh) {
            url.append("&expired=true");
        }

        //  Add in list of specific tickets if specified.
        if (!Helpers.isEmpty(_ticketId)) {
            url.append("&ids=");
            url.append(_ticketId);
        }

        //  Include related tickets if necessary.
        if (_siblingTickets) {
            url.append("&siblings=true");
        }

        return true;
    }

    @Override
    public int methodType() {
        return 2;
    }

    @Override
    public String post() {
        // The body is built once and reused until cancel clears it, so later changes to the
        // location list do not show up in it.
        if (!Helpers.isEmpty(_post)) {
            return _post;
        }

        //  Initialize. Fields are: time, latitude, longitude, speed, bearing, altitude, haccuracy, vaccuracy.
        //  The value 268435455 marks a field that is not available.
        final int numFields = 8;
        // btime holds the last sent entry and ctime the current one. Each sent field is written as
        // its difference from btime. Starting btime at zero makes the first entry's deltas equal
        // to its absolute values.
        long[] btime = new long[numFields];
        long[] ctime = new long[numFields];
        for (int jj = 0; jj < numFields; ++jj) {
            btime[jj] = 0;
        }

        //  Grab the number of entries to send up and get ready to process.
        int count = _locations.size();
        int obase = 0;
        // With an empty list olast is -1, the loop never runs and the body is "[]".
        int olast = count - 1;
        boolean send;

        //  Walk available entries.
        StringBuilder data = new StringBuilder(count * 100);
        data.append('[');
        Enumeration<GLocation> iter = _locations.elements();
        while (iter.hasMoreElements()) {
            //  Grab current entry.
            GLocation location = iter.nextElement();

            //  Time
            ctime[0] = location.getTime();

            //  Latitude
            ctime[1] = (long)(location.getLatitude() * 1E06);

            //  Longitude
            ctime[2] = (long)(location.getLongitude() * 1E06);

            //  Speed
            ctime[3] = (_shareSpeed && location.hasSpeed()) ? (long)(location.getSpeed() * 100.0f) : 268435455L;

            //  Bearing
            ctime[4] = (location.hasBearing()) ? (long)location.getBearing() : 268435455L;

            //  Altitude
            ctime[5] = (location.hasAltitude()) ? (long)location.getAltitude() : 268435455L;

            //  Accuracy
            ctime[6] = (location.hasHAccuracy()) ? (long)location.getHAccuracy() : 268435455L;

            //  VAccuracy
            ctime[7] = (location.hasVAccuracy()) ? (long)location.getVAccuracy() : 268435455L;

            //  See if differences are worth appending or not.
            if ((obase != 0) && (obase != olast)) {
                //  Compare current entry against previous entry.
                send = false;
                // The loop starts at 1, so time is not compared. A middle entry that matches the
                // last sent one in everything but time is dropped. btime changes only when an
                // entry is sent, so this compares against the last sent entry, not the one just
                // before it.
                for (int jj = 1; jj < numFields; ++jj) {
                    if (btime[jj] != ctime[jj]) {
                        send = true;
                        break;
                    }
                }
            } else {
                //  First and last entries are always sent without question.
                send = true;
            }

            //  Add to output list.
            if (send) {
                //  Begin.
                data.append('[');

                //  Determine what to put out (skip trailing unavailable fields).
                int emax;
                // Trailing unavailable fields are left out. Unavailable fields that come before
                // the last available one are written as null.
                for (emax = numFields - 1; emax >= 0 && 268435455L == ctime[emax]; --emax) {
                }

                //  Put out selected entries.
                long current;
                for (int jj = 0; jj <= emax; ++jj) {
                    current = ctime[jj];
                    if (268435455L != current) {
                        // Example: times 1000 and then 1600 are written as 1000 and 600. When the
                        // base field was unavailable, the full value is written; a speed of 5.25
                        // after a missing speed is sent as 525.
                        data.append((268435455L != btime[jj]) ? (current - btime[jj]) : current);
                    } else {
                        data.append("null");
                    }
                    if (emax != jj) {
                        data.append(',');
                    }
                }

                //  Finish.
                data.append(']');
                // The last entry is always sent, so the array never ends with a comma.
                if (obase != olast) {
                    data.append(',');
                }

                //  Save current entry as base for the next.
                for (int jj = 0; jj < numFields; ++jj) {
                    // Unavailable markers are copied too, so the next value of such a field is
                    // sent in full rather than as a delta.
                    btime[jj] = ctime[jj];
                }
            }

            //  Go to the next entry.
            ++obase;
        }

        //  Finish and return what we have.
        data.append(']');
        _post = data.toString();
        return _post;
    }

    @Override
    public boolean process() {
        //  Check result and process update if all came back ok.
        boolean success = false;
        // Invites are applied only when the result is "ok". Any other result leaves state
        // unchanged and reports failure.
        if (_parser._result.equals("ok")) {
            //  Process parsed data.
            UserInvites.processInvites(_briroto, _parser);

            _briroto.getServerPost().rememberEvents(2048);

            success = true;
        }
        return success;
    }

    @Override
    public void cancel() {
        //  Discard current state.
        _post = null;
        // A fresh parser keeps a retried request from mixing in data from the cancelled one, and
        // _handler must be the same object that process reads. Clearing _post rebuilds the body
        // from the same list.
        _parser = new UserInvites.InvitesParser();
        _handler = _parser;
    }

    private GBrirotoPrivate _briroto;
    private UserInvites.InvitesParser _parser;
    private GLinkedList<GLocation> _locations;
    private String _ticketId;
    private long _lastRefresh;
    private boolean _siblingTickets;
    private boolean _shareSpeed;
    private String _post;
}
