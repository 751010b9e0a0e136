/*
 * Shows a dialog listing every invite of the recent non-card tickets from the history manager,
 * each with when it was last viewed, plus three buttons that act on the active tickets. onStart
 * registers for Briroto events and calls run. run may force a history refresh, rebuilds the list
 * through refresh, and reposts itself on the list view every second until onStop removes it.
 * refresh reconciles _viewerItems with the tickets' invites by marking and sweeping, sets the
 * title from view counts, then calls refreshButtons, which caches the active-ticket count in
 * _numActive. The button handlers read that cached count, so they act on what the buttons last
 * showed.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.FormattedTextBuilder;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentHistory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.firebase.analytics.BeaconSummaryEvent;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

/**
 * Listens for Briroto events to refresh early, runs itself as the once-a-second tick, and handles
 * list taps to offer resending an invite.
 */
public class DialogViewers extends DialogBase implements GEventListener, Runnable, AdapterView.OnItemClickListener
{
    //=============================================================================================
    // Construction
    //=============================================================================================

    public static DialogViewers newInstance()
    {
        DialogViewers dialog = new DialogViewers();
        Bundle args = new Bundle();
        // Data holds no fields; the arguments carry an empty instance.
        DialogFragmentBase.attachFragmentObject(args, new Data());
        dialog.setArguments(args);
        return dialog;
    }

    //=============================================================================================
    // Button handlers
    //=============================================================================================

    private void onButton1()
    {
        // Adds 900000 ms, fifteen minutes, to each active non-card ticket; _numActive is at most 0
        // while the buttons are hidden, so hidden buttons do nothing.
        if (_numActive > 0)
        {
            GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
            if (null != historyManager)
            {
                long now = G.get().getBriroto().getTime();
                // The walk stops at the first ticket whose expiry is at or before now, so only
                // tickets ahead of it in the list are extended.
                for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
                {
                    if (null != HelperCards.getCardIdForTicket(ticket))
                        continue;
                    if (ticket.getExpireTime() <= now)
                        break;
                    // Extend by 15 minutes
                    ticket.extend(900000L);
                }
            }

            // Counted once per press, however many tickets were extended.
            BeaconSummaryEvent.instance().incrementPlus15Count();
        }
    }

    private void onButton2()
    {
        // Matches the label chosen in refreshButtons: more than one active ticket opens the
        // history screen, exactly one opens that ticket in the configurator.
        if (_numActive > 1)
        {
            BeaconSummaryEvent.instance().incrementHistoryCount();
            // The dialog is dismissed before navigating so it does not stay over the new screen.
            dismiss();
            ((Briroto)getActivity()).navigate(FragmentHistory.class);
        }
        else if (_numActive > 0)
        {
            GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
            if (null != historyManager)
            {
                // The first non-card ticket in the list is the one opened for modification; the
                // loop breaks right after it.
                for (GTicket ticket : historyManager.getTickets())
                {
                    if (null != HelperCards.getCardIdForTicket(ticket))
                        continue;
                    BeaconSummaryEvent.instance().incrementModifyCount();
                    dismiss();
                    TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "map");
                    ((Briroto)getActivity()).pushFragment(FragmentConfigurator.newInstance(builder));
                    break;
                }
            }
        }
    }

    private void onButton3()
    {
        // Dismisses first, then expires every active non-card ticket ahead of the first expired
        // one, the same walk as onButton1.
        if (_numActive > 0)
        {
            BeaconSummaryEvent.instance().incrementStopSharingCount();
            dismiss();
            GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
            if (null != historyManager)
            {
                long now = G.get().getBriroto().getTime();
                for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
                {
                    if (null != HelperCards.getCardIdForTicket(ticket))
                        continue;
                    if (ticket.getExpireTime() <= now)
                        break;
                    ticket.expire();
                }
            }
        }
    }

    //=============================================================================================
    // Implementation
    //=============================================================================================

    private void refresh()
    {
        // _viewerItems is null before onCreateDialog and after onDetach, when an event or a late
        // tick can still arrive.
        if (null == _viewerItems)
            return;

        // Marks every row for deletion; rows still backed by a current invite are unmarked below
        // and the rest are swept after the walk.
        for (ViewerItem viewerItem : _viewerItems)
        {
            viewerItem._delete = true;
        }

        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();

        int numViewed = 0;
        int numViewedRecently = 0;

        if (null != historyManager)
        {
            // Five minutes ago
            long expiry = G.get().getBriroto().getTime() - 300000L;
            for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
            {
                if (null != HelperCards.getCardIdForTicket(ticket))
                    continue;

                // The walk stops at the first ticket that expired before the cutoff.
                if (ticket.getExpireTime() < expiry)
                    break;

                for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
                {
                    long lastViewTime = invite.getLastViewTime();

                    // A last view time of 0 means never viewed, as the adapter also shows.
                    if (lastViewTime > 0)
                        ++numViewed;
                    if (lastViewTime > expiry)
                        ++numViewedRecently;

                    boolean found = false;
                    for (ViewerItem viewerItem : _viewerItems)
                    {
                        // Rows match invites by object identity, so a distinct invite object
                        // always gets a new row and the old row is swept.
                        if (viewerItem._inviteBuilder.getInvite() == invite)
                        {
                            viewerItem._delete = false;
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        _viewerItems.add(new ViewerItem(ticket, invite));
                    }
                }
            }
        }

        // Walking backwards keeps indexes still to be visited valid while rows are removed.
        for (int ndx = _viewerItems.size() - 1; ndx >= 0; --ndx)
        {
            if (_viewerItems.get(ndx)._delete)
            {
                _viewerItems.remove(ndx);
            }
        }

        // The adapter wraps this same list, so it must be told about the changes made above.
        _adpater.notifyDataSetChanged();

        if (_viewerItems.size() <= 0)
        {
            Dialog dialog = getDialog();
            if (null != dialog)
            {
                dialog.setTitle(R.string.viewers_title_empty);
            }
        }
        else
        {
            // Example: 3 viewed and 1 recent builds "3 <watched>, 1 <watched recently>"; the
            // recent part is left out when it is 0.
            StringBuilder sb = new StringBuilder();
            sb.append(numViewed).append(' ').append(getActivity().getString(R.string.common_watched));
            if (numViewedRecently > 0)
            {
                sb.append(", ").append(numViewedRecently).append(' ').append(getActivity().getString(R.string.common_watched_recent));
            }
            Dialog dialog = getDialog();
            if (null != dialog)
            {
                dialog.setTitle(sb.toString());
            }
        }

        // The buttons are brought up to date on every refresh, not only on events.
        refreshButtons();
    }

    private void refreshButtons()
    {
        // Counts non-card tickets that expire after now, stopping at the first expired one, the
        // same rule the button handlers use.
        int numActive = 0;

        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        if (null != historyManager)
        {
            long now = G.get().getBriroto().getTime();

            for (GTicket ticket : Helpers.emptyIfNull(historyManager.getTickets()))
            {
                if (null != HelperCards.getCardIdForTicket(ticket))
                    continue;
                if (ticket.getExpireTime() <= now)
                    break;

                ++numActive;
            }
        }

        // Views are touched only when the count changes; _numActive starts at -1, so the first
        // call always sets visibility, even for 0.
        if (numActive != _numActive)
        {
            View div1 = getDialog().findViewById(R.id.divider_1);
            Button button1 = (Button)getDialog().findViewById(R.id.button_1);

            View div2 = getDialog().findViewById(R.id.divider_2);
            Button button2 = (Button)getDialog().findViewById(R.id.button_2);

            View div3 = getDialog().findViewById(R.id.divider_3);
            Button button3 = (Button)getDialog().findViewById(R.id.button_3);

            if (numActive > 0)
            {
                H.setText(button1, R.string.dialog_viewers_add15);
                H.setVisibility(div1, View.VISIBLE);
                H.setVisibility(button1, View.VISIBLE);

                // Two or more active tickets label the middle button for history, one labels it
                // for modify.
                H.setText(button2, numActive > 1 ? R.string.widget_history : R.string.history_button_modify);
                H.setVisibility(div2, View.VISIBLE);
                H.setVisibility(button2, View.VISIBLE);

                H.setText(button3, R.string.dialog_viewers_expire);
                H.setVisibility(div3, View.VISIBLE);
                H.setVisibility(button3, View.VISIBLE);
            }
            else
            {
                H.setVisibility(div1, View.GONE);
                H.setVisibility(button1, View.GONE);

                H.setVisibility(div2, View.GONE);
                H.setVisibility(button2, View.GONE);

                H.setVisibility(div3, View.GONE);
                H.setVisibility(button3, View.GONE);
            }

            _numActive = numActive;
        }
    }

    //=============================================================================================
    // Events
    //=============================================================================================

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int path, Object extra)
    {
        // Refreshes only for event type 1 whose path has none of the 0x78000 bits set. Example:
        // path 0x80000 gives 0 and refreshes, while path 0x8000 is ignored.
        if (1 == eventType && 0 == (path & 0x78000))
        {
            refresh();
        }
    }

    //=============================================================================================
    // Overloads
    //=============================================================================================

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Builds the list state that refresh and run depend on; until this runs, refresh returns
        // at once.
        View root = inflateView(R.layout.dialog_viewers, false);

        root.findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButton1();
            }
        });

        root.findViewById(R.id.button_2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButton2();
            }
        });

        root.findViewById(R.id.button_3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButton3();
            }
        });

        _listView = (ListView)root.findViewById(R.id.list);
        _listView.setOnItemClickListener(this);
        // ListView shows the empty text whenever the adapter has no rows.
        _listView.setEmptyView(root.findViewById(R.id.text_empty));

        _viewerItems = new LinkedList<>();
        // The adapter shares _viewerItems and attaches itself to the list view in its constructor.
        _adpater = new ViewersAdapter(_listView, _viewerItems);

        _lastForcedRefresh = 0;
        _numForcedRefresh = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A non-empty placeholder gives the AlertDialog a title area, which refresh later fills
        // through setTitle.
        builder.setTitle(" ");
        builder.setView(root);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDetach()
    {
        // Clearing these makes refresh return at once and stops run from reposting itself.
        _viewerItems = null;
        _listView = null;
        _adpater = null;
        _lastForcedRefresh = 0;
        _numForcedRefresh = 0;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        final ViewerItem info = _viewerItems.get(position);
        final GInvite invite = info._inviteBuilder.getInvite();
        // Only invites of type 3 offer a resend, after a confirmation box.
        if (3 == invite.getType())
        {
            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(
                    G.getStr(R.string.resend_invitation),
                    G.getStr(R.string.would_you_like_to_resend_invite),
                    G.getStr(R.string.common_yes),
                    G.getStr(R.string.common_no),
                    false,
                    new DialogMsgBox.MsgBoxListener()
                    {
                        @Override
                        public boolean onAction(final DialogMsgBox box, final int button)
                        {
                            // The type is checked again when the box answers, and only button
                            // index 1 queues the SMS share.
                            if (1 == button && 3 == invite.getType())
                            {
                                G.get().getClientSmsManager().enqueueSmsShare(G.get().getApplicationContext(), invite);
                            }
                            return true;
                        }
                    }
            ));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered before the first run so events that arrive during the dialog's life trigger
        // refreshes.
        G.get().getBriroto().addListener(this);
        // Resetting the counters lets each start force up to 60 history refreshes again, the first
        // one at once.
        _numForcedRefresh = 0;
        _lastForcedRefresh = 0;
        // Runs the first tick at once: fills the list, sets the title and buttons, and schedules
        // the next tick.
        run();

        BeaconSummaryEvent.instance().setScope("Main map");
    }

    @Override
    public void onStop()
    {
        // Removing the listener and the pending callback ends both the event refreshes and the
        // one-second loop.
        G.get().getBriroto().removeListener(this);
        if (null != _listView)
        {
            _listView.removeCallbacks(this);
        }

        // Records the active-ticket count last shown by refreshButtons.
        BeaconSummaryEvent.instance().saveEvent(_numActive);

        super.onStop();
    }

    @Override
    public void run()
    {
        // Force a history refresh at most once a minute, up to 60 times
        if (_numForcedRefresh < 60)
        {
            // This uses wall-clock time, while the ticket checks use Briroto time.
            long now = System.currentTimeMillis();
            // With _lastForcedRefresh at 0 the first tick always qualifies; after that, ticks
            // qualify 60000 ms apart.
            if (now >= _lastForcedRefresh + 60000L)
            {
                GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
                if (null != historyManager)
                {
                    // The counter and timestamp advance only when a history manager exists, so
                    // ticks without one use none of the 60.
                    ++_numForcedRefresh;
                    _lastForcedRefresh = now;
                    historyManager.refresh();
                }
            }
        }

        // The list and title refresh every tick, so the elapsed times shown stay current without
        // events.
        refresh();

        if (null != _listView)
        {
            // The list view serves as the handler; the repost is skipped once onDetach has cleared
            // it.
            _listView.postDelayed(this, 1000L);
        }
    }

    //=============================================================================================
    // Helper Definitions
    //=============================================================================================

    private static class ViewerItem
    {
        private ViewerItem(GTicket ticket, GInvite invite)
        {
            _ticket = ticket;
            // Each row keeps its own InviteBuilder for the display name, address, photo and type.
            _inviteBuilder = new InviteBuilder(false, invite, false);
        }

        private GTicket _ticket;
        private InviteBuilder _inviteBuilder;
        /**
         * Mark-and-sweep flag used only by refresh.
         */
        private boolean _delete;
    }

    //=============================================================================================
    // Helper Overrides
    //=============================================================================================

    private class ViewersAdapter extends ArrayAdapter<ViewerItem>
    {
        public ViewersAdapter(ListView listView, List<ViewerItem> items)
        {
            // The resource id is 0 because getView inflates its own rows.
            super(getActivity(), 0, items);
            listView.setAdapter(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewerItem viewerItem = null;

            // Out-of-range positions leave viewerItem null and return the given view unchanged.
            if (position >= 0 && position < getCount())
            {
                viewerItem = getItem(position);
            }

            Resources r = getContext().getResources();

            // A fresh row is inflated for every valid item, so no state such as the text color
            // carries over from a recycled row.
            if (convertView == null || viewerItem != null)
            {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.viewer_item, parent, false);
            }

            if (null != viewerItem)
            {
                String name = viewerItem._inviteBuilder.getDisplayName(false);
                String address = viewerItem._inviteBuilder.getDisplayAddress();
                // The address line is hidden when it would only repeat the name.
                if (Helpers.safeEquals(name, address))
                {
                    address = null;
                }

                TextView nameView = (TextView)convertView.findViewById(R.id.text_name);
                TextView addressView = (TextView)convertView.findViewById(R.id.text_address);

                // Type 7 invites get a blue name; other rows keep the layout's color because each
                // row is new.
                if (7 == viewerItem._inviteBuilder.getType())
                {
                    nameView.setTextColor(r.getColor(R.color.blue_text));
                }
                H.setVisibility(addressView, Helpers.isEmpty(address) ? View.GONE : View.VISIBLE);

                ImageViewEx photoView = (ImageViewEx)convertView.findViewById(R.id.photo);
                viewerItem._inviteBuilder.setPhoto(photoView, true);

                H.setText(nameView, Helpers.safeStr(name));
                H.setText(addressView, Helpers.safeStr(address));

                long lastViewTime = viewerItem._inviteBuilder.getInvite().getLastViewTime();
                if (lastViewTime > 0L)
                {
                    long now = G.get().getBriroto().getTime();
                    // Elapsed time is clamped to 0 when the last view is not before now. Example:
                    // now 1060000 and last view 1000000 give 60000.
                    long elapsed = now > lastViewTime ? now - lastViewTime : 0;

                    FormattedTextBuilder builder = new FormattedTextBuilder();
                    builder.append(getString(R.string.viewers_viewed) + " ").beginBold().append(G.getStr(R.string.common_ago_1s, H.ElapsedToStr(elapsed))).endBold();
                    H.setText((TextView) convertView.findViewById(R.id.text_status), builder);
                }
                else
                {
                    // A last view time of 0 or less shows the never-viewed status.
                    H.setText((TextView) convertView.findViewById(R.id.text_status), R.string.viewers_never_viewed);
                }
            }

            return convertView;
        }
    }

    //=============================================================================================
    // Members
    //=============================================================================================

    protected static class Data
    {
        public Data()
        {

        }
    }

    /**
     * Also serves as the handler for the one-second loop; null once detached.
     */
    private ListView _listView;
    private LinkedList<ViewerItem> _viewerItems;
    private ViewersAdapter _adpater;
    /**
     * Wall-clock time of the last forced history refresh, 0 until the first one.
     */
    private long _lastForcedRefresh;
    /**
     * Forced refreshes so far in this start, capped at 60 by run.
     */
    private int _numForcedRefresh;
    /**
     * Active tickets as last shown on the buttons; -1 until refreshButtons first runs.
     */
    private int _numActive = -1;
}
