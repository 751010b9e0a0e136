/*
 * Shows a list of tickets, each with its remaining or expired time, a date, an optional message
 * and destination, and one row per recipient with a view count. MyBrirotoView inflates the layout
 * in CreateView, fills the list through BuildTicketList when it gains focus, and on DoUpdate
 * either rebuilds the list or refreshes the existing cells in place. Cell views are inflated
 * lazily, once per ticket, when the adapter first asks for them. While tickets exist, a one-second
 * UpdateTimer drives DoUpdate and periodic server posts. CreateView must run before OnGainFocus or
 * DoUpdate, because both use the list and text views.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.GTimer;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.Ticket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public class ViewHistory extends FrameLayout
{
    public MyBrirotoView m_oBrirotoView = new MyBrirotoView();

    private ListView m_oListView = null;
    private TextView m_oTextView = null;

    private ArrayList<TicketCell> m_listTicketCells = null;
    private TicketAdapter m_oTicketAdapter = null;

    /**
     * Selects history mode (sent tickets, action buttons, created date) or details mode (active
     * user's tickets, no buttons, start date); BuildTicketList, the cells and SetEmptyText all
     * branch on it.
     */
    private boolean m_fHistory = true;
    private UpdateTimer m_oUpdateTimer = null;
    /**
     * Time the current timer was created; with the latest expire time it bounds how long the timer
     * keeps running.
     */
    private long m_lTimerStartTime = 0;
    /**
     * Time of the last post forced by the timer, used to space those posts at least 30 seconds
     * apart.
     */
    private long m_lPostStartTime = 0;
    /**
     * Set at the end of each tick to whether any ticket was active, so the tick after the last
     * ticket expires still refreshes once.
     */
    private boolean m_fForceUpdateNextTimer = false;

    public class TicketCell
    {
        protected Ticket m_oTicket = null;

        private LinearLayout m_oLinearCell = null;
        private TextView m_oTextTime = null;
        private TextView m_oTextDate = null;

        private LinearLayout m_oLayoutMessage = null;
        private TextView m_oTextMessage = null;

        private LinearLayout m_oLayoutDestination = null;
        private TextView m_oTextDestination = null;

        private TableLayout m_oTableRecipients = null;

        private Button m_oButtonModifyResend = null;
        private Button m_oButtonExpireDelete = null;

        private boolean m_fActive = false;

        private int m_nActiveTimerColor = 0;
        private int m_nExpiredColor = 0;
        private ArrayList<RecipientCell> m_listRecipientCells = null;

        /**
         * Both colours are resolved once per cell here, so Update only swaps between them.
         */
        private TicketCell(Ticket oTicket)
        {
            m_oTicket = oTicket;

            // Briroto.ms_oThis must already exist when a cell is constructed.
            m_nActiveTimerColor = Briroto.ms_oThis.getResources().getColor(R.color.brirotoHistoryActiveTimeText);
            m_nExpiredColor = Briroto.ms_oThis.getResources().getColor(R.color.brirotoHistoryExpiredText);
        }

        /**
         * Inflates and wires the cell only on the first call and returns the cached view
         * afterwards, so each ticket keeps a single view for its lifetime. Update runs before the
         * recipient rows exist, so its recipient loop is skipped here; each RecipientCell fills
         * itself in its own CreateCell.
         */
        private View CreateCell(final LayoutInflater oLayoutInflater)
        {
            if (null == m_oLinearCell)
            {
                m_oLinearCell = (LinearLayout)oLayoutInflater.inflate(R.layout.details_ticket_item, null, false);
                m_oTextTime = (TextView)m_oLinearCell.findViewById(R.id.time_remaining);
                m_oTextDate = (TextView)m_oLinearCell.findViewById(R.id.time_created);

                m_oLayoutMessage = (LinearLayout)m_oLinearCell.findViewById(R.id.message_layout);
                m_oTextMessage = (TextView)m_oLinearCell.findViewById(R.id.message);

                m_oLayoutDestination = (LinearLayout)m_oLinearCell.findViewById(R.id.destination_layout);
                m_oTextDestination = (TextView)m_oLinearCell.findViewById(R.id.destination);

                m_oTableRecipients = (TableLayout)m_oLinearCell.findViewById(R.id.recipients);

                // Only history mode has the modify/resend and expire/delete buttons; in details
                // mode those fields stay null and Update never touches them.
                if (m_fHistory)
                {
                    m_oButtonModifyResend = (Button)m_oLinearCell.findViewById(R.id.btn_modify_resend);
                    m_oButtonExpireDelete = (Button)m_oLinearCell.findViewById(R.id.btn_expire_delete);

                    m_oButtonModifyResend.setOnClickListener(new OnClickListenerModifyResend());
                    m_oButtonExpireDelete.setOnClickListener(new OnClickListenerExpireDelete());
                }
                else
                {
                    Briroto.SetVisibilityIfChanged(m_oLinearCell.findViewById(R.id.panel_buttons), View.GONE);
                }

                long lCurrentTime = CorrectedTime.GetTime();
                Update(lCurrentTime);

                if (m_oTicket.m_listRecipients.size() > 0)
                {
                    m_listRecipientCells = new ArrayList<RecipientCell>(m_oTicket.m_listRecipients.size());

                    for (Recipient oRecipientCur : m_oTicket.m_listRecipients)
                    {
                        RecipientCell oRecipientCell = new RecipientCell(oRecipientCur);
                        m_listRecipientCells.add(oRecipientCell);
                        m_oTableRecipients.addView(oRecipientCell.CreateCell(oLayoutInflater, lCurrentTime), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                else
                {
                    Briroto.SetVisibilityIfChanged(m_oLinearCell.findViewById(R.id.divider), View.GONE);
                    Briroto.SetVisibilityIfChanged(m_oLinearCell.findViewById(R.id.txt_views), View.GONE);
                    Briroto.SetVisibilityIfChanged(m_oTableRecipients, View.GONE);
                }
            }

            return m_oLinearCell;
        }

        /**
         * Returns at once for cells whose view has not been created yet, so a refresh over every
         * cell only costs work for rows that were shown.
         */
        private void Update(final long lCurrentTime)
        {
            if (null == m_oLinearCell)
                return;

            // A ticket counts as active only while its expire time is strictly later than now; at
            // the exact expire time it already shows as expired.
            m_fActive = (m_oTicket.m_lExpireTime > lCurrentTime);

            if (m_fActive)
            {
                m_oTextTime.setTextColor(m_nActiveTimerColor);
                Briroto.SetTextIfChanged(m_oTextTime, Helpers.DurationToStr(m_oTicket.m_lExpireTime - lCurrentTime));

                // The button labels follow the state: an active ticket offers modify and expire,
                // an expired one offers resend and delete.
                if (m_fHistory)
                {
                    Briroto.SetTextIfChanged(m_oButtonModifyResend, R.string.dialog_btn_modify);
                    Briroto.SetTextIfChanged(m_oButtonExpireDelete, R.string.dialog_btn_expire);
                }
            }
            else
            {
                m_oTextTime.setTextColor(m_nExpiredColor);
                Briroto.SetTextIfChanged(m_oTextTime, R.string.dialog_history_expired);

                if (m_fHistory)
                {
                    Briroto.SetTextIfChanged(m_oButtonModifyResend, R.string.dialog_btn_resend);
                    Briroto.SetTextIfChanged(m_oButtonExpireDelete, R.string.dialog_btn_delete);
                }
            }

            // A format of M/d/yy - h:mm a renders, for example, 3/7/24 - 5:04 PM. History mode
            // shows the created time, details mode the start time.
            SimpleDateFormat oDateFormatter = new SimpleDateFormat("M/d/yy '-' h:mm a");
            Briroto.SetTextIfChanged(m_oTextDate, oDateFormatter.format(new Date(m_fHistory ? m_oTicket.m_lCreatedTime : m_oTicket.m_lStartTime)));

            if (Helpers.IsEmpty(m_oTicket.m_strMessage))
            {
                Briroto.SetVisibilityIfChanged(m_oLayoutMessage, View.GONE);
            }
            else
            {
                Briroto.SetTextIfChanged(m_oTextMessage, m_oTicket.m_strMessage);
                Briroto.SetVisibilityIfChanged(m_oLayoutMessage, View.VISIBLE);
            }

            // The destination object must be non-null; only its name decides whether the
            // destination row is shown.
            if (Helpers.IsEmpty(m_oTicket.m_oDestination.m_strName))
            {
                Briroto.SetVisibilityIfChanged(m_oLayoutDestination, View.GONE);
            }
            else
            {
                Briroto.SetTextIfChanged(m_oTextDestination, m_oTicket.m_oDestination.m_strName);
                Briroto.SetVisibilityIfChanged(m_oLayoutDestination, View.VISIBLE);
            }

            if ((null == m_listRecipientCells))
            {
                return;
            }

            for (RecipientCell oRecipientCell : m_listRecipientCells)
            {
                oRecipientCell.Update(lCurrentTime);
            }
        }

        public class RecipientCell
        {
            private Recipient m_oRecipient = null;
            private TableRow m_oTableRow = null;
            private ImageView m_oImageType = null;
            private TextView m_oTextRecipient = null;
            private TextView m_oTextCount = null;
            /**
             * Both caches start at -1 so the first Update always applies the image and the
             * background.
             */
            private int m_nImage = -1;
            private int m_nBackground = -1;
            private boolean m_fBolded = false;

            private RecipientCell(Recipient oRecipient)
            {
                m_oRecipient = oRecipient;
            }

            private View CreateCell(final LayoutInflater oLayoutInflater, final long lCurrentTime)
            {
                if (null == m_oTableRow)
                {
                    m_oTableRow = (TableRow)oLayoutInflater.inflate(R.layout.details_recipient_row, null, false);

                    m_oImageType = (ImageView)m_oTableRow.findViewById(R.id.recipient_type);
                    m_oTextRecipient = (TextView)m_oTableRow.findViewById(R.id.recipient_name);
                    m_oTextCount = (TextView)m_oTableRow.findViewById(R.id.recipient_views);

                    Update(lCurrentTime);
                }

                return m_oTableRow;
            }

            private void Update(final long lCurrentTime)
            {
                if (null == m_oTableRow)
                    return;

                int nImage = Briroto.GetRecipientImage(m_oRecipient);

                if (m_nImage != nImage)
                {
                    m_oImageType.setImageResource(m_nImage = nImage);
                }

                // Recipient use (used in the last five minutes) creates a flash on the recipient.
                // Do not indicate a flash if use timestamp is in distant past (e.g. 0).
                int nBackground = Color.TRANSPARENT;
                // The row flashes for five minutes (300000 ms) after the recipient's last use, or
                // when that time lies ahead of now. A last use of 0 is far in the past and leaves
                // the row transparent.
                if ((m_oRecipient.m_lLastUseTime >= lCurrentTime) || ((lCurrentTime - m_oRecipient.m_lLastUseTime) < (60 * 5 * 1000)))
                {
                    // The age fits in an int because this branch only runs for ages under 300000
                    // ms; a future use time counts as age 0.
                    int nAge = (lCurrentTime > m_oRecipient.m_lLastUseTime) ? (int)(lCurrentTime - m_oRecipient.m_lLastUseTime) : 0;
                    // Alpha fades linearly from 255 to 0 across the five minutes. At age 0 it is
                    // 255; at 150000 ms it is 255 - 256*150000/300000 = 127; at 299999 ms it is
                    // 255 - 255 = 0. The largest product, about 76.8 million, fits in an int.
                    nBackground = Color.argb(255 - (256 * nAge / (60 * 5 * 1000)), 153, 255, 153);
                }

                // The background is only reset when the computed colour differs from the cached
                // one.
                if (m_nBackground != nBackground)
                {
                    m_oTableRow.setBackgroundColor(m_nBackground = nBackground);
                }

                Briroto.SetTextIfChanged(m_oTextRecipient, m_oRecipient.GetDisplayText());

                // Bold is applied once, after the first use, and is never cleared.
                if (!m_fBolded && (m_oRecipient.m_nUse > 0))
                {
                    m_oTextRecipient.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    m_fBolded = true;
                }

                // A recipient with no created time shows "?" instead of its use count.
                if (m_oRecipient.m_lCreatedTime > 0)
                {
                    Briroto.SetTextIfChanged(m_oTextCount, String.format("%d", m_oRecipient.m_nUse));
                }
                else
                {
                    Briroto.SetTextIfChanged(m_oTextCount, "?");
                }
            }
        }

        /**
         * Opens the send view for this ticket, replacing the current view, unless the send view is
         * already the current one. The ticket's active state is passed along.
         */
        public class OnClickListenerModifyResend implements Button.OnClickListener
        {
            @Override
            public void onClick(View v) 
            {
                if (Briroto.EViews.SendBriroto != Briroto.ms_oThis.GetCurrentEView())
                {
                    Briroto.ms_oThis.m_oViewSendBriroto.SetTicket(m_oTicket, false, m_fActive);
                    Briroto.ms_oThis.PopView();
                    Briroto.ms_oThis.PushView(Briroto.EViews.SendBriroto, Briroto.EAnimations.FadeIn, Briroto.EAnimations.FadeIn);
                }
            }
        }

        /**
         * Asks for confirmation before acting. The callback is built from m_fActive at click time:
         * an active ticket is expired, an inactive one is deleted.
         */
        public class OnClickListenerExpireDelete implements Button.OnClickListener
        {
            @Override
            public void onClick(View v) 
            {
                Briroto.ms_oThis.MessageBox(false, "ExpireOrDeleteBriroto", m_fActive ? R.string.dialog_expire_briroto : R.string.dialog_delete_briroto, R.drawable.dlg_question, m_fActive ? R.string.message_expire_briroto : R.string.message_delete_briroto, R.string.dialog_btn_yes, R.string.dialog_btn_no, new OnExpireDelete(!m_fActive));
            }
        }

        public class OnExpireDelete implements Briroto.PromptForStringCallback
        {
            boolean m_fDelete = false;
            
            public OnExpireDelete(boolean fDelete)
            {
                m_fDelete = fDelete;
            }

            /**
             * The entered text is not used. Deleting queues a server delete for the ticket id,
             * posts at once, drops the ticket from the sent list, and removes this cell from the
             * cell list and the adapter. The adapter call also notifies the list view. Expiring
             * posts only when ExpireTicket reports a change.
             */
            public void Ok(String strText)
            {
                if (m_fDelete)
                {
                    if (null != m_oTicket)
                    {
                        Platform.instance().m_oServerPost.AddDeleteTicket(m_oTicket.m_lTicketId);
                        Platform.instance().m_oServerPost.PostNow();

                        Platform.instance().m_oSentTickets.m_listTickets.remove(m_oTicket);
                    }

                    if (null != m_listTicketCells)
                    {
                        m_listTicketCells.remove(TicketCell.this);
                    }

                    if (null != m_oTicketAdapter)
                    {
                        m_oTicketAdapter.remove(TicketCell.this);
                    }
                }
                else
                {
                    if (Platform.instance().m_oSentTickets.ExpireTicket(m_oTicket))
                    {
                        Platform.instance().m_oServerPost.PostNow();
                    }
                }
            }

            public void Cancel()
            {
            }

            public void Dismissed(boolean fOk)
            {
            }
        }
    }

    /**
     * The adapter is backed by the same list as m_listTicketCells, so the cells and the list rows
     * stay in step.
     */
    protected class TicketAdapter extends ArrayAdapter<TicketCell>
    {
        private LayoutInflater m_oLayoutInflater = null;

        public TicketAdapter(Context oContext, ArrayList<TicketCell> listTicketCells)
        {
            super(oContext, 0, listTicketCells);

            m_oLayoutInflater = LayoutInflater.from(oContext);
        }

        @Override
        public View getView(int nPosition, View oView, ViewGroup oParent) 
        {
            TicketCell oTicketCell = getItem(nPosition);
            return oTicketCell.CreateCell(m_oLayoutInflater);
        }
    }

    class UpdateTimer extends GTimer
    {
        public UpdateTimer(long lInterval)
        {
            super(lInterval);
        }

        /**
         * The timer keeps ticking until one hour after the later of its start time and the latest
         * ticket expire time. For example, with every ticket expired two hours before a start at
         * T, it stops at T+1h. On each live tick it refreshes while any ticket is active, and once
         * more on the tick after the last one expires.
         */
        public void OnTimer()
        {
            final long lCurrent = CorrectedTime.GetTime();
            final long lExpireTime = Platform.instance().m_oSentTickets.GetExpireTime();
            final boolean fAnyActive = lExpireTime > lCurrent;
            
            // Stop the timer if all widgets have expired for an hour
            if ((Math.max(m_lTimerStartTime, lExpireTime) + (60 * 60 * 1000)) > lCurrent)
            {
                // If the briroto has finally expired, we need to force an additional update so that it can be updated in the view properly
                if (m_fForceUpdateNextTimer || fAnyActive)
                {
                    // Integer.MIN_VALUE is 0x80000000, which passes the update mask in DoUpdate
                    // and lacks bit 0x100, so every timer tick also refreshes the empty text.
                    m_oBrirotoView.DoUpdate(Integer.MIN_VALUE);
                }

                // At least every 30 seconds ...
                if (Math.max(m_lPostStartTime, Platform.instance().m_lLastSessionTimestamp) + (30 * 1000) <= lCurrent)
                {
                    // Force a server post so we can get the current views
                    Helpers.Log("HistoryView: Forcing server post to update view");
                    m_lPostStartTime = lCurrent;
                    Platform.instance().m_oServerPost.PostNow();
                }
            }
            else
            {
                // StopTimer clears the timer field, so a later StartTimer creates a fresh timer
                // with a new start time.
                StopTimer();
            }
            
            m_fForceUpdateNextTimer = fAnyActive;
        }
    }

    class MyBrirotoView extends Briroto.BrirotoView
    {
        /**
         * Inflation attaches the layout to this view and happens only while no list view exists,
         * so repeated calls do nothing until DestroyView clears it.
         */
        void CreateView()
        {
            if (null == m_oListView)
            {
                View oView = LayoutInflater.from(getContext()).inflate(R.layout.history_view, ViewHistory.this, true);

                m_oTextView = (TextView)oView.findViewById(R.id.text);
                m_oListView = (ListView)oView.findViewById(R.id.list);
                m_oListView.setEmptyView(m_oTextView); // Will only be used if list is empty
                m_oListView.setItemsCanFocus(true);
            }
        }

        /**
         * Stops the timer, detaches the adapter and drops all cells and child views, so the next
         * CreateView inflates from scratch.
         */
        void DestroyView()
        {
            StopTimer();

            if (null != m_oListView)
            {
                m_oListView.setAdapter(null);
            }

            m_oListView = null;
            m_oTextView = null;
            m_listTicketCells = null;
            m_oTicketAdapter = null;

            removeAllViews();
        }

        /**
         * Rebuilds the cells from the current ticket list on every focus gain; the timer starts
         * only when there is at least one ticket.
         */
        public void OnGainFocus(Briroto.EViews eViewPrevious)
        {
            super.OnGainFocus(eViewPrevious);

            SetEmptyText();

            BuildTicketList();

            // Start a timer (if needed)
            if (!m_listTicketCells.isEmpty())
            {
                StartTimer();
            }
        }

        public void DoUpdate(int nUpdateFlags)
        {
            // Calls with none of the mask bits set are ignored entirely.
            boolean fUpdate = (0 != (nUpdateFlags & 0x80001100));
            if (fUpdate)
            {
                // Check to see whether something has been added or removed to the collection of tickets
                GVector.Tickets listTickets = m_fHistory ? Platform.instance().m_oSentTickets.m_listTickets : Platform.instance().m_oSentTickets.m_listTickets;

                // If adapter data is missing or not the same as the current size, the list of tickets has changed
                boolean fChanged = (null == m_listTicketCells) || (listTickets.size() != m_listTicketCells.size());
                if (!fChanged)
                {
                    // Check to see if anything has changed (IDs or the number of recipients)
                    Enumeration<Ticket> iter = listTickets.elements();
                    // The enumeration advances in step with the cells; equal sizes keep it from
                    // running out. Identity is compared, so a replaced ticket object counts as a
                    // change even with equal contents, as does any change in a ticket's recipient
                    // count.
                    for (TicketCell oTicketCellCur : m_listTicketCells)
                    {
                        Ticket oTicketCur = iter.nextElement();

                        if ((oTicketCellCur.m_oTicket != oTicketCur) || (oTicketCellCur.m_oTicket.m_listRecipients.size() != oTicketCur.m_listRecipients.size()))
                        {
                            fChanged = true;
                            break;
                        }
                    }
                }

                // Rebuild the widget collection if anything changed
                if (fChanged)
                {
                    Helpers.Log("History/Details collection changed - rebuilding entire UI");
                    // BuildTicketList installs a new adapter over new cells, so all cell views are
                    // inflated again when shown.
                    BuildTicketList();

                    // Tell the adapter that its underlying data set has been updated
                    m_oTicketAdapter.notifyDataSetChanged();
                }

                // Otherwise just update the cells if something has changed in them
                else
                {
                    // Without structural changes, one shared timestamp refreshes every cell, so
                    // all cells show times consistent with each other.
                    final long lCurrentTime = CorrectedTime.GetTime();
                    for (TicketCell oTicketCell : m_listTicketCells)
                    {
                        oTicketCell.Update(lCurrentTime);
                    }
                }

                // Update the empty text
                if (fChanged || (0 == (nUpdateFlags & 0x100)))
                {
                    SetEmptyText();
                }

                // Start or stop the timer
                if (m_listTicketCells.isEmpty())
                {
                    StopTimer();
                }
                else
                {
                    StartTimer();
                }
            }
        }
    }

    public ViewHistory(Context oContext)
    {
        super(oContext);
    }

    /**
     * Creates and registers a timer with a one-second interval only when none exists, so repeated
     * calls keep the original start time.
     */
    private void StartTimer()
    {
        if (null == m_oUpdateTimer)
        {
            m_fForceUpdateNextTimer = false;
            m_lTimerStartTime = CorrectedTime.GetTime();
            m_oUpdateTimer = new UpdateTimer(1000);
            Briroto.ms_oThis.AddTimer(m_oUpdateTimer);
        }
    }

    private void StopTimer()
    {
        if (null != m_oUpdateTimer)
        {
            Briroto.ms_oThis.RemoveTimer(m_oUpdateTimer);
            m_oUpdateTimer = null;
        }
    }

    private void SetEmptyText()
    {
        int nTextID;
        // Until the service reports its initial packet, the empty list shows a downloading message
        // instead of the no-tickets text.
        if (!BrirotoService.ms_oThis.m_fInitialPacketReceived)
        {
            nTextID = m_fHistory ? R.string.history_downloading : R.string.details_downloading;
        }
        else
        {
            nTextID = m_fHistory ? R.string.no_history : R.string.no_details;
        }

        m_oTextView.setText(nTextID);
    }

    /**
     * Needs the list view from CreateView. It creates cells without views; each view is inflated
     * later when the adapter first shows that row.
     */
    private void BuildTicketList()
    {
        GVector.Tickets listTickets = m_fHistory ? Platform.instance().m_oSentTickets.m_listTickets : Platform.instance().m_oUserList.m_oActiveUser.m_listTickets;

        int nCount = listTickets.size();
        m_listTicketCells = new ArrayList<TicketCell>(nCount);

        for (Ticket oTicketCur : listTickets)
        {
            m_listTicketCells.add(new TicketCell(oTicketCur));
        }

        m_oTicketAdapter = new TicketAdapter(getContext(), m_listTicketCells);
        m_oListView.setAdapter(m_oTicketAdapter);
    }
}
