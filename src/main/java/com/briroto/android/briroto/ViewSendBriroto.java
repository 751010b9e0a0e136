/*
 * Builds and runs the screen for composing or editing a location-share ticket: recipients, a
 * message, a duration and an optional destination over a fixed map. SetTicket or CreateControls
 * inflates the layout once, and all edits go into a working Ticket copy in m_oTicket. In modify
 * mode, m_oTicketModify keeps the original ticket, and its recipients stay fixed at the front of
 * the list. In favorite mode, m_oTicketFavorite keeps the original. Text watchers, key listeners
 * and dialogs feed AddRecipient, UpdateSendButton and UpdateMessageColor as the user types. Send
 * or Save finalizes the copy through PrepareTicket and hands it to the Platform lists, and the
 * view is cleared the next time it is created.
 */
package com.briroto.android.briroto;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.LocManager;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.GTimer;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.LocPoint;
import com.briroto.platform.common.Message;
import com.briroto.platform.common.Place;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.Ticket;

/**
 * Lays out its content by inflating a layout into itself and listens to its own send-bar slide
 * animations, so the bar's visibility changes when an animation starts or ends.
 */
public class ViewSendBriroto extends FrameLayout implements Animation.AnimationListener
{

	/**
	 * One row of a duration list: milliseconds paired with the label shown in the chooser.
	 */
	private static class Duration
	{
		private Duration(int nDurationMs, String strText)
		{
			m_nDurationMs = nDurationMs;
			m_strText = strText;
		}

		int m_nDurationMs;
		String m_strText;
	};

	/**
	 * Index 0 (-1 ms, shown as "No change") is only offered in modify mode, and PrepareTicket
	 * copies its -1 into the ticket. m_nDurationSelected always indexes this array.
	 */
	private static final Duration[] ms_aoDurations = new Duration[] {
		new Duration(-1, "No change")
			,new Duration(0, "Expire now")
			,new Duration(300000, "5 minutes")
			,new Duration(600000, "10 minutes")
			,new Duration(900000, "15 minutes")
			,new Duration(1800000, "30 minutes")
			,new Duration(2700000, "45 minutes")
			,new Duration(3600000, "1 hour")
			,new Duration(5400000, "1 hour, 30 minutes")
			,new Duration(7200000, "2 hours")
			,new Duration(10800000, "3 hours")
			,new Duration(14400000, "4 hours")};

	/**
	 * Entry i has the same milliseconds as ms_aoDurations[i + 1], so a non-modify list position p
	 * maps to ms_aoDurations index p + 1. For example, position 0 (0 ms) is index 1.
	 */
	private static final Duration[] ms_aoDurationsNoModify = new Duration[] {
		new Duration(0, "0 minutes (Check-in)")
			,new Duration(300000, "5 minutes")
			,new Duration(600000, "10 minutes")
			,new Duration(900000, "15 minutes")
			,new Duration(1800000, "30 minutes")
			,new Duration(2700000, "45 minutes")
			,new Duration(3600000, "1 hour")
			,new Duration(5400000, "1 hour, 30 minutes")
			,new Duration(7200000, "2 hours")
			,new Duration(10800000, "3 hours")
			,new Duration(14400000, "4 hours")};

	/**
	 * Receives the host's view lifecycle calls (create, focus gain and loss, updates) for this
	 * screen.
	 */
	public MyBrirotoView m_oBrirotoView = new MyBrirotoView();
	private ScrollView m_oScroller;
	private LinearLayout m_oLayoutRecipients;
	private RelativeLayout m_oLayoutRecipientNew;
	private AutoCompleteTextView m_oEditRecipient;
	private AutoCompleteTextView m_oEditMessage;
	private Button m_oButtonDestination;
	private Button m_oButtonDurations;
	private RelativeLayout m_oClipSend;
	private ImageButton m_oButtonSend;

	/**
	 * Working copy that every edit goes into. Clear resets it to a fresh Ticket(0).
	 */
	private Ticket m_oTicket = new Ticket(0);
	/**
	 * Original ticket reference while editing a favorite. Non-null is exactly what IsFavorite
	 * tests.
	 */
	private Ticket m_oTicketFavorite = null;
	/**
	 * Original ticket while modifying a sent ticket. Its recipient count marks how many leading
	 * entries of m_oTicket's list are already-sent recipients.
	 */
	private Ticket m_oTicketModify = null;
	/**
	 * Set only in modify mode, and Clear removes it from the host's timer list.
	 */
	private ModifyTimer m_oModifyTimer = null;
	private int m_nDurationSelected;

	private Animation m_oShowSendPanel;
	private Animation m_oHideSendPanel;
	private DurationsAdapter m_oDurationsAdapter = null;
	/**
	 * Set when the screen should start empty on its next CreateView, either after a send or after
	 * leaving favorite or modify editing for the map.
	 */
	private boolean m_fNeedToClear = false;
	private OnTextChangedListenerRecipient m_oOnTextChangedListenerRecipient = null;
	private OnTextChangedListenerMessage m_oOnTextChangedListenerMessage = null;

	public ViewSendBriroto(Context oContext)
	{
		super(oContext);
	}

	class MyBrirotoView extends Briroto.BrirotoView
	{
		@Override
		public void CreateView()
		{
			// Clearing first nulls m_oLayoutRecipients, which lets CreateControls re-inflate a
			// fresh layout instead of returning early.
			if (m_fNeedToClear)
			{
				Clear();
			}
			CreateControls();
		}

		@Override
		public void OnGainFocus(Briroto.EViews eViewPrevious)
		{
			super.OnGainFocus(eViewPrevious);

			// Moves the shared map into this screen's container and locks it to a fixed-zoom road
			// map centered on the user, with panning off.
			Briroto.ms_oThis.m_oMapControl.MapPlease((ViewGroup)findViewById(R.id.map_container), MapControl.EViewMode.SendBriroto);
			Briroto.ms_oThis.m_oMapControl.m_oMapController.setCenter(LocManager.LocPointToGeoPoint(Platform.instance().m_oUserList.GetSelf().GetLocPoint()));
			Briroto.ms_oThis.m_oMapControl.SetPanning(false);
			Briroto.ms_oThis.m_oMapControl.SetMapType(MapControl.EMapTypes.Roads);
			Briroto.ms_oThis.m_oMapControl.m_oMapController.setZoom(15);
			Briroto.ms_oThis.m_oMapControl.m_eLabelMode = MapControl.ELabelMode.None;
			// Don't allow any other info windows to popup / be interacted with
			Briroto.ms_oThis.m_oMapControl.setClickable(false);
			Briroto.ms_oThis.m_oMapControl.setFocusable(false);
			Briroto.ms_oThis.m_oMapControl.setOnTouchListener(new OnTouchMap());

			// Coming back from the Search or Destination view puts focus on the destination
			// button; arriving from anywhere else focuses the recipient box.
			Briroto.SetFocusDelayed((Briroto.EViews.Search != eViewPrevious && Briroto.EViews.Destination != eViewPrevious) ? m_oEditRecipient : m_oButtonDestination);
		}

		@Override
		public boolean OnLoseFocus(Briroto.EViews eViewNext)
		{
			// Leaving for the map while editing a favorite or modified ticket flags a reset, so
			// reopening the screen later starts a new blank ticket.
			if (Briroto.EViews.Map == eViewNext && (IsFavorite() || IsModify()))
			{
				m_fNeedToClear = true;
			}

			Briroto.ms_oThis.m_oMapControl.setOnTouchListener(null);

			return super.OnLoseFocus(eViewNext);
		}

		@Override
		public void DoUpdate(int nUpdateFlags)
		{
			// Location update: keep the map centered on the user
			if ((nUpdateFlags & 0x200) != 0)
			{
				LocPoint oLocPoint = Platform.instance().m_oUserList.GetSelf().GetLocPoint();
				Briroto.ms_oThis.m_oMapControl.m_oMapController.setCenter(LocManager.LocPointToGeoPoint(oLocPoint));
				Briroto.ms_oThis.m_oMapControl.invalidate();
			}
		}
	};

	/**
	 * Loads a ticket for editing. Clear runs first, so any earlier controls and timer are gone,
	 * and the fields are rebuilt from a copy of oTicket. The original reference is kept only for
	 * the favorite and modify flags.
	 */
	public void SetTicket(Ticket oTicket, boolean fFavorite, boolean fModify)
	{
		Clear();

		m_oTicket = new Ticket(oTicket);

		if (fFavorite)
		{
			m_oTicketFavorite = oTicket;
		}
		if (fModify)
		{
			m_oTicketModify = oTicket;
		}

		// Must run before the recipient rows and text are filled in, because those steps need the
		// inflated views.
		CreateControls();

		// Process recipients, checking for integrity as we go.
		boolean fPromptForTwitter = false;
		boolean fPromptForFacebook = false;
		// The list is the copy's own, so removing entries here leaves the caller's ticket
		// unchanged.
		for (int i = 0; i < m_oTicket.m_listRecipients.size(); i++)
		{
			Recipient oRecipient = m_oTicket.m_listRecipients.get(i);
			if (!fModify)
			{
				// Twitter
				if (4 == oRecipient.m_eRecipientType)
				{
					// Stored display names for these social recipients are discarded, which leaves
					// the display text to Recipient.
					oRecipient.m_strDisplayName = null;
					if (!Platform.instance().m_oConfig.HasTwitterCredentials())
					{
						fPromptForTwitter = true;
						// The post-decrement steps i back, so the element that shifts into this
						// slot is not skipped on the next pass.
						m_oTicket.m_listRecipients.remove(i--);
						continue;
					}
				}
				// Facebook
				else if (5 == oRecipient.m_eRecipientType)
				{
					oRecipient.m_strDisplayName = null;
					if (!BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
					{
						fPromptForFacebook = true;
						m_oTicket.m_listRecipients.remove(i--);
						continue;
					}
				}
			}

			// This constructor does not add to the ticket list, because the recipient is already
			// in it. In modify mode the row gets no delete button, so already-sent recipients
			// cannot be removed.
			new RecipientUI(oRecipient, fModify);
		}

		m_oEditMessage.setText(Helpers.SafeStr(oTicket.m_strMessage));
		UpdateMessageColor();
		if (!Helpers.IsEmpty(oTicket.m_oDestination.m_strName))
		{
			SetDestinationButtonText(oTicket.m_oDestination.m_strName);
		}
		if (fModify)
		{
			// Modify mode starts at "No change" with a 1 s timer, so the remaining-time label
			// keeps counting down.
			SetDurationItem(0);
			m_oModifyTimer = new ModifyTimer(1000);
			Briroto.ms_oThis.AddTimer(m_oModifyTimer);
			m_oButtonSend.setImageResource(R.drawable.modify_briroto_gfx);
		}
		else
		{
			// Rounds the ticket's duration up to the nearest listed entry; see SetDurationTime.
			SetDurationTime(m_oTicket.m_nDurationMs);
		}

		// Prompts are queued only after the loop, so a ticket with several unusable social
		// recipients raises at most one dialog per service, and none if that dialog is already
		// open.
		if (fPromptForTwitter && !DlgBase.IsCreated(DlgTwitterSettings.class.toString()))
		{
			Briroto.ms_oThis.QueueDialog(new DlgTwitterSettings(getContext(), true));
		}
		if (fPromptForFacebook && !DlgBase.IsCreated(DlgFacebookSettings.class.toString()))
		{
			Briroto.ms_oThis.QueueDialog(new DlgFacebookSettings(getContext(), true));
		}
	}

	public boolean IsModify()
	{
		return (m_oTicketModify != null);
	}

	public boolean IsFavorite()
	{
		return (m_oTicketFavorite != null);
	}

	public Place GetDestination()
	{
		return m_oTicket.m_oDestination;
	}

	/**
	 * Refreshes the time-based labels once per tick while a modified ticket is being edited.
	 */
	private class ModifyTimer extends GTimer
	{
		public ModifyTimer(long lInterval)
		{
			super(lInterval);
		}

		@Override
		public void OnTimer()
		{
			// Only item 0 shows a live remaining time, so the button text is rebuilt only while it
			// is selected.
			if (m_nDurationSelected == 0)
			{
				SetDurationItem(0);
			}
			// Non-null only while the durations dialog is open, so its rows redraw with the new
			// remaining time.
			if (null != m_oDurationsAdapter)
			{
				m_oDurationsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Idempotent: once the layout exists, calls do nothing until Clear nulls m_oLayoutRecipients.
	 */
	public void CreateControls()
	{
		if (m_oLayoutRecipients == null)
		{
			Context oContext = getContext();

			LayoutInflater oLayoutInflater = LayoutInflater.from(getContext());
			// Attaches the layout to this FrameLayout itself, so Clear's removeAllViews discards
			// it.
			View v = oLayoutInflater.inflate(R.layout.send_briroto_view, this, true);

			m_oScroller = (ScrollView) v.findViewById(R.id.clip_scroll);

			// Setup the To: panel
			m_oLayoutRecipients = (LinearLayout) v.findViewById(R.id.clip_recipients);
			m_oLayoutRecipientNew = (RelativeLayout) v.findViewById(R.id.clip_new_recipient);

			m_oOnTextChangedListenerRecipient = new OnTextChangedListenerRecipient();
			m_oEditRecipient = (AutoCompleteTextView) v.findViewById(R.id.txt_recipient_info);
			m_oEditRecipient.setOnFocusChangeListener(new OnFocusChangeRecipient());
			m_oEditRecipient.setOnKeyListener(m_oOnTextChangedListenerRecipient);
			m_oEditRecipient.addTextChangedListener(m_oOnTextChangedListenerRecipient);
			m_oEditRecipient.setOnItemClickListener(new OnItemClickRecipient());
			m_oEditRecipient.setAdapter(new ContactAutoCompleteAdapter(oContext));

			ImageButton oButtonContacts = (ImageButton) v.findViewById(R.id.btn_contacts);
			oButtonContacts.setOnClickListener(new OnClickContacts());

			m_oButtonDurations = (Button) v.findViewById(R.id.btn_durations);
			// New tickets default to 30 minutes, and this must come after the durations button is
			// found, because SetDurationItem writes its text.
			SetDurationTime(1800000);
			m_oButtonDurations.setOnClickListener(new OnClickDurations());

			m_oOnTextChangedListenerMessage = new OnTextChangedListenerMessage();
			m_oEditMessage = (AutoCompleteTextView) v.findViewById(R.id.txt_message);
			m_oEditMessage.addTextChangedListener(m_oOnTextChangedListenerMessage);
			m_oEditMessage.setAdapter(new MessageAutoCompleteAdapter(oContext));

			ImageButton oButtonMessages = (ImageButton) v.findViewById(R.id.btn_messages);
			oButtonMessages.setOnClickListener(new OnClickMessages());

			m_oButtonDestination = (Button) v.findViewById(R.id.btn_destination);
			m_oButtonDestination.setOnClickListener(new OnClickDestination());

			m_oClipSend = (RelativeLayout) v.findViewById(R.id.clip_send);
			// The send bar starts hidden and disabled. UpdateSendButton slides it in once a
			// recipient is usable.
			m_oClipSend.setVisibility(View.GONE);

			m_oButtonSend = (ImageButton) v.findViewById(R.id.btn_send);
			m_oButtonSend.setEnabled(false);
			m_oButtonSend.setFocusable(false);
			m_oButtonSend.setOnClickListener(new OnClickSend());

			// Show / hide send button
			m_oShowSendPanel = AnimationUtils.loadAnimation(oContext, R.anim.send_slideup);
			m_oShowSendPanel.setAnimationListener(this);
			m_oHideSendPanel = AnimationUtils.loadAnimation(oContext, R.anim.send_slidedown);
			m_oHideSendPanel.setAnimationListener(this);
		}
	}

	/**
	 * Picks the first entry from index 1 whose length is at least nDuration, and falls back to the
	 * last entry. Example: 2,000,000 ms matches index 6 (45 minutes), 0 or any negative value
	 * gives index 1, and 20,000,000 ms gives index 11 (4 hours). Index 0 is never chosen here.
	 */
	private void SetDurationTime(int nDuration)
	{
		for (int nItem = 1; nItem < ms_aoDurations.length; ++nItem)
		{
			if (ms_aoDurations[nItem].m_nDurationMs >= nDuration || (nItem + 1) >= ms_aoDurations.length)
			{
				SetDurationItem(nItem);
				break;
			}
		}
	}

	private void SetDurationItem(int nItem)
	{
		m_nDurationSelected = nItem;
		m_oButtonDurations.setText(GetDurationText(m_nDurationSelected));
	}

	/**
	 * nItem always indexes ms_aoDurations. Item 1 is labeled "Expire now" in modify mode and "0
	 * minutes (Check-in)" otherwise.
	 */
	private String GetDurationText(int nItem)
	{
		String strText;

		if (nItem == 0 && IsModify())
		{
			long lCurrentTime = CorrectedTime.GetTime();
			// Clamped at zero, so an already-expired ticket shows "No change (…)" with a zero
			// duration instead of a negative one.
			long lRemaining = (m_oTicketModify.m_lExpireTime > lCurrentTime) ? (m_oTicketModify.m_lExpireTime - lCurrentTime) : 0l;
			strText = new StringBuilder().append(ms_aoDurations[nItem].m_strText).append(" (").append(
				Helpers.DurationToStr(lRemaining)).append(")").toString();
		}
		else if (nItem == 1)
		{
			strText = IsModify() ? ms_aoDurations[1].m_strText : ms_aoDurationsNoModify[0].m_strText;
		}
		else
		{
			strText = ms_aoDurations[nItem].m_strText;
		}

		return strText;
	}

	/**
	 * Resets the screen to a blank new ticket and drops all view references, so the next
	 * CreateControls inflates a new layout.
	 */
	public void Clear()
	{
		// The timer must leave the host's list, or it would keep firing on a view with nulled
		// controls.
		if (m_oModifyTimer != null)
		{
			Briroto.ms_oThis.RemoveTimer(m_oModifyTimer);
			m_oModifyTimer = null;
		}
		if (m_oOnTextChangedListenerRecipient != null && null != m_oEditRecipient)
		{
			m_oEditRecipient.removeTextChangedListener(m_oOnTextChangedListenerRecipient);
		}
		if (m_oOnTextChangedListenerMessage != null && null != m_oEditMessage)
		{
			m_oEditMessage.removeTextChangedListener(m_oOnTextChangedListenerMessage);
		}
		m_oLayoutRecipients = null;
		m_oLayoutRecipientNew = null;
		m_oEditRecipient = null;
		m_oEditMessage = null;
		m_oButtonDestination = null;
		m_oButtonDurations = null;
		m_oButtonSend = null;
		m_oTicketFavorite = null;
		m_oTicketModify = null;
		m_oOnTextChangedListenerRecipient = null;
		removeAllViews();

		m_oTicket = new Ticket(0);
		m_fNeedToClear = false;
	}

	/**
	 * Social recipients whose account is not connected are not added. The matching settings dialog
	 * is queued instead, unless one is already open.
	 */
	public void AddRecipient(Recipient oRecipient)
	{
		// If the Twitter settings dialog is already open, this branch is skipped and the recipient
		// falls through to the else branch and is added.
		if (4 == oRecipient.m_eRecipientType && !Platform.instance().m_oConfig.HasTwitterCredentials() && !DlgBase.IsCreated(DlgTwitterSettings.class.toString()))
		{
			Briroto.ms_oThis.QueueDialog(new DlgTwitterSettings(getContext(), true));
		}
		else if (5 == oRecipient.m_eRecipientType && !BrirotoService.ms_oThis.GetFacebook().IsSignedIn() && !DlgBase.IsCreated(DlgFacebookSettings.class.toString()))
		{
			Briroto.ms_oThis.QueueDialog(new DlgFacebookSettings(getContext(), true));
		}
		else
		{
			// The one-argument RecipientUI appends to the ticket list and draws a deletable row.
			new RecipientUI(oRecipient);

			UpdateMessageColor();

			m_oEditRecipient.setText("");
			Briroto.SetFocusDelayed(m_oEditRecipient);
		}
	}

	/**
	 * Turns the typed recipient text into a recipient only when Recipient.GuessType recognizes it.
	 * Unrecognized text stays in the box. Unlike AddRecipient, this path raises no social sign-in
	 * dialog.
	 */
	public void AddRecipientIfPossible()
	{
		String strRecipient = (m_oEditRecipient.getText().toString()).trim();
		int eRecipientType = Recipient.GuessType(strRecipient);
		if (0 != eRecipientType)
		{
			new RecipientUI(new Recipient(strRecipient, eRecipientType));

			UpdateMessageColor();

			m_oEditRecipient.setText("");
			Briroto.SetFocusDelayed(m_oEditRecipient);
		}
	}

	/**
	 * Shows the message in red when sending it to any newly added recipient would truncate it, and
	 * in dark gray otherwise, including when it is empty.
	 */
	public void UpdateMessageColor()
	{
		// Warn about truncation as we go.
		String strMessage = ((m_oEditMessage.getText().toString()).trim());
		if (!Helpers.IsEmpty(strMessage))
		{
			boolean fTriedSms = false;
			boolean fTriedTwitterSms = false;
			boolean fTriedTwitterApi = false;
			// Starts after the modified ticket's original recipients, so only newly added ones are
			// checked.
			int nRecipient = (IsModify()) ? m_oTicketModify.m_listRecipients.size() : 0;
			// Each phone-SMS, Twitter-number and Twitter-API channel is checked once, for its
			// first recipient, since the result depends on the channel. Other recipient types are
			// checked one by one.
			for (int nCount = m_oTicket.m_listRecipients.size(); nRecipient < nCount; ++nRecipient)
			{
				Recipient oRecipient = m_oTicket.m_listRecipients.get(nRecipient);
				// Phone number
				if (3 == oRecipient.m_eRecipientType)
				{
					if (oRecipient.m_fIsTwitterNumber)
					{
						if (fTriedTwitterSms)
						{
							continue;
						}
						fTriedTwitterSms = true;
					}
					else
					{
						if (fTriedSms)
						{
							continue;
						}
						fTriedSms = true;
					}
				}
				// Twitter
				else if (4 == oRecipient.m_eRecipientType)
				{
					if (fTriedTwitterApi)
					{
						continue;
					}
					fTriedTwitterApi = true;
				}

				if (Platform.instance().WillMessageGetTruncated(oRecipient, strMessage))
				{
					m_oEditMessage.setTextColor(Color.argb(192, 220, 0, 0));
					return;
				}
			}
		}

		m_oEditMessage.setTextColor(Color.argb(192, 26, 26, 26));
	}

	/**
	 * The bar counts as valid when the ticket already has a recipient or the typed text would
	 * become one.
	 */
	public void UpdateSendButton()
	{
		// If there are no recipients, disable the 'send' button
		boolean fValid;
		if (0 == Recipient.GuessType(m_oEditRecipient.getText().toString().trim())
				&& m_oTicket.m_listRecipients.size() <= 0)
		{
			fValid = false;
		}
		else
		{
			fValid = true;
		}

		// Animates only on a change of state, so repeated keystrokes don't restart the slide.
		if (fValid != m_oButtonSend.isEnabled())
		{
			// Show / hide the send bar
			m_oClipSend.startAnimation(fValid ? m_oShowSendPanel : m_oHideSendPanel);

			// Enable / disable the send button
			m_oButtonSend.setEnabled(fValid);
			m_oButtonSend.setFocusable(fValid);
		}
	}

	@Override
	public void onAnimationEnd(Animation oAnimation)
	{
		if (oAnimation == m_oHideSendPanel)
		{
			// Hidden only once the slide-down finishes, so the animation stays visible while it
			// plays.
			m_oClipSend.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation oAnimation)
	{
	}

	@Override
	public void onAnimationStart(Animation oAnimation)
	{
		if (oAnimation == m_oShowSendPanel)
		{
			// Made visible at the start of the slide-up, because a GONE view would not draw the
			// animation.
			m_oClipSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws one recipient as a row in the To: panel and removes the recipient again when the row's
	 * delete button is clicked.
	 */
	class RecipientUI implements View.OnClickListener
	{
		private Recipient m_oRecipient;
		private RelativeLayout m_oLayoutRecipient;

		/**
		 * Used for newly entered recipients: adds them to the ticket list as well as to the panel.
		 */
		public RecipientUI(Recipient oRecipient)
		{
			m_oRecipient = oRecipient;
			m_oTicket.m_listRecipients.add(m_oRecipient);

			Create(false);
		}

		/**
		 * Used by SetTicket for recipients already in the copied list; it only draws them.
		 */
		public RecipientUI(Recipient oRecipient, boolean fNoDelete)
		{
			m_oRecipient = oRecipient;

			Create(fNoDelete);
		}

		private void Create(boolean fNoDelete)
		{
			LayoutInflater oLayoutInflater = LayoutInflater.from(getContext());
			RelativeLayout oLayoutRecipient = (RelativeLayout) oLayoutInflater.inflate(R.layout.send_briroto_recipient, m_oLayoutRecipients, false);
			// Inserted just before the new-recipient entry row, so the input row always stays
			// last.
			m_oLayoutRecipients.addView(oLayoutRecipient, m_oLayoutRecipients.indexOfChild(m_oLayoutRecipientNew));

			TextView oEditRecipient = ((TextView) oLayoutRecipient.findViewById(R.id.txt_info));
			oEditRecipient.setFocusable(false);
			oEditRecipient.setText(m_oRecipient.GetDisplayText());
			oEditRecipient.setCompoundDrawablePadding(7);
			oEditRecipient.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(Briroto.GetRecipientImage(m_oRecipient)), null, null, null);
			ImageButton buttonDelete = (ImageButton) oLayoutRecipient.findViewById(R.id.btn_remove);
			if (fNoDelete)
			{
				buttonDelete.setVisibility(View.GONE);
			}
			else
			{
				buttonDelete.setOnClickListener(this);
			}

			m_oLayoutRecipient = oLayoutRecipient;

			UpdateSendButton();
		}

		@Override
		public void onClick(View oView)
		{
			// Removes by identity of this Recipient object from the working list, and then drops
			// the row.
			m_oTicket.m_listRecipients.remove(m_oRecipient);
			m_oLayoutRecipients.removeView(m_oLayoutRecipient);
			m_oScroller.refreshDrawableState();

			UpdateMessageColor();
			UpdateSendButton();
		}

		@Override
		public String toString()
		{
			return m_oRecipient.m_strTo;
		}
	}

	public class OnFocusChangeRecipient implements OnFocusChangeListener
	{
		@Override
		public void onFocusChange(View oView, boolean fHasFocus)
		{
			// Leaving the recipient box commits any recognizable typed address.
			if (!fHasFocus)
			{
				AddRecipientIfPossible();
			}
		}
	};

	public class OnItemClickRecipient implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPosition, long lId)
		{
			// Rows come from ContactAutoCompleteAdapter's cursor, with columns type=1, label=3,
			// name=4 and data=5.
			Cursor oCursor = (Cursor) oAdapterView.getItemAtPosition(nPosition);

			int eRecipientType = oCursor.getInt(1);
			String strLabel = oCursor.getString(3);
			String strName = oCursor.getString(4);
			String strData = oCursor.getString(5);

			// Twitter
			if (4 == eRecipientType)
			{
				AddRecipient(new Recipient(4));
			}
			// Facebook
			else if (5 == eRecipientType)
			{
				AddRecipient(new Recipient(5));
			}
			else
			{

				// Phone and email rows are re-typed from their data instead of trusting the
				// cursor's type column. Unrecognized data adds nothing.
				eRecipientType = Recipient.GuessType(strData);
				if (0 != eRecipientType)
				{
					if (!Helpers.IsEmpty(strName) && !Helpers.IsEmpty(strLabel))
					{
						// Produces a display name like "Name (Label)", and only when both parts
						// are present. An empty name becomes null.
						strName += " (" + strLabel + ")";
					}
					AddRecipient(new Recipient(strData, eRecipientType, Helpers.IsEmpty(strName) ? null : strName));
				}
			}
		}
	};


	public class OnContactPickerClicked implements DlgContactPicker.OnContactPickerListener
	{
		@Override
		public void OnContactPicked(DlgContactPicker.Person oPerson, DlgContactPicker.ContactInfo oContactInfo)
		{
			// Twitter
			if (4 == oContactInfo.m_eRecipientType)
			{
				ViewSendBriroto.this.AddRecipient(new Recipient(4));
			}
			// Facebook
			else if (5 == oContactInfo.m_eRecipientType)
			{
				ViewSendBriroto.this.AddRecipient(new Recipient(5));
			}
			else if (!Helpers.IsEmpty(oContactInfo.m_strData))
			{
				int eRecipientType = Recipient.GuessType(oContactInfo.m_strData);
				if (0 != eRecipientType)
				{
					String strName = oPerson.m_strPerson;
					if (!Helpers.IsEmpty(strName) && !Helpers.IsEmpty(oContactInfo.m_strLabel))
					{
						strName += " (" + oContactInfo.m_strLabel + ")";
					}

					ViewSendBriroto.this.AddRecipient(new Recipient(oContactInfo.m_strData, eRecipientType, Helpers.IsEmpty(strName) ? null : strName));
				}
				else
				{
					// Data that can't be typed is dropped into the recipient box for the user to
					// fix by hand.
					ViewSendBriroto.this.m_oEditRecipient.setText(oContactInfo.m_strData);
				}
			}
		}
	};

	public class OnClickContacts implements OnClickListener
	{
		@Override
		public void onClick(View oView)
		{
			// The dialog's class name keys the open-dialog check, so repeated taps don't stack
			// pickers.
			if (!DlgBase.IsCreated(DlgContactPicker.class.toString()))
			{
				Briroto.ms_oThis.QueueDialog(new DlgContactPicker(getContext(), new OnContactPickerClicked()));
			}
		}
	};

	public class OnClickDestination implements OnClickListener
	{
		@Override
		public void onClick(View oView)
		{
			// Avoids pushing a second Search view on top of an existing one.
			if (Briroto.EViews.Search != Briroto.ms_oThis.GetCurrentEView())
			{
				Briroto.ms_oThis.PushView(Briroto.EViews.Search, Briroto.EAnimations.SlideLeft, Briroto.EAnimations.SlideRight);
			}
		}
	};

	/**
	 * Lists the durations for the current mode and writes the chosen index back in ms_aoDurations
	 * terms.
	 */
	public class DurationsAdapter extends ArrayAdapter<Duration> implements AdapterView.OnItemClickListener
	{
		private LayoutInflater m_oLayoutInflater = null;

		public DurationsAdapter(Context oContext)
		{
			super(oContext, android.R.layout.simple_list_item_single_choice, IsModify() ? ms_aoDurations : ms_aoDurationsNoModify);

			m_oLayoutInflater = LayoutInflater.from(oContext);
		}

		@Override
		public View getView(int nPosition, View oView, ViewGroup oParent)
		{
			// A fresh row is inflated for every call, and each label goes through GetDurationText,
			// so the live remaining time in modify mode is always current.
			View view = m_oLayoutInflater.inflate(android.R.layout.simple_list_item_single_choice, null, false);

			TextView oTextView = (TextView) view.findViewById(android.R.id.text1);
			oTextView.setTextColor(Color.BLACK);
			oTextView.setText(GetDurationText(IsModify() ? nPosition : nPosition + 1));

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> oAdpaterView, View oView, int nPos, long lRow)
		{
			if (nPos >= 0)
			{
				// Adds 1 outside modify mode to convert a short-list position into an
				// ms_aoDurations index. For example, position 4 ("45 minutes") selects index 5.
				SetDurationItem(IsModify() ? nPos : nPos + 1);
			}
		}
	};

	public class OnClickDurations implements OnClickListener, DialogInterface.OnDismissListener
	{
		@Override
		public void onClick(View oView)
		{
			if (!DlgBase.IsCreated("Durations"))
			{
				// Kept in a field so ModifyTimer can refresh the open list. onDismiss clears it
				// again.
				m_oDurationsAdapter = new DurationsAdapter(getContext());

				DlgChooser dlg = new DlgChooser(getContext(), "Durations", R.drawable.dlg_duration, R.string.dialog_duration_title, "");
				dlg.setOnDismissListener(this);

				ListView oListView = dlg.setAdapter(m_oDurationsAdapter, m_oDurationsAdapter, false, false, null);
				oListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Converts back from an ms_aoDurations index to a list position. Outside modify
				// mode m_nDurationSelected is at least 1 here, so the position is never negative.
				oListView.setItemChecked(IsModify() ? m_nDurationSelected : (m_nDurationSelected - 1), true);
				oListView.setSelection(IsModify() ? m_nDurationSelected : (m_nDurationSelected - 1));

				Briroto.ms_oThis.QueueDialog(dlg);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog)
		{
			m_oDurationsAdapter = null;
		}
	};

	public class PromptForFavoriteCallback implements Briroto.PromptForStringCallback
	{
		@Override
		public void Ok(String strText)
		{
			// Saves the working ticket as a favorite under the entered name, then leaves the
			// screen and resets it.
			Platform.instance().m_oFavoriteList.Add(m_oTicket, strText);
			Briroto.ms_oThis.PopView();
			Clear();
		}

		@Override
		public void Cancel()
		{
		}

		@Override
		public void Dismissed(boolean fOk)
		{
		}
	};

	/**
	 * Stores the place in the working ticket. The button shows the name only when the place has a
	 * location, and shows blank text otherwise.
	 */
	public void SetDestination(String strName, double dLatitude, double dLongitude)
	{
		m_oTicket.m_oDestination.m_strName = Helpers.SafeStr(strName);
		m_oTicket.m_oDestination.m_dLatitude = dLatitude;
		m_oTicket.m_oDestination.m_dLongitude = dLongitude;
		SetDestinationButtonText(m_oTicket.m_oDestination.HasLocation() ? m_oTicket.m_oDestination.m_strName : "");
	}

	private void SetDestinationButtonText(String strText)
	{
		// Guarded because Clear nulls the button, and a destination can arrive before
		// CreateControls runs again.
		if (null != m_oButtonDestination)
		{
			m_oButtonDestination.setText(strText);
			m_oButtonDestination.setTypeface(Helpers.IsEmpty(strText) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * Must run before the ticket is used, because recipients, message and duration are read from
	 * the controls only here.
	 */
	public void PrepareTicket()
	{
		// Turn any text remaining in the recipient box into a recipient
		AddRecipientIfPossible();

		// Update user-selected data
		m_oTicket.m_strMessage = m_oEditMessage.getText().toString().trim();
		// In modify mode, index 0 stores -1 for "No change".
		m_oTicket.m_nDurationMs = ms_aoDurations[m_nDurationSelected].m_nDurationMs;
	}

	public boolean CanSave()
	{
		// Anything entered (recipient, message or destination) can be saved
		return (m_oTicket.m_listRecipients.size() > 0) || (0 != Recipient.GuessType(m_oEditRecipient.getText().toString().trim())) || (m_oEditMessage.getText().toString().trim().length() > 0) || m_oTicket.m_oDestination.HasLocation();
	}

	/**
	 * The ticket is prepared before the prompt, so its suggested name reflects the current
	 * entries.
	 */
	public void Save()
	{
		PrepareTicket();
		Briroto.ms_oThis.PromptForString("AddToFavorites", true, R.string.dialog_addfaves_title, R.drawable.dlg_save_favorite, R.string.dialog_addfaves_info, R.string.dialog_btn_ok, R.string.dialog_btn_cancel, m_oTicket.CreateName(),
				false, 1000, true, new PromptForFavoriteCallback());
	}

	/**
	 * Sending runs as a chain: nickname prompt, then sharing check, then Send. Each prompt's
	 * Dismissed callback resumes the chain whether the user accepted or not.
	 */
	public class OnClickSend implements OnClickListener
	{
		@Override
		public void onClick(View oView)
		{
			// If the user hasn't typed in a nickname, prompt them to do so.
			if (Helpers.IsEmpty(Platform.instance().m_oUserList.GetSelf().m_strDisplayName))
			{
				Briroto.ms_oThis.PromptForNickname(true, new PromptForNicknameCallback());
			}
			else
			{
				PreSend();
			}
		}

		/**
		 * When sharing is off and the dialog is already open, nothing happens; the open dialog's
		 * Dismissed continues the send.
		 */
		public void PreSend()
		{
			// Make sure the user has enabled sharing (and prompt them if not)
			if (!Platform.instance().m_oConfig.m_fShareMyLocation)
			{
				if (!DlgBase.IsCreated(DlgEnableSharing.class.toString()))
				{
					Briroto.ms_oThis.QueueDialog(new DlgEnableSharing(getContext()));
				}
			}
			else
			{
				Send();
			}
		}

		/**
		 * Posts the edits right away in modify mode, and otherwise creates a new ticket. It then
		 * records the history entries, leaves the screen and shows the confirmation.
		 */
		public void Send()
		{
			int nOriginalRecipients = 0;

			PrepareTicket();

			// Modify the existing ticket and post it right away, or generate a new one.
			if (IsModify())
			{
				// Taken before the modify request, so the confirmation can tell the original
				// recipients from newly added ones.
				nOriginalRecipients = m_oTicketModify.m_listRecipients.size();
				Platform.instance().m_oServerPost.AddModifyTicket(m_oTicketModify, m_oTicket);
				Platform.instance().m_oServerPost.PostNow();
			}
			else
			{
				Platform.instance().m_oSentTickets.GenerateTicket(m_oTicket);
			}

			// A destination joins the saved places only when it has both a name and a location.
			if (!Helpers.IsEmpty(m_oTicket.m_oDestination.m_strName) && m_oTicket.m_oDestination.HasLocation())
			{
				Platform.instance().m_oPlaceList.Add(m_oTicket.m_oDestination);
			}
			if (!Helpers.IsEmpty(m_oTicket.m_strMessage))
			{
				Platform.instance().m_oMessageList.Add(m_oTicket.m_strMessage);
			}
			if (IsFavorite())
			{
				Platform.instance().m_oFavoriteList.MoveToTop(m_oTicketFavorite);
			}

			// Built before PopView and Clear-on-next-create, so it holds the ticket references to
			// report on.
			DlgSendComplete oDlgSendComplete = new DlgSendComplete(getContext(), IsModify() ? m_oTicketModify : m_oTicket, nOriginalRecipients);

			Briroto.ms_oThis.PopView();
			Briroto.ms_oThis.QueueDialog(oDlgSendComplete);

			// The form is not cleared yet; the next CreateView clears it.
			m_fNeedToClear = true;
		}

		/**
		 * Asks the user to turn on location sharing. Whatever the answer, dismissal proceeds with
		 * Send.
		 */
		private class DlgEnableSharing extends DlgChooser implements Briroto.PromptForStringCallback
		{
			public DlgEnableSharing(Context oContext)
			{
				super(oContext, null, R.drawable.dlg_location, R.string.dialog_enable_sharing, oContext.getResources().getString(R.string.enable_sharing));
				setOkLabel(R.string.dialog_btn_yes, true);
				setCancelLabel(R.string.dialog_btn_no);
				setPromptForStringCallback(this);
			}

			@Override
			public void Ok(String strText)
			{
				// Saved to the config immediately, and the title bar is refreshed to show sharing
				// is on.
				Platform.instance().m_oConfig.m_fShareMyLocation = true;
				Platform.instance().m_oConfig.Save();
				Briroto.ms_oThis.m_oViewTitleBar.DoUpdate();
			}

			@Override
			public void Cancel()
			{
			}

			@Override
			public void Dismissed(boolean fOk)
			{
				OnClickSend.this.Send();
			}
		}

		public class PromptForNicknameCallback implements Briroto.PromptForStringCallback
		{
			@Override
			public void Ok(String strText)
			{
				// Queues the new nickname as a profile change. The send then continues from
				// Dismissed.
				Platform.instance().m_oServerPost.AddModifyProfile(strText);
			}

			@Override
			public void Cancel()
			{
			}

			@Override
			public void Dismissed(boolean fOk)
			{
				// Continue where we were before the callback.
				PreSend();
			}
		}
	}

	/**
	 * Backs the message-history chooser directly with the platform's message list. A tap copies
	 * the chosen text into the message box.
	 */
	public class MessageAdapter extends ArrayAdapter<Message> implements AdapterView.OnItemClickListener
	{
		private LayoutInflater m_oLayoutInflater = null;

		public MessageAdapter(Context oContext)
		{
			super(oContext, 0, Platform.instance().m_oMessageList.m_listMessages);

			m_oLayoutInflater = LayoutInflater.from(oContext);
		}

		@Override
		public View getView(int nPosition, View oView, ViewGroup oParent)
		{
			View view = m_oLayoutInflater.inflate(R.layout.message_item, null, false);

			((TextView) view.findViewById(R.id.text)).setText(getItem(nPosition).m_strMessage);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> oAdpaterView, View oView, int nPos, long lRow)
		{
			if (nPos >= 0)
			{
				// setText triggers the message watcher too. The explicit recolor keeps this path
				// independent of that watcher.
				m_oEditMessage.setText(getItem(nPos).m_strMessage);
				UpdateMessageColor();
			}
		}
	};

	/**
	 * Re-checks the send bar on every key and text change, and commits the typed recipient on
	 * Enter.
	 */
	public class OnTextChangedListenerRecipient implements OnKeyListener, TextWatcher
	{
		@Override
		public boolean onKey(View v, int nKeyCode, KeyEvent event)
		{
			UpdateSendButton();
			if (KeyEvent.KEYCODE_ENTER == nKeyCode)
			{
				AddRecipientIfPossible();
			}

			// Returning false lets the text box still handle the key itself.
			return false;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			UpdateSendButton();
		}
	}

	public class OnTextChangedListenerMessage implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			UpdateMessageColor();
		}
	}

	public class OnClickMessages implements OnClickListener
	{
		@Override
		public void onClick(View oView)
		{
			if (!DlgBase.IsCreated("Messages"))
			{
				MessageAdapter oAdapter = new MessageAdapter(getContext());

				DlgChooser dlg = new DlgChooser(getContext(), "Messages", R.drawable.ticket_messages, R.string.send_ticket_message_title, "");
				ListView oListView = dlg.setAdapter(oAdapter, oAdapter, false, false, null);
				oListView.setFastScrollEnabled(true);

				Briroto.ms_oThis.QueueDialog(dlg);
			}
		}
	};

	/**
	 * Suggests earlier messages whose text starts with the typed text, ignoring case. Filtering
	 * runs on the adapter's background thread.
	 */
	public static class MessageAutoCompleteAdapter extends CursorAdapter
	{
		private static final String[] ms_astrMatrixColumns = new String[] {"_id", "text"};

		public MessageAutoCompleteAdapter(Context oContext)
		{
			super(oContext, null);
		}

		@Override
		public View newView(Context oContext, Cursor oCursor, ViewGroup oParent)
		{
			View oView = LayoutInflater.from(oContext).inflate(R.layout.message_auto_complete_item, oParent, false);
			return oView;
		}

		@Override
		public void bindView(View oView, Context oContext, Cursor oCursor)
		{
			((TextView) oView.findViewById(R.id.message)).setText(oCursor.getString(1));
		}

		@Override
		public String convertToString(Cursor oCursor)
		{
			// The chosen suggestion's full text replaces the typed text.
			return oCursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence oConstraint)
		{
			MatrixCursor oMatrixCursor = null;

			// Empty or null input and any exception end in an empty cursor, never null.
			if (oConstraint != null && oConstraint.length() > 0)
			{
				try
				{
					String strConstraint = oConstraint.toString().toLowerCase();

					oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns, 16);

					int nId = 0;
					for (Message oMessage : Platform.instance().m_oMessageList.m_listMessages)
					{
						if (!Helpers.IsEmpty(oMessage.m_strMessage) && oMessage.m_strMessage.toLowerCase().startsWith(strConstraint))
						{
							// Ids start at 1 and follow list order, so matches appear in the
							// message list's own order.
							oMatrixCursor.addRow(new Object[] {++nId, oMessage.m_strMessage});
						}
					}
				}
				catch (Exception e)
				{
					Helpers.Log(e);
				}
			}

			if (oMatrixCursor == null)
			{
				oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns);
			}

			return oMatrixCursor;
		}
	}

	/**
	 * Suggests recipients from the device's contact emails and phone numbers, plus Twitter and
	 * Facebook entries when the typed text fits those words. Rows use the six columns below, which
	 * OnItemClickRecipient reads by position.
	 */
	public static class ContactAutoCompleteAdapter extends CursorAdapter
	{
		private static final String[] ms_astrMatrixColumns = new String[] {"_id", "type", "image", "label", "name", "data"};

		private ContentResolver m_oContentResolver = null;

		public ContactAutoCompleteAdapter(Context oContext)
		{
			super(oContext, null);

			m_oContentResolver = oContext.getContentResolver();
			// Called before any query uses the ContactsHelper URIs, columns and clauses.
			ContactsHelper.Initialize();
		}

		@Override
		public View newView(Context oContext, Cursor oCursor, ViewGroup oParent)
		{
			View oView = LayoutInflater.from(oContext).inflate(R.layout.auto_complete_item, oParent, false);
			return oView;
		}

		@Override
		public void bindView(View oView, Context oContext, Cursor oCursor)
		{
			int nType = oCursor.getInt(1);
			int nImage = oCursor.getInt(2);
			String strLabel = oCursor.getString(3);
			String strName = oCursor.getString(4);
			String strData = oCursor.getString(5);

			((ImageView) oView.findViewById(R.id.image)).setImageResource(nImage);
			// Twitter
			if (4 == nType && Platform.instance().m_oConfig.HasTwitterCredentials())
			{
				((TextView) oView.findViewById(R.id.name)).setText(strName + " (" + Platform.instance().m_oConfig.m_strTwitterName + ")");
			}
			// Facebook
			else if (5 == nType && BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
			{
				((TextView) oView.findViewById(R.id.name)).setText(strName + " (" + Platform.instance().m_oConfig.m_strFacebookName + ")");
			}
			else
			{
				((TextView) oView.findViewById(R.id.name)).setText(strName);
			}
			TextView oTextView = ((TextView) oView.findViewById(R.id.address));
			if (Helpers.IsEmpty(strData))
			{
				// Rows without data, such as the social entries, hide the address line and get
				// extra padding, so they keep a similar height.
				oView.setPadding(0, 10, 0, 10);
				oTextView.setVisibility(View.GONE);
			}
			else
			{
				oView.setPadding(0, 1, 0, 1);
				oTextView.setText((Helpers.IsEmpty(strLabel) ? "" : strLabel + ": ") + strData);
				oTextView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public String convertToString(Cursor oCursor)
		{
			// Picking a suggestion puts its data column, the email address or number, into the
			// box. Social rows put in an empty string.
			return oCursor.getString(5);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence oConstraint)
		{
			MatrixCursor oMatrixCursor = null;

			if (oConstraint != null && oConstraint.length() > 0)
			{
				Cursor oCursorEmails = null;
				Cursor oCursorPhones = null;
				try
				{
					String strConstraint = oConstraint.toString().toLowerCase();
					// Substring test, so any fragment such as "wit" or "face" offers the matching
					// service row.
					boolean fShowTwitter = ("twitter".indexOf(strConstraint) >= 0);
					boolean fShowFacebook = ("facebook".indexOf(strConstraint) >= 0);

					// Both arguments use the same '*text*' pattern with wildcards on both sides,
					// one for each placeholder in the ContactsHelper where-clause.
					String[] astrWhereArgs = new String[] {new StringBuilder().append('*').append(strConstraint).append('*').toString(),
							new StringBuilder().append('*').append(strConstraint).append('*').toString()};

					oCursorEmails = m_oContentResolver.query(ContactsHelper.ms_uriEmail, ContactsHelper.ms_astrEmailColumns, ContactsHelper.ms_strWhereGlobEmail, astrWhereArgs, ContactsHelper.ms_strOrderByEmail);
					oCursorPhones = m_oContentResolver.query(ContactsHelper.ms_uriPhone, ContactsHelper.ms_astrPhoneColumns, ContactsHelper.ms_strWhereGlobPhone, astrWhereArgs, ContactsHelper.ms_strOrderByPhone);

					// The capacity covers every possible row: all email rows, all phone rows, and
					// one for each service row offered.
					oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns, ((null == oCursorEmails) ? 0 : oCursorEmails.getCount()) + ((null == oCursorPhones) ? 0 : oCursorPhones.getCount()) + (fShowTwitter ? 1 : 0) + (fShowFacebook ? 1 : 0));
					int nId = 0;

					// Add twitter as a destination (if possible)
					if (fShowTwitter)
					{
						oMatrixCursor.addRow(new Object[] {++nId, 4, R.drawable.recipient_twitter, "", "Twitter", ""});
					}
					if (fShowFacebook)
					{
						oMatrixCursor.addRow(new Object[] {++nId, 5, R.drawable.recipient_facebook, "", "Facebook", ""});
					}

					// Merge the name-ordered email and phone results
					boolean fMoreEmails = (null == oCursorEmails) ? false : oCursorEmails.moveToFirst();
					boolean fMorePhones = (null == oCursorPhones) ? false : oCursorPhones.moveToFirst();
					String strEmailName = null;
					String strPhoneName = null;
					while (fMoreEmails || fMorePhones)
					{
						if (fMoreEmails && null == strEmailName)
						{
							strEmailName = Helpers.SafeStr(oCursorEmails.getString(0));
						}
						if (fMorePhones && null == strPhoneName)
						{
							strPhoneName = Helpers.SafeStr(oCursorPhones.getString(0));
						}

						if (fMorePhones && (!fMoreEmails || strEmailName.compareToIgnoreCase(strPhoneName) > 0))
						{
							int nType = oCursorPhones.getInt(1);
							String strLabel = oCursorPhones.getString(2);
							String strData = oCursorPhones.getString(3);
							if (!Helpers.IsEmpty(strData))
							{
								if (Helpers.IsEmpty(strLabel))
								{
									strLabel = ContactsHelper.GetPhoneLabel(nType);
								}

								// The icon is chosen from the number itself, so numbers Recipient
								// marks as Twitter or Facebook get that service's icon while
								// keeping row type 3.
								oMatrixCursor.addRow(new Object[] {++nId, 3, Recipient.IsTwitterNumber(strData)
										? R.drawable.recipient_twitter
										: (Recipient.IsFacebookNumber(strData) ? R.drawable.recipient_facebook : R.drawable.recipient_sms)
										, strLabel, strPhoneName, strData});
							}
							strPhoneName = null;
							fMorePhones = oCursorPhones.moveToNext();
						}
						else
						{
							int nType = oCursorEmails.getInt(1);
							String strLabel = oCursorEmails.getString(2);
							String strData = oCursorEmails.getString(3);
							if (!Helpers.IsEmpty(strData))
							{
								if (Helpers.IsEmpty(strLabel))
								{
									strLabel = ContactsHelper.GetEmailLabel(nType);
								}

								oMatrixCursor.addRow(new Object[] {++nId, 2, R.drawable.recipient_email, strLabel, strEmailName, strData});
							}
							strEmailName = null;
							fMoreEmails = oCursorEmails.moveToNext();
						}
					}

				}
				catch (Exception e)
				{
					// Rows added before the exception are still returned, because the matrix
					// cursor is kept.
					Helpers.Log(e);
				}
				finally
				{
					// Both source cursors are always closed here. Their data was already copied
					// into the matrix cursor.
					if (oCursorPhones != null)
					{
						oCursorPhones.close();
					}
					if (oCursorEmails != null)
					{
						oCursorEmails.close();
					}
				}
			}

			if (oMatrixCursor == null)
			{
				oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns);
			}

			return oMatrixCursor;
		}
	}

	/**
	 * Tapping the map switches it between road and satellite view.
	 */
	class OnTouchMap implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// This event gives stealth toggling of the map type.
			if (event != null && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				Briroto.ms_oThis.m_oMapControl.SetMapType(Briroto.ms_oThis.m_oMapControl.GetMapType() == MapControl.EMapTypes.Roads ? MapControl.EMapTypes.Satellite : MapControl.EMapTypes.Roads);
			}
			// Returning false passes the touch on to the map's own handling as well.
			return false;
		}
	};
};
