/*
 * Lets the user choose one SMS contact, either from a filtered picker or by typing text that is
 * looked up as a phone contact, then sends a ticket request to that contact after confirmation.
 * Both routes go through onInvitePrepared, which pushes DialogConfirmRequest. Confirming calls
 * onRequestConfirmed, which builds an inner ticket inviting the current user and attaches it to
 * the chosen invite inside an outer ticket. It sends that outer ticket and closes the screen.
 * _ticketBuilder only tracks picker selections and is emptied after a confirmed request.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.contacts.GMethod;
import com.briroto.android.briroto.controls.ClearableEditText;
import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.hal.Helpers;

public class ActivityRequest extends ActivityBase implements ContactPicker.ContactPickerListener
{
	/**
	 * Kept in a field because the confirm dialog refreshes the picker after a confirmed request.
	 */
	ContactPicker _contactPicker;
    /**
     * Holds picker selections only; it is never sent itself, and the dialog clears its invites
     * after a confirmation.
     */
    TicketBuilder _ticketBuilder = new TicketBuilder();
    /**
     * Last lowercased filter searched, so case-only edits do not search again.
     */
    String _filterString = "";

    /**
     * Only SMS invites pass the picker filter, the same type that typed text must have in
     * addRecipientIfPossible.
     */
    static class RequestInviteFilter implements ContactPicker.InviteFilter
    {
    	final ActivityRequest request;
    	
    	RequestInviteFilter(ActivityRequest request) { this.request = request; }
    	
		@Override public boolean isInviteSupported(GInvite invite)
		{
			if (GInvite.TYPE_SMS==invite.getType())
			{
				return true;
			}
			return false;
		}
    	
    }
    
    /**
     * A picker selection is turned into a GInvite and confirmed. A null conversion is ignored.
     */
    // The picker's "new tag" entry: this screen has no tag screen to open.
    @Override public void onNewTag(FragmentCreateOrJoinTag.CreateOrJoinTagListener listener)
    {
    }

    @Override public void onInviteAdded(TicketBuilder ticketBuilder, InviteBuilder inviteBuilder)
    {
    	GInvite invite = inviteBuilder.toInvite();
    	if (invite!=null)
    	{
    		onInvitePrepared(invite);
    	}
    }
    
    /**
     * Nothing here shows the builder's list, so a removal needs no action.
     */
    @Override public void onInviteRemoved(TicketBuilder ticketBuilder, InviteBuilder inviteBuilder)
    {
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_request);

	    _contactPicker = (ContactPicker)findViewById(R.id.contact_picker);
		TextView emptyView = (TextView)findViewById(R.id.txtEmptyInviteFilter);

		// The picker has no social entries or contact flags any more.
		_contactPicker.enableGroups(false);
		_contactPicker.enableShareVia(false);

		// Filter and builder are set before the first performSearch, so the first results already
		// follow them.
		_contactPicker.setInviteFilter(new RequestInviteFilter(this));
		_contactPicker.setTicketBuilder(_ticketBuilder);
		_contactPicker.setEmptyView(emptyView);
		_contactPicker.setListener(this);

		_contactPicker.performSearch(null);

		ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);

		// Add change listener for an editText object
		TextWatcher inviteWatcher = new TextWatcher()
        {
	        @Override public void afterTextChanged(Editable s)
	        {
				ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);
                String filter = editText.getText().toString().toLowerCase();
                if (filter.compareTo(_filterString)!=0)
                {
                	_filterString = filter;
                	_contactPicker.performSearch(_filterString);
                }
	        }
	        
	        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { } 
        };
		editText.addTextChangedListener(inviteWatcher);

		OnEditorActionListener imeListener = new OnEditorActionListener()
        {
	        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	        {
				// Check for Done, Send, Go, Next, and previous
 		        if (0!=(actionId & EditorInfo.IME_MASK_ACTION))
 		        {
					addRecipientIfPossible();
 		        }
	            return false;
	        }
        };
		editText.setOnEditorActionListener(imeListener);

		View.OnKeyListener keyListener = new View.OnKeyListener()
		{
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Key-down only, so one Enter press makes one lookup attempt.
				if (event.getAction()==KeyEvent.ACTION_DOWN)
				{
					if (KeyEvent.KEYCODE_ENTER==keyCode)
					{
						addRecipientIfPossible();
					}
					else if (KeyEvent.KEYCODE_SEARCH==keyCode)
					{
						G appGlobals = G.get();
						appGlobals.hideKeyboard(ActivityRequest.this);
					}
				}
				return false;
			}
		};
		editText.setOnKeyListener(keyListener);

		OnFocusChangeListener focusListener = new OnFocusChangeListener()
		{
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				// Runs on both gaining and losing focus; after a match the field has been cleared,
				// so a repeat call sees empty text.
				addRecipientIfPossible();
			}
		};
		editText.setOnFocusChangeListener(focusListener);

	}

	/**
	 * Any SMS-type text returns true, even when no contact matches. In that case the text stays and
	 * no dialog opens. The field is cleared only when a contact is found.
	 */
	public boolean addRecipientIfPossible()
	{
		ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);
		String text = editText.getText().toString().trim();
		int type = BrirotoTools.guessInviteType(text);
		if (3==type)
		{
			// Looks up a contact whose phone method matches the typed text; with no match, no
			// invite is built.
			GContact contact = G.get().getContactsManager().getContactAndMethod(GMethod.Type.Phone, text, null, true);
			if (null!=contact)
			{
				// The invite carries the contact's name and the typed text as its address.
				GInvite invite = BrirotoFactory.createInvite(GInvite.TYPE_SMS, contact.getName(), text);
				onInvitePrepared(invite);
				editText.setText("");
			}
			return true;
		}
		return false;
	}
	
    /**
     * Picker choices and typed text both reach the dialog here; nothing is sent until the user
     * confirms.
     */
    protected void onInvitePrepared(GInvite invite)
    {
    	G.get().getWindowManager().pushDialog(new DialogConfirmRequest(this, invite));
    }

    /**
     * The screen closes whatever requestTicket returns; its boolean result is not read here.
     */
    protected void onRequestConfirmed(GInvite invite)
    {
    	requestTicket(invite);
    	finish();
    }

    /**
     * Builds an inner ticket whose only invite is the current user and sets it as the chosen
     * invite's request ticket. That invite becomes the single invite of an outer ticket created
     * with 0, which is then sent. Any Throwable, including the one thrown for a missing user id,
     * makes it return false.
     */
    private boolean requestTicket(GInvite invite)
    {
        try
        {
            // Assemble and send ticket request
            String nickname;
            String id;
            
            GUser self = G.get().getBriroto().getUserManager().getSelf();
            nickname = self.getNickname();
            id = self.getId();

            if (Helpers.isEmpty(id))
            {
                // Thrown only to reach the catch below and return false before anything is sent.
                throw new Exception();
            }

            // The inner ticket's message is the tweeted_destination_msg string.
            GTicket ticket = BrirotoFactory.createTicket(900000, getString(R.string.tweeted_destination_msg), null);
            GInvite selfInvite = BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, nickname, id);
            ticket.addInvite(selfInvite);

            // The current form: the request ticket rides on the invite of an outer ticket.
            invite.setRequestTicket(ticket);
            GTicket outer = BrirotoFactory.createTicket(0L, null, null);
            outer.addInvite(invite);
            G.get().getBriroto().requestTicket(outer);
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }
    
	/**
	 * Confirmation dialog for one invite; it shows the invite's name and address and sends the
	 * request through the owning activity.
	 */
	public static class DialogConfirmRequest extends DialogBase
	{
		final ActivityRequest request;
		InviteBuilder _inviteBuilder;

		public DialogConfirmRequest(ActivityRequest request, GInvite invite)
		{
			super();
			this.request = request;
			_inviteBuilder = new InviteBuilder(true, invite, false);
		}

		@Override public void onCreate()
		{
			super.onCreate();
			
			setDialogContentView(R.layout.dialog_confirm_single_user);
			setDialogTitle(R.string.select_single_user_request_title);
	
			String name = _inviteBuilder.getDisplayName(false);
			// Name and address lines are made visible only when non-empty; otherwise they keep the
			// layout's visibility.
			if (!Helpers.isEmpty(name))
			{
				TextView nameTextView = (TextView)findDialogViewById(R.id.txtSingleUserName);
				nameTextView.setVisibility(View.VISIBLE);
				nameTextView.setText(name);
			}
			String address = _inviteBuilder.getDisplayAddress();
			if (!Helpers.isEmpty(address))
			{
				TextView addressTextView = (TextView)findDialogViewById(R.id.txtSingleUserAddress);
				addressTextView.setVisibility(View.VISIBLE);
				addressTextView.setText(address);
			}

			Button button1 = getDialogButton(ButtonId.Button_1);
			H.setText(button1, R.string.dialog_request);
			button1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v)
				{
					// If toInvite gives null, the click does nothing and the dialog stays open.
					GInvite invite = _inviteBuilder.toInvite();
					if (invite!=null)
					{
						request.onRequestConfirmed(invite);
						dismiss();
					}
				}
			});
	    }

        @Override public void onDismiss(boolean cancelled)
        {
            // Only a dismissal that is not cancelled clears the builder's invites and refreshes
            // the picker, so the previous selection no longer shows.
            if (!cancelled)
            {
                request._ticketBuilder._invites.clear();
                request._contactPicker.refresh();
            }
            super.onDismiss(cancelled);
        }

	}

}
