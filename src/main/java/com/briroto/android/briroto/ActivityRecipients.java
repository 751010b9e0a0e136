/*
 * Lets the user build the recipient list of a TicketBuilder handed in through start, by picking
 * contacts in a ContactPicker or by typing an address into the filter field. The filter text
 * drives picker searches and sets _isOkToAdd. Enter, IME actions, focus changes and finish all
 * lead to addRecipientIfPossible, which turns acceptable typed text into an InviteBuilder. Each
 * change to the invite list, whether from the picker, from typing or from a row's delete button,
 * is followed by notifyDataSetChanged and updateAddedBar. This keeps the collapsible list and its
 * summary label in step with _ticketBuilder._invites.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.briroto.android.api.BrirotoTools;
import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.controls.ClearableEditText;
import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.List;

public class ActivityRecipients extends ActivityBase implements ContactPicker.ContactPickerListener
{
	/**
	 * Its _invites list is handed to the list adapter directly, so invites added or removed
	 * through the builder show as rows once the adapter is notified.
	 */
	TicketBuilder _ticketBuilder;
	/**
	 * Last lowercased filter text that was searched; it lets an edit that leaves the lowercased
	 * string unchanged skip a new search.
	 */
	String _filterString = "";
	/**
	 * Set when the filter text really changes and cleared once an invite is added, so the same
	 * typed text does not become an invite twice, for example on Enter and again on focus loss or
	 * finish.
	 */
	boolean _isOkToAdd = false;
	/**
	 * Whether the invite list under the summary bar is shown; updateAddedBar forces it back to
	 * false whenever the list is empty.
	 */
	boolean _expanded = false;

	/**
	 * Passes ticketBuilder to the new activity through attachActivityObject; onCreate reads it
	 * back and finishes at once if it is missing. A null activity falls back to the window
	 * manager's current activity.
	 */
	public static void start(android.app.Activity activity, TicketBuilder ticketBuilder)
	{
		if (activity==null)
		{
			activity = G.get().getWindowManager().getCurrentActivity();
		}
		Intent intent = new Intent(activity, ActivityRecipients.class);
		attachActivityObject(intent, ticketBuilder);
		activity.startActivity(intent);
	}

	@Override protected boolean wantLocation() { return true; }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_ticketBuilder = Helpers.tryCast(getActivityObject(), TicketBuilder.class);
		// The overridden finish calls addRecipientIfPossible, which returns at once here because
		// _isOkToAdd is still false, so no view lookup happens before the layout is set.
		if (_ticketBuilder==null)
		{
			Debug.log(Debug.WARNING, "ActivityRecipients created with no TicketBuilder");
			finish();
			return;
		}

		setContentView(R.layout.activity_recipients);

		ContactPicker contactPicker = (ContactPicker)findViewById(R.id.contact_picker);
		TextView emptyView = (TextView)findViewById(R.id.txtEmptyInviteFilter);
		// Group entries are hidden from the picker when creating a group (the picker has no
		// Evernote entries any more).
		if (TicketBuilder.Type.CreateGroup==_ticketBuilder._type)
		{
			contactPicker.enableGroups(false);
		}
		contactPicker.setTicketBuilder(_ticketBuilder);
		contactPicker.setEmptyView(emptyView);
		contactPicker.setListener(this);

		ListView listView = (ListView)findViewById(R.id.lstInvites);
		// The adapter is given _ticketBuilder._invites itself, so later notifyDataSetChanged calls
		// show the builder's current contents.
		listView.setAdapter(new InviteBuilderAdapter(this, this, _ticketBuilder._invites));

		// Draws the summary label and collapsed state for any invites the builder already holds.
		updateAddedBar();

		// The first picker search runs with no filter text, before anything is typed.
		contactPicker.performSearch(null);

		ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);

		// Add change listener for an editText object
		TextWatcher inviteWatcher = new TextWatcher()
		{
			@Override public void afterTextChanged(Editable s)
			{
				ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);
				String filter = editText.getText().toString().toLowerCase();
				// Because the text is lowercased first, a change of case alone neither searches
				// again nor sets _isOkToAdd.
				if (filter.compareTo(_filterString)!=0)
				{
					_filterString = filter;
					ContactPicker contactPicker = (ContactPicker)findViewById(R.id.contact_picker);
					contactPicker.performSearch(_filterString);
					// Any real change of filter text makes the text a candidate for
					// addRecipientIfPossible.
					_isOkToAdd = true;
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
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
				// Returning false lets the editor's default handling of the action go on.
				return false;
			}
		};
		editText.setOnEditorActionListener(imeListener);

		View.OnKeyListener keyListener = new View.OnKeyListener()
		{
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down is acted on, so one Enter press gives one attempt rather than one
				// per key event; returning false leaves the key to default handling.
				if (event.getAction()==KeyEvent.ACTION_DOWN)
				{
					if (KeyEvent.KEYCODE_ENTER==keyCode)
					{
						addRecipientIfPossible();
					}
					else if (KeyEvent.KEYCODE_SEARCH==keyCode)
					{
						G appGlobals = G.get();
						appGlobals.hideKeyboard(ActivityRecipients.this);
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
				// Runs on both gaining and losing focus; _isOkToAdd keeps a repeat call from
				// adding the same text again.
				addRecipientIfPossible();
			}
		};
		editText.setOnFocusChangeListener(focusListener);

		View recipientsBar = (View)findViewById(R.id.llytRecipientcChooserView);
		recipientsBar.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Toggles the list; updateAddedBar then redraws and resets _expanded to false if
				// there are no invites.
				_expanded = !_expanded;
				updateAddedBar();
			}
		});

	}

	@Override public void finish()
	{
		// A typed address still pending when the screen closes is added first, so the caller's
		// builder holds it.
		addRecipientIfPossible();
		super.finish();
	}

	/**
	 * Rebuilds the summary from the invites, counting locked invites (isCannotRemove) apart from
	 * removable ones. With 2 locked and 3 removable, the label shows the auto text with 2 in
	 * AltLabel colour, then the selected text with 3. With 2 locked only, it shows the auto text
	 * alone in AltLabel. It then sets the arrow, list visibility and llytRecipients state.
	 */
	final void updateAddedBar()
	{
		int count = _ticketBuilder._invites.size();
		if (count<=0)
		{
			_expanded = false;
		}
		TextView selectedLabel = (TextView)findViewById(R.id.txtRecipients);
		if (count>0)
		{
			int cantRemoveCount = 0;
			for (InviteBuilder invite: _ticketBuilder._invites)
			{
				if (invite.isCannotRemove())
				{
					cantRemoveCount++;
					// After the loop, count holds only the removable invites.
					count--;
				}
			}
			if (cantRemoveCount>0 && count>0)
			{
				int altLabelColor = getResources().getColor(R.color.AltLabel);
				int color = getResources().getColor(R.color.StandardText);
				selectedLabel.setTextColor(color);
				FormattedTextBuilder ftb = new FormattedTextBuilder();
				ftb.beginColor(altLabelColor);
				ftb.append(getString(R.string.recipients_auto, cantRemoveCount));
				ftb.endColor();
				ftb.append(" " + getString(R.string.recipients_selected, count));
				selectedLabel.setText(ftb.toSpanned());
			}
			else if (cantRemoveCount>0)
			{
				int color = getResources().getColor(R.color.AltLabel);
				selectedLabel.setTextColor(color);
				selectedLabel.setText(getString(R.string.recipients_auto, cantRemoveCount));
			}
			else
			{
				int color = getResources().getColor(R.color.StandardText);
				selectedLabel.setTextColor(color);
				selectedLabel.setText(getString(R.string.recipients_selected, count));
			}
		}
		else
		{
			int color = getResources().getColor(R.color.StandardText);
			selectedLabel.setTextColor(color);
			selectedLabel.setText(R.string.recipients_none);
		}
		ImageView expandView = (ImageView)findViewById(R.id.imgRecipientChooserView);
		expandView.setImageResource(_expanded ? R.drawable.btn_slidebar_collapse : R.drawable.btn_slidebar_expand);
		H.setVisibility(findViewById(R.id.lstInvites), _expanded ? View.VISIBLE : View.GONE);
		// When expanded, llytRecipients gets a half-transparent grey background, a toggle listener
		// and becomes clickable, so a tap there collapses the list. When collapsed it is
		// transparent, has no listener and is not clickable.
		findViewById(R.id.llytRecipients).setBackgroundColor(_expanded ? Color.argb(127,  127,  127, 127) : 0);
		findViewById(R.id.llytRecipients).setOnClickListener(_expanded ? new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				_expanded = !_expanded;
				updateAddedBar();
			}
		}
		: null);
		findViewById(R.id.llytRecipients).setClickable(_expanded);
	}

	/**
	 * Returns true for any nonzero type from guessInviteType, whereas addRecipientIfPossible acts
	 * only on types 2, 3 and 7.
	 */
	public boolean canAddRecipient()
	{
		if (!_isOkToAdd)
		{
			return false;
		}
		ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);
		String text = editText.getText().toString().trim();
		int type = BrirotoTools.guessInviteType(text);
		if (0==type)
		{
			return false;
		}
		return true;
	}

	/**
	 * Turns the trimmed filter text into an invite and returns true when its guessed type is 2 or
	 * 3, or 7 with a long enough group name. Any other text is left in the field and false is
	 * returned.
	 */
	public boolean addRecipientIfPossible()
	{
		if (!_isOkToAdd)
		{
			return false;
		}
		ClearableEditText editText = (ClearableEditText)findViewById(R.id.edtInviteFilter);
		String text = editText.getText().toString().trim();
		int type = BrirotoTools.guessInviteType(text);
		if (3==type || 2==type)
		{
			InviteBuilder inviteBuilder = new InviteBuilder(true, type, text, null);
			// Text matching an invite the builder already has is not added twice; the field is
			// still cleared and true returned.
			if (null==_ticketBuilder.findInvite(inviteBuilder))
			{
				// Cleared before the add so the same text cannot produce a second invite on a
				// later Enter, focus change or finish.
				_isOkToAdd = false;
				_ticketBuilder.add(inviteBuilder);
				ListView listView = (ListView)findViewById(R.id.lstInvites);
				InviteBuilderAdapter adapter = (InviteBuilderAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();
				updateAddedBar();
			}
			editText.setText("");
			return true;
		}
		if (7==type)
		{
			// Type 7 text is reduced by H.forceGroupName. Only a result of at least 4 characters
			// becomes a TYPE_GROUP invite, with the group name passed as both string arguments.
			String groupName = H.forceGroupName(text);
			if (groupName.length()>=4)
			{
				_isOkToAdd = false;
				InviteBuilder inviteBuilder = new InviteBuilder(true, GInvite.TYPE_GROUP, groupName, groupName);
				_ticketBuilder.add(inviteBuilder);
				ListView listView = (ListView)findViewById(R.id.lstInvites);
				InviteBuilderAdapter adapter = (InviteBuilderAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();
				updateAddedBar();
				editText.setText("");
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the picker after a removal from the shared builder; the rows and summary are
	 * redrawn from it.
	 */
	@Override public void onInviteRemoved(TicketBuilder ticketBuilder, InviteBuilder inviteBuilder)
	{
		ListView listView = (ListView)findViewById(R.id.lstInvites);
		InviteBuilderAdapter adapter = (InviteBuilderAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
		updateAddedBar();
	}

	/**
	 * A contact chosen in the picker clears _isOkToAdd, so the filter text that found it is not
	 * also added as a typed address.
	 */
	// The picker's "new tag" entry: this screen has no tag screen to open.
	@Override public void onNewTag(FragmentCreateOrJoinTag.CreateOrJoinTagListener listener)
	{
	}

	/**
	 * Called by the picker after it adds to the shared builder; rows and summary are redrawn from
	 * the builder.
	 */
	@Override public void onInviteAdded(TicketBuilder ticketBuilder, InviteBuilder inviteBuilder)
	{
		_isOkToAdd = false;
		ListView listView = (ListView)findViewById(R.id.lstInvites);
		InviteBuilderAdapter adapter = (InviteBuilderAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
		updateAddedBar();
	}

	/**
	 * Rows for the builder's invites, reusing convertView and alternating two glass backgrounds by
	 * position.
	 */
	static class InviteBuilderAdapter extends ArrayAdapter<InviteBuilder>
	{
		/**
		 * Used to inflate rows and passed to each row's delete listener.
		 */
		final ActivityRecipients recipients;

		public InviteBuilderAdapter(ActivityRecipients recipients,  Context context,List<InviteBuilder> list)
		{
			super(context, 0, list);
			this.recipients = recipients;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			InviteBuilder inviteBuilder = null;
			// A position outside the list leaves inviteBuilder null, and the row is returned with
			// only its background set.
			if (position >= 0 && position < getCount())
			{
				inviteBuilder = getItem(position);
			}

			View view = convertView;
			if (null == view)
			{
				view = recipients.getLayoutInflater().inflate(R.layout.list_user_invite_with_delete, parent, false);
			}

			// Even positions get bg_glass_a and odd ones bg_glass_b, so rows 0 and 2 get a and row
			// 1 gets b. It is set on every call because a recycled view may carry the other
			// background.
			int bgResId = (0==(position%2)) ? R.drawable.bg_glass_a : R.drawable.bg_glass_b;
			H.setBackgroundKeepPadding(view, bgResId);

			if (inviteBuilder != null)
			{
				// Contact picture
				// The builder now sets only an ImageViewEx: the row shows the default picture.
				Photo photo = (Photo)view.findViewById(R.id.avatar);
				photo.setImage(R.drawable.ic_person_white_on_grey);

				// Display name
				TextView nameTextView = (TextView)view.findViewById(R.id.txtName1);
				TextView addressTextView = (TextView)view.findViewById(R.id.txtName2);

				// set text
				H.setText(nameTextView, inviteBuilder.getDisplayName(false));
				H.setText(addressTextView, inviteBuilder.getDisplayAddress());
				// The address line is hidden when the address is blank after trimming, so rows
				// with no address show no empty line.
				H.setVisibility(addressTextView, (addressTextView.getText().toString().trim().length() > 0) ? View.VISIBLE : View.GONE);

				// Delete/Lock?
				ImageButton deleteButton = (ImageButton)view.findViewById(R.id.btnDelete);
				// Locked invites show a lock icon on a disabled button, so the delete listener set
				// below is not triggered for them.
				deleteButton.setImageResource(inviteBuilder.isCannotRemove() ? R.drawable.btn_icon_lock : R.drawable.btn_icon_delete);
				deleteButton.setEnabled(!inviteBuilder.isCannotRemove());
				// A new listener is set on each call because a recycled row may have shown a
				// different invite before.
				view.findViewById(R.id.btnDelete).setOnClickListener(new OnDeleteContact(recipients, inviteBuilder));
			}

			return view;
		}
	}

	/**
	 * Removes one invite from the activity's builder, then redraws the list and summary. It holds
	 * the invite itself rather than a position, so it still removes the right one after rows
	 * shift.
	 */
	static class OnDeleteContact implements View.OnClickListener
	{
		final ActivityRecipients recipients;

		InviteBuilder _inviteBuilder = null;

		OnDeleteContact(ActivityRecipients recipients, InviteBuilder inviteBuilder)
		{
			this.recipients = recipients;
			_inviteBuilder = inviteBuilder;
		}

		@Override public void onClick(View v)
		{
			recipients._ticketBuilder.remove(_inviteBuilder);
			ListView listView = (ListView)recipients.findViewById(R.id.lstInvites);
			InviteBuilderAdapter adapter = (InviteBuilderAdapter)listView.getAdapter();
			adapter.notifyDataSetChanged();
			recipients.updateAddedBar();
		}
	}

}
