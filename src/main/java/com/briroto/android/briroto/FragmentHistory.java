/*
 * Lists the tickets held by the history manager as cards in a RecyclerView, and lets the user stop
 * or delete a ticket, extend it by 15 minutes or claim it, modify or resend it, and mark it as a
 * favorite. Each ticket is wrapped in a HistoryItemViewModel that precomputes every string,
 * resource id and flag a row needs, and HistoryItemViewHolder only copies those values into views
 * and sends clicks back to the model. Every second, runEx calls refreshList, which matches
 * _recentsList against the manager's tickets, sorts the list and tells the adapter which rows
 * changed. Events from the Briroto instance and from the favorites manager trigger the same
 * refresh, or remove or update a single ticket. The adapter and the fragment share one
 * _recentsList, and one Handler runs both the refresh loop and the debounced +15 timer.
 */
package com.briroto.android.briroto;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.dialogs.DialogClaim;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogSaveFavorite;
import com.briroto.android.briroto.firebase.analytics.HistorySummaryEvent;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LibFactory;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment serves as its own periodic Runnable, posted on _handler, and as the listener it
 * registers in onStart and removes in onStop, so run and eventsOccurred both act on the same
 * _recentsList on the handler's thread.
 */
public class FragmentHistory extends GRecyclerViewFragment implements GEventListener, Runnable
{
    /**
     * Holds the views of one card_history row. It finds its HistoryItemViewModel through the
     * itemView tag that onBindViewHolder sets, so a click always reaches the model of the ticket
     * bound to the row at that moment.
     */
    private class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView      _sendTime;
        private final TextView      _title;
        private final TextView      _message;
        private final TextView      _destination;
        private final TextView      _timeRemaining;
        private final LinearLayout  _recipientList;
        private final ImageButton   _imgbutFavorite;
        private final Button        _buttonExpireDelete;
        private final Button        _buttonAdd15Claim;
        private final Button        _buttonModifyResend;
        private final CardView      _cardView;

        public HistoryItemViewHolder(View itemView)
        {
            super(itemView);
            _cardView           = (CardView)itemView.findViewById(R.id.card_view);
            _sendTime           = (TextView)itemView.findViewById(R.id.send_time);
            _title              = (TextView)itemView.findViewById(R.id.title);
            _message            = (TextView)itemView.findViewById(R.id.message);
            _destination        = (TextView)itemView.findViewById(R.id.destination);
            _timeRemaining      = (TextView)itemView.findViewById(R.id.time_remaining);
            _recipientList      = (LinearLayout)itemView.findViewById(R.id.recipient_list);
            _imgbutFavorite     = (ImageButton)itemView.findViewById(R.id.button_favorite);
            _buttonExpireDelete = (Button)itemView.findViewById(R.id.button_expire_delete);
            _buttonAdd15Claim   = (Button)itemView.findViewById(R.id.button_add_15);
            _buttonModifyResend = (Button)itemView.findViewById(R.id.button_modify_resend);
            // The card, the star and the three buttons all share this one listener, and onClick
            // tells them apart by view id.
            itemView.setOnClickListener(this);
            _cardView.setOnClickListener(this);
            _imgbutFavorite.setOnClickListener(this);
            _buttonExpireDelete.setOnClickListener(this);
            _buttonAdd15Claim.setOnClickListener(this);
            _buttonModifyResend.setOnClickListener(this);
        }

        /**
         * Copies values that refreshTicketData has already computed. The recipient rows are the
         * only part that is built here. A raised elevation of 16 against 8 makes active tickets
         * stand out.
         */
        public void replaceView(HistoryItemViewModel vm)
        {
            _cardView.setCardElevation(vm._active ? 16.0F : 8.0F);
            H.setText(_sendTime,       vm._sendTimeText);
            H.setText(_title,          vm._titleText);
            H.setText(_message,        vm._messageText);
            H.setVisibility(_message,  vm._messageTextVisibility);
            H.setText(_destination,    vm._destinationText);
            H.setVisibility(_destination, vm._destinationTextVisibility);
            H.setText(_timeRemaining,  vm._timeRemainingText);
            _timeRemaining.setTextColor(vm._timeRemainingColor);
            // A zero resource clears the group icon, so a recycled holder that last showed a card
            // ticket does not keep the icon.
            _title.setCompoundDrawablesWithIntrinsicBounds((vm._cardId != null) ? R.drawable.ic_group_black_24dp : 0,
                    0, 0, 0);
            buildRecipientList(vm);
            _imgbutFavorite.setImageResource(vm._favImageRes);
            // INVISIBLE rather than GONE keeps the star's space in the layout, so card rows line
            // up with ordinary rows.
            _imgbutFavorite.setVisibility(vm._cardId == null ? View.VISIBLE : View.INVISIBLE);
            _buttonExpireDelete.setCompoundDrawablesWithIntrinsicBounds(vm._expireDeleteImgRes, 0, 0, 0);
            _buttonExpireDelete.setText(vm._expireDeleteStringRes);
            _buttonModifyResend.setCompoundDrawablesWithIntrinsicBounds(vm._modifyResendImgRes, 0, 0, 0);
            _buttonModifyResend.setText(vm._modifyResendStringRes);
            _buttonAdd15Claim.setCompoundDrawablesWithIntrinsicBounds(vm._add15ClaimImgRes, 0, 0, 0);
            _buttonAdd15Claim.setText(vm._add15ClaimStringRes);
            _buttonAdd15Claim.setVisibility(vm._add15ClaimVisibility);
            // _busy comes from _claiming or from state bits 0xa2, so all three actions stay
            // disabled while the ticket is in one of those states.
            _buttonExpireDelete.setEnabled(!vm._busy);
            _buttonAdd15Claim.setEnabled(!vm._busy);
            _buttonModifyResend.setEnabled(!vm._busy);
            // Hidden for tickets whose card can no longer be found; onModifyResendClick looks that
            // card up and needs it to exist.
            _buttonModifyResend.setVisibility(vm._isFromRemovedCard ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onClick(View v)
        {
            // The tag is set in onBindViewHolder before the row can be clicked.
            final HistoryItemViewModel vm = (HistoryItemViewModel)itemView.getTag();
            switch (v.getId())
            {
                case R.id.button_expire_delete:
                    // The adapter position lets the model refresh just its own row after marking
                    // itself busy.
                    vm.onExpireDeleteClick(getAdapterPosition());
                    break;
                case R.id.button_favorite:
                    vm.onFavoriteClick();
                    break;
                case R.id.button_modify_resend:
                    vm.onModifyResendClick();
                    break;
                case R.id.button_add_15:
                    vm.onPlus15ClaimClick(getAdapterPosition());
                    break;
                case R.id.card_view:
                    // A tap on the card counts as modify or resend, except for removed-card rows,
                    // which have the same action hidden on their button.
                    if (vm._isFromRemovedCard)
                    {
                        break;
                    }
                    vm.onModifyResendClick();
                    break;
            }
        }

        /**
         * Rebuilds the recipient rows on every bind. An ordinary ticket gets a grey header row
         * with no photo, then one row per invite showing photo, label and last-view status. A card
         * ticket gets a blank placeholder row, then either a row with the card's name and a square
         * group icon, or a default-photo row with the removed-group title.
         */
        private void buildRecipientList(HistoryItemViewModel vm)
        {
            final TicketBuilder tb = vm._ticketBuilder;
            _recipientList.removeAllViews();
            // A single timestamp for all invites keeps their "ago" texts consistent with one
            // another.
            long now = G.get().getBriroto().getTime();
            if (vm._cardId == null)
            {
                FormattedTextBuilder sb = new FormattedTextBuilder()
                        .beginColor(G.get().getResources().getColor(R.color.grey_179))
                        .append(G.getStr(R.string.viewers_viewed))
                        .endColor();
                View rootView = getLayoutInflater().inflate(R.layout.recipient_item, null);
                rootView.findViewById(R.id.photo).setVisibility(View.INVISIBLE);
                H.setText((TextView)rootView.findViewById(R.id.view_status), sb);
                _recipientList.addView(rootView);
                // emptyIfNull turns a null invite list into just the header row.
                for (InviteBuilder ib : Helpers.emptyIfNull(tb._invites))
                {
                    GInvite invite = ib.getInvite();
                    rootView = getLayoutInflater().inflate(R.layout.recipient_item, null);
                    ib.setPhoto((CircleImageViewEx) rootView.findViewById(R.id.photo), true);
                    H.setText((TextView) rootView.findViewById(R.id.name), getInviteLabel(invite));
                    H.setText((TextView) rootView.findViewById(R.id.view_status), getViewStatusString(invite, now));
                    _recipientList.addView(rootView);
                }
            }
            else
            {
                // The blank first row takes the place of the header row, so card tickets keep the
                // same vertical layout as ordinary ones.
                View rootView = getLayoutInflater().inflate(R.layout.recipient_item, null);
                rootView.findViewById(R.id.photo).setVisibility(View.INVISIBLE);
                _recipientList.addView(rootView);
                GCard card = G.get().getBriroto().getCardManager().findCardByCardId(vm._cardId);
                if (card != null) {
                    rootView = getLayoutInflater().inflate(R.layout.recipient_item, null);
                    final CircleImageViewEx imgProfile = (CircleImageViewEx)rootView.findViewById(R.id.photo);
                    imgProfile.setImageResource(R.drawable.ic_group_black_24dp);
                    // The group icon is drawn whole and centred rather than cropped to a circle
                    // like contact photos.
                    imgProfile.setCircle(false);
                    imgProfile.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    H.setText((TextView) rootView.findViewById(R.id.name), card.getName());
                    H.setVisibility(rootView.findViewById(R.id.view_status), View.INVISIBLE);
                    _recipientList.addView(rootView);
                }
                else {
                    rootView = getLayoutInflater().inflate(R.layout.recipient_item, null);
                    ((CircleImageViewEx)rootView.findViewById(R.id.photo)).showDefault();
                    H.setText((TextView) rootView.findViewById(R.id.name), G.getStr(R.string.removed_group_title));
                    H.setVisibility(rootView.findViewById(R.id.view_status), View.INVISIBLE);
                    _recipientList.addView(rootView);
                }
            }
        }

        /**
         * Sorts the time since the last view into buckets. Zero means never viewed; under 60,000
         * ms shows "<1 minute"; under an hour shows whole minutes; under a day shows whole hours;
         * anything older shows days. Integer division truncates, so 150,000 ms shows 2 minutes and
         * 5,400,000 ms shows 1 hour. A view time later than now also falls into the under-a-minute
         * bucket.
         */
        private String getViewStatusString(GInvite invite, long now)
        {
            long lastView = invite.getLastViewTime();
            if (0 == lastView)
            {
                return getString(R.string.viewers_never_viewed);
            }
            else if (lastView > now - 60000L)
            {
                return getString(R.string.common_ago_1s, "<" + getString(R.string.map_time_minutes_1d, 1));
            }
            else if (lastView > now - 3600000L)
            {
                // Safe as an int here because this bucket is under 60 minutes.
                int viewMinutes = (int)((now - lastView) / 60000L);
                return getString(R.string.common_ago_1s, getString(R.string.map_time_minutes_1d, viewMinutes));
            }
            else if (lastView > now - 86400000L)
            {
                int viewHours = (int)((now - lastView) / 3600000L);
                return getString(R.string.common_ago_1s, getString(R.string.map_time_hours_1d, viewHours));
            }
            else
            {
                // Days are computed only for gaps of at least 86,400,000 ms, so viewDays is at
                // least 1.
                int viewDays = (int)((now - lastView) / 86400000L);
                try {
                    return getString(R.string.common_ago_1s, getResources().getQuantityString(R.plurals.common_days_1d, viewDays, viewDays));
                }
                catch (Resources.NotFoundException ex) {
                    // Fall back to the singular quantity form when the matching plural form is missing.
                    return getString(R.string.common_ago_1s, getResources().getQuantityString(R.plurals.common_days_1d, 1, viewDays));
                }
            }
        }
        
    }

    /**
     * Per-ticket display state. It also tracks a pending +15 extension, using _localExpireTime and
     * _serverExpireTime, and the next point at which its time text is due to change, in
     * _refreshTime. All display fields are recomputed together by refreshTicketData.
     */
    public class HistoryItemViewModel
    {
        public HistoryItemViewModel(GTicket ticket)
        {
            // _cardId must be set before refreshTicketData, because getTitleText and the
            // removed-card check both read it. The _refreshTime initializer has already run by
            // this point.
            GPrimitive cardIdPrimitive = HelperCards.getCardIdForTicket(ticket);
            if (cardIdPrimitive != null) {
                _cardId = cardIdPrimitive.getString();
            }
            refreshTicketData(ticket);
        }

        /**
         * Returns the locally pending expiry when there is one. It drops the override once the
         * ticket's own expire time differs from the value recorded at the first +15 tap. For
         * example, if the recorded time is 10:00 and the ticket later reports 10:15, both fields
         * reset and the ticket's 10:15 is used from then on.
         */
        private long getExpireTime()
        {
            long ret = _ticketBuilder.getTicket().getExpireTime();
            if ((_serverExpireTime > 0) && (ret != _serverExpireTime))
            {
                _serverExpireTime = 0;
                _localExpireTime = 0;
            }
            if (_localExpireTime > 0)
            {
                ret = _localExpireTime;
            }
            return ret;
        }

        /**
         * Both instants are shifted by the default zone's offset before being divided into day
         * numbers, so "today" and "yesterday" follow local calendar days rather than UTC days. A
         * start two to six days before or after today shows the weekday name; anything further
         * shows the locale's short date.
         */
        private String getSendTimeText(long now, long startTime)
        {
            String ret;
            long localStartTime = startTime + TimeZone.getDefault().getOffset(startTime);
            long localNowTime = now + TimeZone.getDefault().getOffset(now);
            int startDays = (int)(localStartTime / 86400000L);
            int nowDays = (int)(localNowTime / 86400000L);
            Date date = new Date(startTime);
            if (startDays == nowDays)
            {
                ret = getString(R.string.common_today);
            }
            else if (startDays == nowDays - 1)
            {
                ret = getString(R.string.common_yesterday);
            }
            else if ((startDays > nowDays - 7) && (startDays < nowDays - 1))
            {
                // "EEEE" gives the full weekday name in the default locale.
                SimpleDateFormat format = new SimpleDateFormat("EEEE");
                ret = format.format(date);
            }
            else if ((startDays > nowDays + 1) && (startDays < nowDays + 7))
            {
                SimpleDateFormat format = new SimpleDateFormat("EEEE");
                ret = format.format(date);
            }
            else
            {
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(getContext());
                ret = dateFormat.format(date);
            }
            // The local time of day is always appended after " - ", whichever day label was
            // chosen.
            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
            ret += " - " + timeFormat.format(date);
            return ret;
        }

        /**
         * Picks the title in order: the name of a matching favorite, then the card's name or the
         * removed-group title, then the destination name, then invite labels. In the first two
         * cases it sets _showDestinationIfAvailable, which refreshTicketData reads afterwards, so
         * this must run before the destination text is built.
         */
        private String getTitleText(GTicket ticket)
        {
            final String destinationName;
            final GFavoritesManager fm = G.get().getBriroto().getFavoritesManager();
            final GTicket fav;
            if (((fav = fm.findMatch(ticket)) != null)) {
                _showDestinationIfAvailable = true;
                destinationName = H.getTicketName(fav);
            }
            else if (_cardId != null) {
                _showDestinationIfAvailable = true;

                GCard card = G.get().getBriroto().getCardManager().findCardByCardId(_cardId);
                if (card != null) {
                    destinationName = card.getName();
                }
                else {
                    destinationName = getString(R.string.removed_group_title);
                }
            }
            else if ((ticket.getDestination() != null) && (ticket.getDestination().getName() != null))
            {
                destinationName = ticket.getDestination().getName();
            }
            else
            {
                final StringBuilder sb = new StringBuilder();
                final GArray<GInvite> invites = ticket.getInvites();
                final int len = invites.length();
                // With three invites this gives the first invite's label followed by " (+2)"; with
                // none the title is an empty string.
                if (len > 0)
                {
                    sb.append(getInviteLabel(invites.at(0)));
                }
                if (len > 1)
                {
                    sb.append(" (+").append(len - 1).append(")");
                }
                destinationName = sb.toString();
            }
            return destinationName;
        }

        /**
         * Handles three cases. Active tickets show the remaining duration, or a fixed text for
         * in-flight tickets. Tickets with the expired state bit show how long ago they expired.
         * All others show the label for their state bits.
         */
        private void setTimeRemainingText(long remaining, long expires, boolean expired, int ticketState)
        {
            if (_active)
            {
                // Clamping keeps formatDuration from receiving a negative duration, which would
                // give negative day, hour and minute counts.
                if (remaining < 0)
                {
                    remaining = 0;
                }

                if (_inflight)
                {
                    _timeRemainingText = new FormattedTextBuilder()
                            .beginBold()
                            .append(getString(R.string.inflight_history_text_remaining))
                            .endBold();
                    _timeRemainingColor = getResources().getColor(R.color.history_remaining_text);
                }
                else
                {
                    _timeRemainingText = new FormattedTextBuilder()
                            .beginBold()
                            .beginColor(G.get().getResources().getColor(R.color.history_remaining_text))
                            .append(formatDuration(remaining))
                            .endColor()
                            .endBold()
                            .append(" ")
                            .append(getString(R.string.history_text_remaining).toLowerCase());
                    _timeRemainingColor = getResources().getColor(R.color.history_duration_text);
                }
            }
            else if (expired)
            {
                // The expired bit can be set while a local expiry is still in the future; clamping
                // keeps the negated value, the time since expiry, at zero or above.
                if (remaining > 0)
                {
                    remaining = 0;
                }
                _timeRemainingText = new FormattedTextBuilder()
                        .beginBold()
                        .append(G.get().getString(R.string.history_ticket_state_expired) + " ")
                        .endBold()
                        .append(getString(R.string.common_ago_1s, H.ElapsedToStr(-remaining, false)));
                _timeRemainingColor = getResources().getColor(R.color.history_expired_text);
            }
            else
            {
                final int ticketStateTextId = getTicketStateTextId(ticketState);
                // Bit 0x200 is the one getTicketStateTextId labels as failed to create; each
                // refresh in that state posts the analytics error again.
                if ((ticketState & 0x200) != 0)
                {
                    ScreenEvent.instance().postError("history_ticket_state_failed_to_create");
                }
                _timeRemainingText = new FormattedTextBuilder()
                        .beginBold()
                        .append((ticketStateTextId > 0) ? G.get().getString(ticketStateTextId) : "")
                        .endBold();
                _timeRemainingColor = getResources().getColor(R.color.history_duration_text);
            }
        }
        
        /**
         * Asks before removing a favorite. Only action 1 removes it, and every action returns
         * true. The row's star is not changed here; it follows from updateFavoriteStates on a
         * later refresh.
         */
        private void showDeleteFavoriteDialog(final GTicket ticket)
        {
            String title = G.getStr(R.string.delete_favorite_title);
            String message = G.getStr(R.string.delete_favorite_prompt);
            String positive = G.getStr(R.string.delete_favorite_button);

            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(
                    title, message, positive, null, false,
                    new DialogMsgBox.MsgBoxListener()
                    {
                        @Override
                        public boolean onAction(DialogMsgBox dialog, int actionId)
                        {
                            if (1 == actionId)
                            {
                                GFavoritesManager fm = G.get().getBriroto().getFavoritesManager();
                                if (fm != null)
                                {
                                    fm.removeFavorite(ticket);
                                }
                            }
                            return true;
                        }
                    }));
        }

        /**
         * Sends a pending local extension to the server as the remaining milliseconds, or 0 if the
         * local expiry has already passed. The cast to int holds because extensions are capped at
         * 12 hours, 43,200,000 ms. _localExpireTime is not cleared here; getExpireTime clears it
         * once the ticket's expire time changes.
         */
        public void extendIfNeeded()
        {
            if (_localExpireTime > 0)
            {
                long remaining = 0;
                long now = G.get().getBriroto().getTime();
                if (_localExpireTime > now)
                {
                    remaining = _localExpireTime - now;
                }
                GTicket ticket = _ticketBuilder.getTicket();
                ticket.modify((int)remaining, null, null);
            }
        }

        /**
         * Active tickets are stopped by setting their duration to 0, and inactive ones are
         * deleted. The row itself is not removed here; it goes when onTicketRemoved or refreshList
         * finds the ticket gone.
         */
        public void onExpireDeleteClick(int position)
        {
            if (_active)
            {
                // Make calls to expire ticket
                GTicket ticket = _ticketBuilder.getTicket();
                ticket.modify(0, null, null);
                // Setting _busy locally disables the row's buttons at once, until the next refresh
                // recomputes it from the ticket state.
                _busy = true;
                getRecyclerViewAdapter().notifyItemChanged(position);
                HistorySummaryEvent.instance().incrementStopSharingCount();
            }
            else
            {
                // Delete the ticket
                GTicket ticket = _ticketBuilder.getTicket();
                ticket.deleteTicket();
                HistorySummaryEvent.instance().incrementDeleteCount();
            }
        }

        /**
         * Does nothing without a favorites manager. Either path only opens a dialog, and _favorite
         * changes later through updateFavoriteStates.
         */
        public void onFavoriteClick()
        {
            GFavoritesManager fm = G.get().getBriroto().getFavoritesManager();
            if (fm == null)
            {
                return;
            }

            if (_favorite)
            {
                HistorySummaryEvent.instance().incrementRemFavCount();
                showDeleteFavoriteDialog(_ticketBuilder.getTicket());
            }
            else
            {
                HistorySummaryEvent.instance().incrementAddFavCount();
                G.get().getWindowManager().pushDialog(DialogSaveFavorite.newInstance(_ticketBuilder.getTicket(), null));
            }
        }

        /**
         * Active tickets open the configurator in Modify mode. For card tickets it edits the self
         * member's sharing ticket rather than this one. Inactive tickets open a New configurator
         * seeded from this ticket, and card tickets first require a verified user. The card paths
         * assume the card exists, which the removed-card guards in onClick and replaceView are
         * there to ensure.
         */
        public void onModifyResendClick()
        {
            if (_active)
            {
                HistorySummaryEvent.instance().incrementModifyCount();
                if (_cardId == null) {
                    TicketBuilder tb = new TicketBuilder(_ticketBuilder.getTicket(), TicketBuilder.Type.Modify, "hst");
                    pushFragment(FragmentConfigurator.newInstance(tb));
                } else {
                    GCard card = G.get().getBriroto().getCardManager().findCardByCardId(_cardId);
                    GTicket ticket = HelperCards.getSharingTicketForMember(card.getSelfMember());
                    TicketBuilder tb = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "pr_gp");
                    pushFragment(FragmentConfigurator.newInstance(tb, card));
                }
            }
            else
            {
                HistorySummaryEvent.instance().incrementShareCount();
                if (_cardId == null) {
                    TicketBuilder tb = new TicketBuilder(_ticketBuilder.getTicket(), TicketBuilder.Type.New, "hst");
                    pushFragment(FragmentConfigurator.newInstance(tb));
                } else {
                    if (G.get().isUserVerified()) {
                        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(_cardId);
                        TicketBuilder tb = new TicketBuilder(_ticketBuilder.getTicket(), TicketBuilder.Type.New, "pr_gp");
                        pushFragment(FragmentConfigurator.newInstance(tb, card));
                    } else {
                        pushFragment(FragmentVerificationAddress.newInstance(1, null, true));
                    }
                }
            }
        }

        /**
         * Active sibling tickets open the claim dialog. Otherwise the tap adds 15 minutes to the
         * local expiry, measured from getExpireTime so that repeated taps add up. It applies only
         * while under 12 hours remain, and the total is capped at 12 hours: with 11 h 50 min left
         * the result is 12 h, not 12 h 5 min.
         */
        public void onPlus15ClaimClick(int position) {
            if (_sibling && _active) {
                HistorySummaryEvent.instance().incrementClaimCount();
                G.get().getWindowManager().pushDialog(DialogClaim.newInstance(_ticketBuilder.getTicket()));
            } else {
                long now = G.get().getBriroto().getTime();
                long expire = getExpireTime();
                long remain = (expire > now) ? (expire - now) : 0;
                // 15 minutes is 900,000 ms.
                int min4Extend = 15 * 60 * 1000;
                if (remain < 12 * 60 * 60 * 1000) {

                    // Under 30 seconds left, waiting for the 5-second debounce could let the
                    // ticket expire, so the change is sent at once.
                    boolean extendNow = remain < 30 * 1000;
                    long totalDurationLeft = remain + min4Extend;
                    _localExpireTime = now + Math.min(totalDurationLeft, 12 * 60 * 60 * 1000);
                    // The ticket's expire time is recorded only on the first tap, so getExpireTime
                    // can tell when the server has applied a change.
                    if (_serverExpireTime <= 0) {
                        _serverExpireTime = _ticketBuilder.getTicket().getExpireTime();
                    }

                    if (extendNow) {
                        extendIfNeeded();
                    } else {
                        startAdd15Timer();
                    }
                }

                // The row is recomputed at once so the remaining time already shows the local
                // expiry before the server answers.
                refreshTicketData(_ticketBuilder.getTicket());
                getRecyclerViewAdapter().notifyItemChanged(position);
                HistorySummaryEvent.instance().incrementPlus15Count();
            }
        }

        /**
         * Recomputes every display field from the ticket, using getExpireTime, so a pending local
         * extension counts as the expiry. The value named expireTime is the ticket's total length
         * from start to expiry, or 0 when the start time is unknown.
         */
        public void refreshTicketData(GTicket ticket) {
            long now = G.get().getBriroto().getTime();
            _ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.Incoming, null);
            long startTime = ticket.getStartTime();
            long expires = getExpireTime();
            long remaining = expires - now;
            long expireTime = 0L;
            if (startTime > 0L && expires > startTime) {
                expireTime = expires - startTime;
            }
            int ticketState = ticket.getState();
            boolean active = expires > now;
            boolean expired = (ticketState & 0x40) != 0;
            _inflight = false;
            if (active && ticket.isSibling()) {
                GAppProfile owner = ticket.getOwner();
                // In-flight only applies to active sibling tickets whose owner id equals "gogo".
                _inflight = (owner != null) && "gogo".equals(owner.getId());
            }
            _sibling = ticket.isSibling();
            _active = active;
            // A claim can only be in progress on an active sibling ticket, so the flag is cleared
            // otherwise.
            if (!_sibling || !_active) {
                _claiming = false;
            }
            // Boolean | evaluates both sides; bits 0xa2 are 0x2, 0x20 and 0x80, which
            // getTicketStateTextId labels sending, expiring and deleting.
            _busy = _claiming | (ticketState & 0xa2) != 0;
            _favImageRes = _favorite
                ? R.drawable.ic_star_orange : R.drawable.ic_star_outline_grey600_24dp;
            _expireDeleteStringRes = active
                ? R.string.auto_btn_expire : R.string.quick_menu_delete;
            _expireDeleteImgRes = active
                ? R.drawable.ic_stop : R.drawable.ic_delete;
            _modifyResendStringRes = active
                ? R.string.history_button_modify : R.string.history_button_resend;
            _modifyResendImgRes = active
                ? R.drawable.ic_modify : R.drawable.ic_resend;
            _add15ClaimStringRes = _sibling
                ? R.string.history_button_claim : R.string.history_button_add_15;
            _add15ClaimImgRes = _sibling
                ? R.drawable.ic_claim : R.drawable.ic_plus15;
            _add15ClaimVisibility = active
                ? View.VISIBLE : View.INVISIBLE;
            _sendTimeText = getSendTimeText(now, ticket.getStartTime());
            // Must come before the destination block, because it sets _showDestinationIfAvailable.
            _titleText = getTitleText(ticket);

            String message = ticket.getMessage();
            // A null message leaves the previous _messageText in place, but the GONE visibility
            // below hides it.
            if (message != null)
            {
                _messageText = "\"" + message + "\"";
            }
            _messageTextVisibility = Helpers.isEmpty(message) ? View.GONE : View.VISIBLE;

            // The destination line is shown only when the title is a favorite or card name;
            // otherwise the title already is the destination name or the invite labels.
            if (_showDestinationIfAvailable) {
                GPlace place = ticket.getDestination();
                if ((place != null) && (place.getName() != null))
                {
                    _destinationText = "@ " + place.getName();
                }
            }
            _destinationTextVisibility = Helpers.isEmpty(_destinationText) ? View.GONE : View.VISIBLE;

            setTimeRemainingText(remaining, expireTime, expired, ticketState);
            // True only when the ticket has a card id and the card manager no longer finds that
            // card.
            _isFromRemovedCard = (_cardId == null)
                    || (G.get().getBriroto().getCardManager().findCardByCardId(_cardId) != null)
                    ? false : true;
        }

        /**
         * Limits full refreshes to the moments when the shown time text would change. _refreshTime
         * holds the remaining value at which the next refresh is due. For an active ticket with
         * 125,000 ms left it becomes 120,000. For a ticket that expired 125,000 ms ago, Java's %
         * keeps the dividend's sign, giving -5,000, so the next point is -180,000.
         */
        public boolean shouldRefreshTime(long now) {
            long remaining = getExpireTime() - now;
            boolean firstRun = (_refreshTime == Long.MAX_VALUE);
            // Remaining time only falls, so a value still above the threshold means the next
            // refresh is not yet due.
            if (!firstRun && (remaining > _refreshTime)) {
                // nothing to do until the next refresh point is reached
                return false;
            }

            if (_active) {
                _refreshTime = remaining - (remaining % 60000L);
            } else if (remaining > -3600000L) {
                // for 59 min
                _refreshTime = remaining - (remaining % 60000L) - 60000L;
            } else {
                // every hr
                _refreshTime = remaining - (remaining % 3600000L) - 3600000L;
            }

            // The first call only sets the schedule, because the constructor has just computed
            // fresh data; later calls return true so refreshList notifies the row.
            if (!firstRun) {
                refreshTicketData(_ticketBuilder.getTicket());
                return true;
            }
            return false;
        }

//--------------------------------------
// Variables
//--------------------------------------

        private TicketBuilder _ticketBuilder;

        /**
         * Public display values that replaceView reads directly; they change only inside
         * refreshTicketData, apart from _favImageRes.
         */
        public String _sendTimeText;
        public String _titleText;
        public String _messageText;
        public int    _messageTextVisibility;
        public String _destinationText;
        public int    _destinationTextVisibility;
        public FormattedTextBuilder _timeRemainingText;

        private boolean _active;
        private boolean _inflight;
        /**
         * Written by updateFavoriteStates; refreshTicketData only reads it to pick the star icon.
         */
        private boolean _favorite;
        private boolean _claiming;
        private boolean _sibling;
        private boolean _showDestinationIfAvailable;
        private boolean _busy;
        /**
         * Mark-and-sweep flag: refreshList sets it on every model, clears it for tickets still
         * present and removes the rest.
         */
        private boolean _delete;
        
        public int  _favImageRes;
        public int  _expireDeleteStringRes;
        public int  _expireDeleteImgRes;
        public int  _modifyResendStringRes;
        public int  _modifyResendImgRes;
        public int  _add15ClaimStringRes;
        public int  _add15ClaimImgRes;
        public int  _add15ClaimVisibility;
        public String _cardId;
        public boolean _isFromRemovedCard;
        private int _timeRemainingColor;
        /**
         * Long.MAX_VALUE means shouldRefreshTime has not yet set a schedule.
         */
        private long _refreshTime = Long.MAX_VALUE;
        /**
         * Absolute pending expiry from +15 taps, in Briroto time; 0 means no local extension.
         */
        private long _localExpireTime;
        /**
         * The ticket's expire time recorded at the first +15 tap; 0 when none is pending.
         */
        private long _serverExpireTime;
    }

    /**
     * Posted by startAdd15Timer. When it fires, it sends every row's pending extension in a single
     * pass.
     */
    private class Add15Timer implements Runnable
    {
        @Override
        public void run()
        {
            stopAndProcessAdd15Timer();
        }
    };

    /**
     * Shares the fragment's _recentsList object, so every change the fragment makes to that list
     * must be followed by a notify call on this adapter.
     */
    private class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryItemViewHolder>
    {
        public HistoryRecyclerAdapter(List<HistoryItemViewModel> recents)
        {
            _recents = recents;
        }

        @Override
        public int getItemCount()
        {
            return _recents.size();
        }

        @Override
        public void onBindViewHolder(HistoryItemViewHolder vh, int i)
        {
            HistoryItemViewModel vm = _recents.get(i);
            vh.itemView.setTag(vm);
            vh.replaceView(vm);
        }

        @Override
        public HistoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_history, viewGroup, false);
            return new HistoryItemViewHolder(v);
        }

        private List<HistoryItemViewModel> _recents;
    }

    /**
     * Orders rows by the ticket's own expire time, latest first; a pending local extension does
     * not affect the order. A ticket expiring at 10:30 sorts above one expiring at 10:00, and ties
     * return 0, which Collections.sort keeps in their current order.
     */
    private static class CellComparator implements Comparator<HistoryItemViewModel>
    {
        @Override
        public int compare(HistoryItemViewModel lhs, HistoryItemViewModel rhs)
        {
            long lhsExpireTime = lhs._ticketBuilder.getTicket().getExpireTime();
            long rhsExpireTime = rhs._ticketBuilder.getTicket().getExpireTime();
            // Comparing directly, rather than subtracting, avoids truncating a long difference
            // into an int.
            return (lhsExpireTime > rhsExpireTime) ? -1 : ((rhsExpireTime > lhsExpireTime) ? 1 : 0);
        }
    };

    /**
     * Splits milliseconds into days, hours mod 24 and minutes mod 60, skips zero parts, drops
     * seconds and joins the rest with ", ". For example 90,061,000 ms gives one day, one hour and
     * one minute. Anything under 60,000 ms produces no part and falls back to the
     * less-than-a-minute text.
     */
    private String formatDuration(long duration)
    {
        int days = (int)(duration / 86400000L);
        int hours = (int)(duration / 3600000L) % 24;
        int minutes = (int)(duration / 60000L) % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0)
        {
            sb.append(getResources().getQuantityString(R.plurals.common_days_1d, days, days));
        }
        if (hours > 0)
        {
            sb.append((sb.length() > 0) ? ", " : "");
            sb.append(getResources().getQuantityString(R.plurals.common_hours_1d, hours, hours));
        }
        if (minutes > 0)
        {
            sb.append((sb.length() > 0) ? ", " : "");
            sb.append(getResources().getQuantityString(R.plurals.common_minutes_1d, minutes, minutes));
        }
        if (sb.length() <= 0)
        {
            sb.append(getString(R.string.less_than_a_minute));
        }
        return sb.toString();
    }

    /**
     * Falls back from name to address to the invite type's string, so a label is produced even for
     * an invite with neither a name nor an address.
     */
    private String getInviteLabel(GInvite invite)
    {
        return (invite.getName() != null)
                ? invite.getName()
                : (invite.getAddress() != null)
                ? invite.getAddress()
                : LibFactory.inviteTypeEnumToString(invite.getType());
    }
    
//--------------------------------------
// Constructor
//--------------------------------------

    /**
     * Constructs a new instance of this class.
     * @return New FragmentHistory instance.
     */
    public static FragmentHistory newInstance()
    {
        // The arguments carry an empty Data object through FragmentBase.attachFragmentObject.
        FragmentHistory obj = new FragmentHistory();
        Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data());
        obj.setArguments(args);
        return obj;
    }
    
    public FragmentHistory()
    {
        _recentsList = new LinkedList<HistoryItemViewModel>();
        // A no-argument Handler binds to the looper of the thread that creates the fragment, and
        // both the refresh loop and the +15 timer run there.
        _handler = new Handler();
        _synced_with_server = false;
        _add15Timer = null;
    }

//--------------------------------------
// Member Functions
//--------------------------------------

    @Override
    protected String getTitle()
    {
        // The title comes from the widget_history string resource.
        return getContext().getString(R.string.widget_history);
    }

//--------------------------------------
// Overrides
//--------------------------------------
    
    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        // Cancelling every pending post of this stops the one-second loop. Processing the timer
        // sends any pending +15 extension instead of dropping it while paused.
        _handler.removeCallbacks(this);
        stopAndProcessAdd15Timer();
    }
    
    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        // Resets the forced-refresh budget, then runEx(true) restarts the loop and re-reads
        // favorite states.
        _numForcedRefresh = 0;
        _lastForcedRefresh = 0;
        runEx(true);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Registers with the Briroto instance and the favorites manager; onStop removes the same
        // two registrations.
        G.get().getBriroto().addListener(this);
        GEventSink fm = G.get().getBriroto().getFavoritesManager();
        if (fm != null)
        {
            fm.addListener(this);
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        G.get().getBriroto().removeListener(this);
        GEventSink fm = G.get().getBriroto().getFavoritesManager();
        if (fm != null)
        {
            fm.removeListener(this);
        }
        // Saves the analytics counters gathered while the screen was visible.
        HistorySummaryEvent.instance().saveEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
        setRecyclerViewAdapter(new HistoryRecyclerAdapter(_recentsList));

        // onChanged fires only for notifyDataSetChanged, not for per-item notifications, which is
        // why refreshList also calls showEmptyText itself.
        getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
            }
        });
    }

//--------------------------------------
// GEventListener
//--------------------------------------
    
    /**
     * Listens for history list changes and updates the history list based
     * on these chagnes.
     * @param briroto The briroto history was updated against.
     * @param eventId Identification that determines what kind of event occured.
     * @param flags Further identification.
     * @param obj Attached object. GTicket in this case.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventId, int flags, Object obj)
    {
        // For eventId 1, the flag bits are checked in else-if order, so only the first match runs.
        // Bits 0x20 or 0x40000 trigger a full refresh, 0x10000 removes a ticket and 0x20000
        // updates one ticket and re-sorts. For eventId 18, bit 1 triggers a refresh that also
        // re-reads favorites.
        if (1 == eventId)
        {
            if ((flags & 0x40020) != 0)
            {
                // The flag follows bit 0x20 of each such event, so an event with only 0x40000 set
                // turns it back to false.
                _synced_with_server = ((flags & 0x20) != 0);
                refreshList(false);
            }
            else if ((flags & 0x10000) != 0)
            {
                onTicketRemoved(Helpers.tryCast(obj, GTicket.class));
            }
            else if ((flags & 0x20000) != 0)
            {
                GTicket ticket = Helpers.tryCast(obj, GTicket.class);
                // The model is recomputed first, so the full rebind in onTicketChanged shows the
                // new data; refreshViewModel ignores a null from tryCast.
                refreshViewModel(ticket);
                onTicketChanged(ticket);
            }
        }
        if (18 == eventId)
        {
            if ((flags & 1) != 0)
            {
                refreshList(true);
            }
        }
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    /**
     * Returns the label for the first listed bit that is set, checked from 0x1 upward, or 0 when
     * none of the listed bits is set. A state of 0x22 gives the sending label, because 0x2 is
     * checked before 0x20.
     */
    private static int getTicketStateTextId(int ticketState)
    {
        int ret = 0;
        if ((ticketState & 0x1) != 0)
        {
            ret = R.string.history_ticket_state_none;
        }
        else if ((ticketState & 0x2) != 0)
        {
            ret = R.string.history_ticket_state_sending;
        }
        else if ((ticketState & 0x4) != 0)
        {
            ret = R.string.history_ticket_state_invalid;
        }
        else if ((ticketState & 0x10) != 0)
        {
            ret = R.string.history_ticket_state_active;
        }
        else if ((ticketState & 0x20) != 0)
        {
            ret = R.string.history_ticket_state_expiring;
        }
        else if ((ticketState & 0x40) != 0)
        {
            ret = R.string.history_ticket_state_expired;
        }
        else if ((ticketState & 0x80) != 0)
        {
            ret = R.string.history_ticket_state_deleting;
        }
        else if ((ticketState & 0x100) != 0)
        {
            ret = R.string.history_ticket_state_deleted;
        }
        else if ((ticketState & 0x200) != 0)
        {
            ret = R.string.history_ticket_state_failed_to_create;
        }
        else if ((ticketState & 0x400) != 0)
        {
            ret = R.string.history_ticket_state_cancelled;
        }
        return ret;
    }
    
    /**
     * Periodic update step; refreshes the list and schedules itself again.
     */
    @Override
    public void run()
    {
        // Each run posts the next one from runEx, so the loop continues until onPauseEx removes
        // it.
        runEx(false);
    }

    /**
     * Finds the ticket's model by reference identity, re-sorts the list and rebinds every row. A
     * ticket with no model is ignored.
     */
    private void onTicketChanged(GTicket ticket)
    {
        int oldIndex = -1, newIndex = -1;
        for (int ii = 0; ii < _recentsList.size(); ii++)
        {
            HistoryItemViewModel raw = _recentsList.get(ii);
            if (raw._ticketBuilder.getTicket() == ticket)
            {
                oldIndex = newIndex = ii;
                break;
            }
        }

        if (oldIndex == -1)
        {
            // We don't know anything about this ticket, so nothing to do here
            return;
        }

        if ((_recentsList.size() > 1) && (_recentsList.size() > 1)) {
            //sort the history items
            Collections.sort(_recentsList, new CellComparator());
            //find the new index after sort
            for (int ii = 0; ii < _recentsList.size(); ii++) {
                HistoryItemViewModel raw = _recentsList.get(ii);
                if (raw._ticketBuilder.getTicket() == ticket) {
                    newIndex = ii;
                    break;
                }
            }

        }

        if (oldIndex == newIndex)
        {
            getRecyclerViewAdapter().notifyDataSetChanged();
        }
        else
        {
            getRecyclerViewAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Removes the first model whose ticket is the same object and notifies only that position;
     * nothing happens if there is no match.
     */
    private void onTicketRemoved(GTicket ticket)
    {
        for (int ii = 0; ii < _recentsList.size(); ii++)
        {
            HistoryItemViewModel raw = _recentsList.get(ii);
            if (raw._ticketBuilder.getTicket() == ticket)
            {
                _recentsList.remove(ii);
                getRecyclerViewAdapter().notifyItemRemoved(ii);
                return;
            }
        }
    }
    
    /**
     * Reconciles the list with the history manager by mark and sweep. Every model is marked; each
     * ticket in the manager unmarks its model or creates a new one; marked models are removed. The
     * surviving rows are re-checked for busy or time changes, new models are appended and the
     * whole list is sorted. update forces favorite states to be re-read.
     */
    private void refreshList(boolean update)
    {
        List<HistoryItemViewModel> updatedList = null;
        int ii = 0;

        // Set mark-to-delete values to determine
        // which viewmodels no longer have ticket

        for ( HistoryItemViewModel vm : Helpers.emptyIfNull(_recentsList) ) {
            vm._delete = true;
        }

        GHistoryManager hm = G.get().getBriroto().getHistoryManager();
        if (hm != null)
        {
            // Iterate tickets and find new ones

            GArray<GTicket> tickets = hm.getTickets();
            for ( GTicket ticket : Helpers.emptyIfNull(tickets) )
            {
                // Remove from mark-to-delete list if already exists
                // Create list of new items

                final int state = ticket.getState();
                // Tickets with the deleted bit 0x100 are skipped, so their existing models stay
                // marked and are swept below.
                boolean deletedTicket = (state & 0x100) != 0;
                if (deletedTicket)
                {
                    Debug.log(Debug.WARNING, "WARNING: Deleted ticket found in history");
                    continue;
                }

                HistoryItemViewModel vm = null;
                // Linear search by reference identity for each ticket; a new model is built only
                // when no existing one holds the same ticket object.
                for ( Iterator<HistoryItemViewModel> iterator = _recentsList.iterator(); iterator.hasNext(); ) {
                    HistoryItemViewModel x = iterator.next();
                    if (ticket == x._ticketBuilder.getTicket() )
                    {
                        x._delete = false;
                        vm = x;
                        break;
                    }
                }

                if (vm == null)
                {
                    if (updatedList == null)
                    {
                        updatedList = new LinkedList<HistoryItemViewModel>();
                    }
                    vm = new HistoryItemViewModel(ticket);
                    updatedList.add(vm);
                }
            }
        }

        // Remove viewmodels marked to delete

        long now = G.get().getBriroto().getTime();
        int sz = _recentsList.size();
        // ii advances only when a row is kept, and sz shrinks on removal. With [A marked, B], A is
        // removed at index 0 and B, now at index 0, is checked next.
        while (ii < sz)
        {
            HistoryItemViewModel vm = _recentsList.get(ii);
            if (vm._delete)
            {
                _recentsList.remove(ii);
                getRecyclerViewAdapter().notifyItemRemoved(ii);
                sz--;
            }
            else
            {
                final boolean oldBusy = vm._busy;
                // Recomputed on every tick because the ticket's state bits can change without an
                // event reaching this fragment.
                vm._busy = vm._claiming | (vm._ticketBuilder.getTicket().getState() & 0xa2) != 0;
                boolean busyStateChanged = (oldBusy != vm._busy);

                // shouldRefreshTime may call refreshTicketData itself, so the row is notified only
                // after its data is current.
                if (vm.shouldRefreshTime(now) || busyStateChanged)
                {
                    getRecyclerViewAdapter().notifyItemChanged(ii);
                }
                ii++;
            }
        }

        // Add items

        if (updatedList != null)
        {
            // New models go to the end of the list and the whole list is rebound, which also runs
            // the empty-text observer.
            _recentsList.addAll(updatedList);
            getRecyclerViewAdapter().notifyDataSetChanged();
        }

        // Update sort, favorite state, and empty message

        if ( _recentsList.size() > 1 )
        {
            // CellComparator puts the latest expiry at the top.
            Collections.sort(_recentsList, new CellComparator());
        }

        // Favorite states are only re-read on forced runs, on favorites events (eventId 18) and
        // when new rows were added. Other one-second ticks skip this.
        if (update || (updatedList != null))
        {
            updateFavoriteStates();
        }

        // Picks the syncing or empty message; the text is shown only when the adapter has no
        // items.
        updateEmptyText();
        showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
    }

    /**
     * Updates the model holding this exact ticket object; it does not notify the adapter, so the
     * caller must.
     */
    private void refreshViewModel(GTicket ticket)
    {
        if (ticket == null)
        {
            return;
        }
        for ( HistoryItemViewModel vm : Helpers.emptyIfNull(_recentsList) )
        {
            if (vm._ticketBuilder.getTicket() == ticket)
            {
                vm.refreshTicketData(ticket);
                break;
            }
        }
    }

    /**
     * Asks the history manager to reload, throttled by wall-clock time rather than Briroto time,
     * then reconciles the list and schedules the next run one second later.
     */
    private void runEx(boolean forced)
    {
        // The budget of 60 forced reloads is reset in onResumeEx, so each resume allows up to an
        // hour of forced reloads.
        if (_numForcedRefresh < 60)
        {
            long nowMS = System.currentTimeMillis();
            if (nowMS >= _lastForcedRefresh + 60 * 1000)
            {
                GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
                if (historyManager != null)
                {
                    // Force a history refresh at most once a minute, up to 60 times
                    _numForcedRefresh++;
                    _lastForcedRefresh = nowMS;
                    historyManager.refresh();
                }
            }
        }
        
        refreshList(forced);
        
        // Re-posted on every run, forced or not; onPauseEx removes these posts.
        _handler.postDelayed(this, 1000);
    }
    
    /**
     * Reuses one timer object. Each call cancels the pending post and posts again for 5 seconds,
     * so a burst of +15 taps leads to a single send 5 seconds after the last tap.
     */
    private void startAdd15Timer()
    {
        if (_add15Timer != null)
        {
            _handler.removeCallbacks(_add15Timer);
        }
        else
        {
            _add15Timer = new Add15Timer();
        }
        _handler.postDelayed(_add15Timer, 5 * 1000);
    }

    /**
     * Acts only while a timer is pending, then calls extendIfNeeded on every row. Any row with a
     * local expiry sends its remaining time, not just the row that was tapped.
     */
    private void stopAndProcessAdd15Timer()
    {
        if (_add15Timer != null)
        {
            _handler.removeCallbacks(_add15Timer);
            _add15Timer = null;
            for (HistoryItemViewModel vm : _recentsList)
            {
                vm.extendIfNeeded();
            }
        }
    }
    
    /**
     * The syncing message shows only while neither this fragment's event flag nor the global flag
     * reports a completed sync.
     */
    private void updateEmptyText() {
        setEmptyText(getString((!_synced_with_server && !G.get().hasSyncedWithServer())
                ? R.string.history_syncing_to_server
                : R.string.history_empty));
    }

    /**
     * Re-reads each ticket's favorite state, updates the star resource and notifies only the rows
     * that changed; returns whether any row changed.
     */
    private boolean updateFavoriteStates() {
        boolean ret = false;
        GFavoritesManager fm = G.get().getBriroto().getFavoritesManager();
        if (fm != null)
        {
            for (int i = 0; i < _recentsList.size(); i++) {
                HistoryItemViewModel vm = _recentsList.get(i);
                boolean newFavState = fm.hasFavorite(vm._ticketBuilder.getTicket());
                if (newFavState != vm._favorite)
                {
                    ret = true;
                    vm._favorite = newFavState;
                    vm._favImageRes = vm._favorite
                            ? R.drawable.ic_star_orange : R.drawable.ic_star_outline_grey600_24dp;
                    getRecyclerViewAdapter().notifyItemChanged(i);
                }
            }
        }
        return ret;
    }

    /**
     * Fragment data attached to the arguments bundle.
     */
    protected static class Data
    {
        public Data()
        {
        }
    }
    
//--------------------------------------
// Attributes
//--------------------------------------
    
    private List<HistoryItemViewModel> _recentsList;
    /**
     * Shared by the one-second refresh loop, which posts this, and the +15 debounce, which posts
     * _add15Timer, so removeCallbacks on one leaves the other in place.
     */
    private Handler _handler;
    private boolean _synced_with_server;
    /**
     * Non-null only while a debounced +15 send is pending; stopAndProcessAdd15Timer clears it.
     */
    private Add15Timer _add15Timer;
    /**
     * Wall-clock time in ms of the last forced reload; 0 lets the first run reload at once.
     */
    private long _lastForcedRefresh;
    /**
     * Counts forced reloads since the last resume, capped at 60.
     */
    private int _numForcedRefresh;
}
