/*
 * Shows a dialog listing the people invited through recent tickets and when each last viewed, plus
 * buttons whose labels and actions depend on how many tickets are still active. While the dialog
 * is started, run() reposts itself on the list view every second. Each pass may ask the history
 * manager to refresh, then rebuilds the list and title through refresh(). refresh() also runs on
 * matching events and ends with refreshButtons(), which caches the active-ticket count in
 * _numActive for the three button handlers. onDetach drops the list state, after which refresh
 * does nothing.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

public class DialogViewers extends DialogBase implements GEventListener, Runnable {
    /**
     * Attaches an empty Data object to the arguments through the base class helper; Data has no
     * fields.
     */
    public static DialogViewers newInstance() {
        DialogViewers frag = new DialogViewers();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView (R.layout.dialog_viewers, false);

        view.findViewById(R.id.dialog_button1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onButton1(); } });
        view.findViewById(R.id.dialog_button2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onButton2(); } });
        view.findViewById(R.id.dialog_button3).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onButton3(); } });
        _listView  = (ListView)view.findViewById(R.id.list_view);
        _listView.setEmptyView(view.findViewById(R.id.placeholder));
        // The adapter wraps this same list, so refresh() edits _viewerItems in place and then
        // calls notifyDataSetChanged. Its constructor also installs itself as the list view's
        // adapter.
        _viewerItems = new LinkedList<ViewerItem>();
        _adpater = new ViewersAdapter(this, _listView, _viewerItems);
        _lastForcedRefresh = 0;
        _numForcedRefresh = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(" ");
        builder.setView(view);

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listening starts before the first run(), which rebuilds immediately and begins the
        // one-second loop.
        G.get().getBriroto().addListener(this);

        // Resetting both makes the first run() force a history refresh at once, since the current
        // time is at least 0 + 60,000 ms, and it restarts the 60-try budget on every start.
        _numForcedRefresh = 0;
        _lastForcedRefresh = 0;
        run();
    }

    @Override
    public void onStop() {
        G.get().getBriroto().removeListener(this);

        if (_listView != null) {
            // run() is posted on _listView with this object as the Runnable, so removing this
            // object's callbacks cancels the pending pass and ends the loop.
            _listView.removeCallbacks(this);
        }

        super.onStop();
    }

    @Override
    public void onDetach() {
        // With these fields null, refresh() and the reposting in run() both do nothing.
        _viewerItems = null;
        _listView = null;
        _adpater = null;
        _lastForcedRefresh = 0;
        _numForcedRefresh = 0;

        super.onDetach();
    }

    @Override
    public void run() {
        // Forced refreshes use the device clock. With a 60,000 ms interval and 60 tries, a dialog
        // left open forces one at about 0 s, 60 s, 120 s and so on for roughly an hour, then only
        // rebuilds locally. A pass with no history manager spends no try and keeps the timer
        // unchanged.
        long now = System.currentTimeMillis();
        if ((_numForcedRefresh < FORCED_REFRESH_MAX_TRIES) && (now >= _lastForcedRefresh + FORCED_REFRESH_INTERVAL)) {
            GHistoryManager history = G.get().getBriroto().getHistoryManager();
            if (history != null) {
                _numForcedRefresh++;
                _lastForcedRefresh = now;
                history.refresh();
            }
        }

        // The local rebuild runs on every pass, even when no forced refresh was due.
        refresh();

        if (_listView != null) {
            // Reposting stops once _listView is null after detach; onStop removes any pending
            // pass.
            _listView.postDelayed(this, 1000);
        }
    }

    /**
     * Syncs the list by mark and sweep. Every existing item is marked for deletion. Each invite
     * still in range either unmarks its item, matched by reference, or adds a new one. Items still
     * marked are removed afterwards, so existing items and their InviteBuilder are reused rather
     * than rebuilt.
     */
    private void refresh() {
        if (_viewerItems != null) {
            for (ViewerItem item : _viewerItems) {
                item._delete = true;
            }

            int numTotalViewers = 0;
            int numRecentViewers = 0;

            GHistoryManager history = G.get().getBriroto().getHistoryManager();
            if (history != null) {
                long now = G.get().getBriroto().getTime();
                // Both windows are five minutes back from the service time given by
                // getBriroto().getTime(), not the device clock used in run().
                long minDurationToCareAbout = now - DURATION_TO_CARE_ABOUT;
                long cutOffRecent = now - DURATION_RECENT;
                for (GTicket ticket : Helpers.emptyIfNull(history.getTickets())) {
                    // Stops at the first ticket that expired more than five minutes ago, so no
                    // later ticket in the list is examined. For example, at now = 1,000,000 ms the
                    // cutoff is 700,000, and a ticket expiring at 699,999 ends the scan.
                    if (ticket.getExpireTime() < minDurationToCareAbout) {
                        break;
                    }

                    for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites())) {
                        long lastViewTime = invite.getLastViewTime();
                        // Any positive view time counts toward the total; a view after the
                        // five-minute cutoff also counts as recent.
                        if (lastViewTime > 0) {
                            numTotalViewers++;
                        }
                        if (lastViewTime > cutOffRecent) {
                            numRecentViewers++;
                        }

                        boolean found = false;
                        // This is a linear search for each invite, so a pass costs about items ×
                        // invites comparisons.
                        for (ViewerItem item : _viewerItems) {
                            if (item._inviteBuilder.getInvite() == invite) {
                                item._delete = false;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            _viewerItems.add(new ViewerItem(ticket, invite));
                        }
                    }
                }
            }

            // Iterating backwards means removing by index never shifts entries that are still to
            // be checked.
            for (int i = _viewerItems.size() - 1; i >= 0; --i) {
                if (_viewerItems.get(i)._delete) {
                    _viewerItems.remove(i);
                }
            }

            _adpater.notifyDataSetChanged();

            // An empty list gets a fixed title. Otherwise the title gives the total and adds the
            // recent count only when it is non-zero: 3 total and 1 recent gives "3 <total text>, 1
            // <recent text>".
            if (_viewerItems.size() <= 0) {
                Dialog dlg = getDialog();
                if (dlg != null) {
                    dlg.setTitle(R.string.no_active_viewers);
                }
            } else {
                String title = numTotalViewers + " " + getActivity().getString(R.string.number_of_total_viewers);
                if (numRecentViewers > 0) {
                    title = title + ", " + String.valueOf(numRecentViewers) + " " + getActivity().getString(R.string.number_of_recent_viewers);
                }

                Dialog dlg = getDialog();
                if (dlg != null) {
                    dlg.setTitle(title);
                }
            }

            refreshButtons();
        }
    }

    /**
     * Counts tickets from the head of the history list until the first one expired at service
     * time. The buttons are changed only when that count differs from _numActive, which starts at
     * -1 so the first call always sets them.
     */
    private void refreshButtons() {
        int cnt = 0;
        GHistoryManager history = G.get().getBriroto().getHistoryManager();
        if (history != null) {
            long time = G.get().getBriroto().getTime();
            for (GTicket ticket : Helpers.emptyIfNull(history.getTickets())) {
                if (ticket.getExpireTime() <= time) {
                    break;
                }

                cnt++;
            }
        }

        if (cnt != _numActive) {
            View button1Bot = getDialog().findViewById(R.id.dialog_button1_bot);
            Button button1 = ((Button)getDialog().findViewById(R.id.dialog_button1));
            View button2Bot = getDialog().findViewById(R.id.dialog_button2_bot);
            Button button2 = ((Button)getDialog().findViewById(R.id.dialog_button2));
            View button3Bot = getDialog().findViewById(R.id.dialog_button3_bot);
            Button button3 = ((Button)getDialog().findViewById(R.id.dialog_button3));

            if (cnt > 0) {
                H.setText(button1, R.string.shared_arrival_etc);
                H.setVisibility(button1Bot, View.VISIBLE);
                H.setVisibility(button1, View.VISIBLE);
                // The label depends on one versus several active tickets, matching the two
                // branches of onButton2.
                H.setText(button2, (cnt > 1) ? R.string.previous_onescu : R.string.create_oney);
                H.setVisibility(button2Bot, View.VISIBLE);
                H.setVisibility(button2, View.VISIBLE);
                H.setText(button3, R.string.close_end_active);
                H.setVisibility(button3Bot, View.VISIBLE);
                H.setVisibility(button3, View.VISIBLE);
            } else {
                H.setText(button1, R.string.create_new);
                H.setVisibility(button1Bot, View.VISIBLE);
                H.setVisibility(button1, View.VISIBLE);
                H.setVisibility(button2Bot, View.GONE);
                H.setVisibility(button2, View.GONE);
                H.setVisibility(button3Bot, View.GONE);
                H.setVisibility(button3, View.GONE);
            }

            _numActive = cnt;
        }
    }

    /*package*/ final void onButton1() {
        // With active tickets, it extends each ticket in the same leading unexpired run that
        // refreshButtons counted by 15 minutes (900,000 ms). With none, it closes the dialog and
        // opens the configurator.
        if (_numActive > 0) {
            GHistoryManager history = G.get().getBriroto().getHistoryManager();
            if (history != null) {
                long time = G.get().getBriroto().getTime();
                for (GTicket ticket : Helpers.emptyIfNull(history.getTickets())) {
                    if (ticket.getExpireTime() <= time) {
                        break;
                    }

                    ticket.extend(15 * 60 * 1000);
                }
            }
        } else {
            dismiss();
            ((Briroto)(getActivity())).navigate(FragmentConfigurator.class);
        }
    }

    /*package*/ final void onButton2() {
        // Several active tickets open the history screen. Exactly one opens the configurator to
        // modify the ticket at index 0, which is the ticket the head-first count found unexpired;
        // "map" is passed through as is.
        if (_numActive > 1) {
            dismiss();
            ((Briroto)(getActivity())).navigate(FragmentHistory.class);
        } else if (_numActive > 0) {
            GHistoryManager history = G.get().getBriroto().getHistoryManager();
            if (history != null) {
                // The length check keeps at(0) from being read on an empty list.
                GTicket ticket = ((history.getTickets().length() > 0) ? ((GTicket)history.getTickets().at(0)) : null);
                if (ticket != null) {
                    dismiss();
                    TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "map");
                    ((Briroto) (getActivity())).pushFragment(FragmentConfigurator.newInstance(builder));
                }
            }
        }
    }

    /*package*/ final void onButton3() {
        // Dismisses first, then expires every ticket in the leading unexpired run that
        // refreshButtons counts.
        if (_numActive > 0) {
            dismiss();

            GHistoryManager history = G.get().getBriroto().getHistoryManager();
            if (history != null) {
                long time = G.get().getBriroto().getTime();
                for (GTicket ticket : Helpers.emptyIfNull(history.getTickets())) {
                    if (ticket.getExpireTime() <= time) {
                        break;
                    }

                    ticket.expire();
                }
            }
        }
    }

    /**
     * A matching event rebuilds the list at once instead of waiting up to a second for the next
     * run() pass.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj) {
        // Refresh on event code 1 unless any of the 0x1e0000 flags is set.
        if (1 == listener) {
            if (0 == (events & 0x1e0000)) {
                refresh();
            }
        }
    }

    public static class Data {
    }

    /**
     * One row per invite. _ticket is kept for the adapter's expiry checks, and _delete is the mark
     * used by refresh().
     */
    static class ViewerItem {
        ViewerItem(GTicket ticket, GInvite invite) {
            _ticket = ticket;
            _inviteBuilder = new InviteBuilder(false, invite, false);
        }

        InviteBuilder _inviteBuilder;
        GTicket _ticket;
        boolean _delete;
    }

    /**
     * The resource id 0 never builds rows, because getView is overridden and inflates
     * R.layout.listitem_viewer itself.
     */
    static class ViewersAdapter extends ArrayAdapter<ViewerItem> {
        public ViewersAdapter(DialogViewers viewers, ListView parent, List items) {
            super(viewers.getActivity(), 0, items);
            this.viewers = viewers;
            parent.setAdapter(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get item to be displayed
            ViewerItem item = (position >= 0 && position < getCount()) ? getItem(position) : null;
            Resources res = getContext().getResources();

            // Check if an existing view is being reused, otherwise inflate the
            // view from xml
            if (convertView == null || null != item) {
                convertView = viewers.getActivity().getLayoutInflater().inflate(R.layout.listitem_viewer, parent, false);
            }

            // Populate fields with data from the item
            if (null != item) {
                final String displayName = item._inviteBuilder.getDisplayName(false);
                String displayAddress = item._inviteBuilder.getDisplayAddress();
                // When name and address match, the address line is hidden so the same text is not
                // shown twice.
                if (Helpers.safeEquals(displayName, displayAddress)) {
                    displayAddress = null;
                }

                // Name / address (line 1/2).
                final TextView textName = (TextView) convertView.findViewById(R.id.viewer_name);
                final TextView textAddress = (TextView) convertView.findViewById(R.id.viewer_address);
                // Invites of the group type get the highlighted text colour.
                final int textColor = (GInvite.TYPE_GROUP == item._inviteBuilder.getType()) ? R.color.grey_text_highlight : R.color.grey_text;
                textName.setTextColor(res.getColor(textColor));
                H.setVisibility(textAddress, Helpers.isEmpty(displayAddress) ? View.GONE : View.VISIBLE);

                // Photo (profile picture).
                item._inviteBuilder.setPhoto((ImageViewEx) convertView.findViewById(R.id.viewer_photo), true);

                // Update textual data.
                H.setText(textName, Helpers.safeStr(displayName));
                H.setText(textAddress, Helpers.safeStr(displayAddress));

                // Update status line (last time viewed).
                if (GInvite.TYPE_EVERNOTE == item._inviteBuilder.getInvite().getType()) {
                    // For this invite type the status follows the ticket's expiry rather than
                    // views. It reads active before expiry, closed for the first 60,000 ms after
                    // it, and expired from then on; 30 s past expiry shows closed.
                    long now = G.get().getBriroto().getTime();
                    long expireTime = item._ticket.getExpireTime();
                    if (now >= expireTime + 60000L) {
                        H.setText((TextView)convertView.findViewById(R.id.viewer_status), R.string.invite_state_expired);
                    } else if (now >= expireTime) {
                        H.setText((TextView)convertView.findViewById(R.id.viewer_status), R.string.invite_state_closed);
                    } else {
                        H.setText((TextView)convertView.findViewById(R.id.viewer_status), R.string.invite_state_active);
                    }
                } else {
                    // For other types the status shows the time since the last view, clamped to 0
                    // when the view time is ahead of the service clock. A non-positive view time
                    // shows that the link was never opened.
                    long lastViewTime = item._inviteBuilder.getInvite().getLastViewTime();
                    if (lastViewTime > 0) {
                        long delta = 0;
                        long now = G.get().getBriroto().getTime();
                        if (now > lastViewTime) {
                            delta = now - lastViewTime;
                        }
                        H.setText((TextView)convertView.findViewById(R.id.viewer_status),
                                new FormattedTextBuilder().append(viewers.getString(R.string.last_view) + " ").beginBold().append(G.getStr(R.string.lastvisit_tp, H.ElapsedToStr(delta))).endBold());
                    } else {
                        H.setText((TextView)convertView.findViewById(R.id.viewer_status), R.string.has_not_opened_your_link );
                    }
                }
            }

            return convertView;
        }

        /**
         * The owning dialog, used for its activity's layout inflater and for string lookups.
         */
        final DialogViewers viewers;
    }

    private ViewersAdapter _adpater;
    private ListView _listView;
    private long _lastForcedRefresh;
    private int _numForcedRefresh;
    private LinkedList<ViewerItem> _viewerItems;
    /**
     * -1 means not yet counted, so the first refreshButtons call always sets the buttons.
     */
    private int _numActive = -1;


    /**
     * A forced refresh happens at most once per 60,000 ms and at most 60 times per onStart.
     */
    private static final long FORCED_REFRESH_INTERVAL = 60 * 1000;
    private static final int FORCED_REFRESH_MAX_TRIES = 60;
    /**
     * Times in ms of service time: how long after expiry a ticket's viewers are still listed, and
     * how recent a view must be to count as recent.
     */
    private static final long DURATION_TO_CARE_ABOUT = 5 * 60 * 1000;
    private static final long DURATION_RECENT = 5 * 60 * 1000;
}
