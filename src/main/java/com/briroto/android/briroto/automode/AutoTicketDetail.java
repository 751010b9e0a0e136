/*
 * A clickable view that shows one ticket as a photo, a name line and a column of rows: remaining
 * or set time, destination, message, then one row per invitee. The caller sets the mode and the
 * inactive-time flag, then calls setTicket, which builds all rows and calls updateTime to fill the
 * time row. In history or favorite mode, a tap opens ActivityAutoTicketSend with the stored
 * position, so that position must index the same list the mode names.
 */
package com.briroto.android.briroto.automode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GTicketPrivate;

public class AutoTicketDetail extends LinearLayout {

    // The mode of the ticket detail
    public enum Mode {
        // The ticket being shown is not
        // clickable in any way
        Mode_None,

        // The ticket being shown is part
        // of the history list
        Mode_History,

        // The ticket being shown is part
        // of the favorites list
        Mode_Favorite
    }

    /**
     * Container receiving the rows built by setTicket; each call to setTicket appends a new set of
     * rows.
     */
    private LinearLayout _itemLayout;

    private Photo        _photo;
    private TextView     _name;
    /**
     * Time row kept as a field so updateTime can refresh it after setTicket has built it.
     */
    private AutoUserDetailItem _time;

    private TicketBuilder _ticketBuilder;

    /**
     * Read by setTicket, so setMode must come before it to change the name text and to install the
     * click handler.
     */
    private Mode         _mode;
    /**
     * Index passed to ActivityAutoTicketSend when tapped; it must match the list chosen by _mode.
     */
    private int          _position;
    private boolean      _showTimeForInactiveTicket;

    private Context      _context;

    public AutoTicketDetail(Context context) {
        super(context);
        create(this, context);
    }

    public AutoTicketDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(this, context);
    }

    public AutoTicketDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        create(this, context);
    }

    /**
     * Inflates the layout into this view and looks up the shared children; the defaults are
     * Mode_None, which adds no click handler, and showing time for inactive tickets.
     */
    protected void create(ViewGroup parent, Context context) {
        _context = context;

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.auto_ticket_detail, parent, true);

        setClickable(true);

        _photo       = (Photo)findViewById(R.id.photo);
        _name        = (TextView)findViewById(R.id.name);
        _itemLayout  = (LinearLayout)findViewById(R.id.item_layout);

        _itemLayout.setClickable(true);

        _mode = Mode.Mode_None;
        _showTimeForInactiveTicket = true;
    }

    public void setMode(Mode mode) {
        _mode = mode;
    }

    // When shown inside a detail container, hides the bottom bar
    // and clears the item background.
    public void setContainedMode(boolean enable) {
        try {
            final View v = findViewById(R.id.bottom_bar);

            if (null != v) {
                v.setVisibility(enable ? View.GONE : View.VISIBLE);
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        }

        if (enable) {
            try {
                final View v = findViewById(R.id.item);

                if (null != v) {
                    v.setBackgroundResource(0);
                }
            } catch (Throwable t) {
                Debug.ex(t, false);
            }
        }
    }

    public void showTimeForInactiveTicket(boolean show) {
        _showTimeForInactiveTicket = show;
    }

    public void setTicket(GTicket ticket) {
        setTicket(ticket, 0);
    }

    public void setTicket(GTicket ticket, int position) {
        // The builder supplies the ticket back to updateTime and the invite names for the name
        // line.
        _ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav");

        if (null != _ticketBuilder) {

            _position = position;

            // The builder now sets only an ImageViewEx: the row shows the default picture.
            _photo.setImage(R.drawable.ic_person_white_on_grey);

            // Favorites show the ticket's own name; every other mode shows the names of the
            // invitees.
            if (_mode == Mode.Mode_Favorite ) {
                H.setText(_name, ((GTicketPrivate) ticket).getName());
            } else {
                H.setText(_name, _ticketBuilder.getInviteNames());
            }

            // Child ids count up from this view's id times 100, so a view with id 5000 and two
            // invitees gives ids 500000 to 500004.
            final int idBase = getId() * 100;
            int id = idBase;

            _time = new AutoUserDetailItem(_context);
            _time.setId(id++);

            // Needs _time to exist, so it runs after _time is created and before the row is added
            // to the layout.
            updateTime();

            _itemLayout.addView(_time);

            AutoUserDetailItem destination = new AutoUserDetailItem(_context);
            destination.setId(id++);
            final GPlace destinationPlace = ticket.getDestination();
            destination.setIcon(null != destinationPlace ? R.drawable.ic_auto_ticket_destination : R.drawable.ic_auto_ticket_no_destination);
            destination.setTextColor(_context.getResources().getColor(null != destinationPlace ? R.color.color_text_briroto : R.color.color_darker_gray));
            destination.setText(null != destinationPlace ? destinationPlace.getName(): _context.getString(R.string.auto_no_destination));
            _itemLayout.addView(destination);

            AutoUserDetailItem message = new AutoUserDetailItem(_context);
            message.setId(id++);
            message.setIcon(null != ticket.getMessage() ? R.drawable.ic_auto_ticket_message : R.drawable.ic_auto_ticket_no_message);
            message.setTextColor(_context.getResources().getColor(null != ticket.getMessage() ? R.color.color_text_briroto : R.color.color_darker_gray));
            message.setText(null != ticket.getMessage() ? ticket.getMessage() : _context.getString(R.string.auto_no_message));
            _itemLayout.addView(message);

            GArray<GInvite> inviteesArray = ticket.getInvites();

            for (int i = 0; i < inviteesArray.length(); ++i) {
                AutoUserDetailItem invitee = new AutoUserDetailItem(_context);
                invitee.setId(id++);
                invitee.setIcon(R.drawable.ic_auto_ticket_invitee);
                invitee.setTextColor(_context.getResources().getColor(R.color.color_text_briroto));
                invitee.setText(inviteesArray.at(i).getName());
                _itemLayout.addView(invitee);
            }

            // Tapping the detail opens the send screen for this ticket.
            if (_mode != Mode.Mode_None) {
                final View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTicketSendActivity();
                    }
                };

                this.setOnClickListener(clickListener);
                _itemLayout.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Must run after setTicket, which creates _ticketBuilder and _time. An active ticket shows
     * time left until expiry; an inactive one shows its set duration.
     */
    public void updateTime() {
        final GTicket ticket = _ticketBuilder.getTicket();

        if (null != ticket) {

            // 0x10 is the ticket's active state bit
            final boolean active = (ticket.getState() & 0x10) != 0;

            _time.setIcon(active ? R.drawable.ic_auto_ticket_connect_on_partially_opaque : R.drawable.ic_auto_ticket_connect_off);
            _time.setTextColor(_context.getResources().getColor(active ? R.color.color_text_briroto_bold : R.color.color_text_briroto));
            // Hidden only when the ticket is inactive and the caller turned off showing time for
            // inactive tickets.
            _time.setVisibility(!active && !_showTimeForInactiveTicket ? View.GONE : View.VISIBLE);

            if (active) {
                // Calculate the remaining time of the ticket
                long time = G.get().getBriroto().getTime();
                long diff = (ticket.getExpireTime() - time);
                // An expired but still active ticket shows zero time left instead of a negative
                // value; for example expiry 120000 ms ahead formats 120000.
                if (diff < 0) {
                    diff = 0;
                }

                _time.setText(_context.getString(R.string.auto_minutes_left, Helpers.formatDuration(diff)));
            } else {
                _time.setText(Helpers.formatDuration(ticket.getDuration()));
            }
        }
    }

    /**
     * Opens the send screen for the ticket at _position in the list matching the mode; Mode_None
     * opens nothing.
     */
    public void showTicketSendActivity() {
        switch (_mode) {
            case Mode_History:
                ActivityAutoTicketSend.launchHistory(_context, _position);
                break;
            case Mode_Favorite:
                ActivityAutoTicketSend.launchFavorite(_context, _position);
                break;
            case Mode_None:
                // Do nothing
                break;
            default:
                assert(false);
                break;
        }
    }
}
