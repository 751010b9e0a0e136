/*
 * A dialog that lists the device's contacts in an expandable list, with two fixed Twitter and
 * Facebook entries at the top followed by people, each of whom expands to their phone numbers and
 * email addresses. ContactsAdapter builds the whole list once, in its constructor, by walking
 * email and phone cursors side by side and grouping rows by name. The adapter is also the list's
 * click and expand listener: picking a child row or a fixed entry hands a Person and a ContactInfo
 * to the OnContactPickerListener given at construction, then dismisses. ListKeyListener lets a
 * typed letter jump the selection to the people whose name starts with it.
 */
package com.briroto.android.briroto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;

import java.util.ArrayList;

public class DlgContactPicker extends DlgBase
{
	/**
	 * One row under a person: a recipient type code, an icon resource, an optional label and the
	 * address or number.
	 */
	protected static class ContactInfo
	{
		protected ContactInfo(int eRecipientType, int nImage, String strLabel, String strData)
		{
			m_eRecipientType = eRecipientType;
			m_nImage = nImage;
			m_strLabel = strLabel;
			m_strData = strData;
		}

		@Override
		public String toString()
		{
			// With no label only the data shows; with a label the text reads "label: data", for
			// example "Mobile: 555 0100".
			return (Helpers.IsEmpty(m_strLabel) ? m_strData : new StringBuilder().append(m_strLabel).append(": ").append(m_strData).toString());
		}


		protected int m_eRecipientType;
		protected int m_nImage;
		protected String m_strLabel;
		protected String m_strData;
	}

	/**
	 * A group in the list; a non-zero m_nImage marks the fixed Twitter or Facebook entries, while
	 * real contacts keep 0 and show the expander icon.
	 */
	protected static class Person
	{
		protected Person(String strPerson)
		{
			m_strPerson = strPerson;
		}

		protected Person(String strPerson, int nImage)
		{
			m_strPerson = strPerson;
			m_nImage = nImage;
		}

		@Override
		public String toString()
		{
			return m_strPerson;
		}


		protected int m_nImage = 0;
		protected String m_strPerson = null;
		protected ArrayList<ContactInfo> m_listContactInfos = new ArrayList<ContactInfo>();
		/**
		 * Holds the image view from the most recent getGroupView call for this person.
		 */
		protected ImageView m_oImageView = null;
	}

	/**
	 * Data and listener in one object: it owns m_listPeople and answers both the list's data
	 * queries and its click and expand events.
	 */
	private class ContactsAdapter extends BaseExpandableListAdapter
		implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener
	{

		public ContactsAdapter()
		{
			// people are data for Groups, contact info items are data for Children in ExpandableListView control
			m_oLayoutInflater = LayoutInflater.from(getContext());
			ContentResolver oContentResolver = getContext().getContentResolver();
			Cursor oCursorEmails = null;
			Cursor oCursorPhones = null;

			// Must run before the ContactsHelper URIs, column arrays and orderings are read below.
			ContactsHelper.Initialize();

			// The fixed entries are added first so they stay at the top; later real contacts never
			// merge into them because the merge only compares against the last person added.
			m_listPeople.add(new Person("Twitter", R.drawable.contact_twitter));
			m_listPeople.add(new Person("Facebook", R.drawable.contact_facebook));

			boolean fMoreEmails;
			boolean fMorePhones;
			try
			{
				// query for emails
				oCursorEmails = oContentResolver.query(ContactsHelper.ms_uriEmail, ContactsHelper.ms_astrEmailColumns, ContactsHelper.ms_strWhereEmail, null, ContactsHelper.ms_strOrderByEmail);
				// query for phone numbers
				oCursorPhones = oContentResolver.query(ContactsHelper.ms_uriPhone, ContactsHelper.ms_astrPhoneColumns, null, null, ContactsHelper.ms_strOrderByPhone);
				// A null cursor counts as exhausted, so the merge simply uses the other source.
				fMoreEmails = (oCursorEmails == null ? false : oCursorEmails.moveToFirst());
				fMorePhones = (oCursorPhones == null ? false : oCursorPhones.moveToFirst());
			}
			catch ( Exception oException )
			{
				Helpers.Log(oException);
				if ( oCursorPhones != null )
				{
					oCursorPhones.close();
				}
				if ( oCursorEmails != null )
				{
					oCursorEmails.close();
				}
				// If either query fails, the dialog shows only the Twitter and Facebook entries.
				return;
			}

			String strEmailName = null;
			String strPhoneName = null;
			Person oCurrentPerson = null;
			try
			{
				// Both cursors are read in name order and merged: each name is peeked once and
				// kept until its row is used, the phone row is taken only when its name sorts
				// strictly before the email name, so on a tie the email row goes first, and the
				// short-circuit means strEmailName is never compared once the emails run out.
				while ( fMoreEmails || fMorePhones )
				{
					// check if we need to peek the name of next email in oCursorEmails
					if ( fMoreEmails && strEmailName == null )
					{
						// Column 0 is the contact's name; the other queried columns are read as
						// type, label and value at 1, 2 and 3.
						strEmailName = Helpers.SafeStr(oCursorEmails.getString(0));
					}
					// check if we need to peek the name of next phone in oCursorPhones
					if ( fMorePhones && strPhoneName == null )
					{
						strPhoneName = Helpers.SafeStr(oCursorPhones.getString(0));
					}

					// merge both sorted cursors: take the phone entry when its name sorts first
					if ( fMorePhones && (fMoreEmails == false || strEmailName.compareToIgnoreCase(strPhoneName) > 0) )
					{
						// item for phone
						if ( oCurrentPerson == null || !oCurrentPerson.m_strPerson.equalsIgnoreCase(strPhoneName) )
						{
							// A new group starts when the name differs, ignoring case, from the
							// last person added, so same-named rows from both cursors land under
							// one person only if they arrive consecutively.
							oCurrentPerson = new Person(strPhoneName);
							m_listPeople.add(oCurrentPerson);
						}

						final int eContactType = oCursorPhones.getInt(1);
						String strLabel = oCursorPhones.getString(2);
						final String strPhone = oCursorPhones.getString(3);
						if ( !Helpers.IsEmpty(strPhone) )
						{
							final int nResource;
							if ( Recipient.IsTwitterNumber(strPhone) )
							{
								nResource = R.drawable.recipient_twitter;
							}
							else
								if ( Recipient.IsFacebookNumber(strPhone) )
							{
								nResource = R.drawable.recipient_facebook;
							}
							else
							{
								nResource = R.drawable.recipient_sms;
							}
							if ( Helpers.IsEmpty(strLabel) )
							{
								strLabel = ContactsHelper.GetPhoneLabel(eContactType);
							}
							// Rows with an empty number add nothing, but they may still have
							// created an empty person group.
							oCurrentPerson.m_listContactInfos.add(new ContactInfo(3, nResource, strLabel, strPhone));
						}

						strPhoneName = null;
						// Clearing the peeked name forces the next loop pass to read the name of
						// the row just moved to.
						fMorePhones = oCursorPhones.moveToNext();
					}
					else
					{
						// item for email
						if ( oCurrentPerson == null || !oCurrentPerson.m_strPerson.equalsIgnoreCase(strEmailName) )
						{
							oCurrentPerson = new Person(strEmailName);
							m_listPeople.add(oCurrentPerson);
						}

						final int eContactType = oCursorEmails.getInt(1);
						String strLabel = oCursorEmails.getString(2);
						final String strEmail = oCursorEmails.getString(3);
						if ( !Helpers.IsEmpty(strEmail) )
						{
							if ( Helpers.IsEmpty(strLabel) )
							{
								strLabel = ContactsHelper.GetEmailLabel(eContactType);
							}
							// An empty label falls back to the email type's label from
							// ContactsHelper.
							oCurrentPerson.m_listContactInfos.add(new ContactInfo(2, R.drawable.recipient_email, strLabel, strEmail));
						}

						strEmailName = null;
						fMoreEmails = oCursorEmails.moveToNext();
					}
				}

				// Cursors are closed on both the normal path and the error path below.
				if ( oCursorPhones != null )
				{
					oCursorPhones.close();
				}
				if ( oCursorEmails != null )
				{
					oCursorEmails.close();
				}
			}
			catch ( Exception oException )
			{
				// A failure mid-merge keeps the people already gathered.
				Helpers.Log(oException);
				if ( oCursorPhones != null )
				{
					oCursorPhones.close();
				}
				if ( oCursorEmails != null )
				{
					oCursorEmails.close();
				}
			}
		}


		// ExpandableListAdapter
		@Override
		public int getGroupCount()
		{
			return m_listPeople.size();
		}

		@Override
		public int getChildrenCount(int nGroupPosition)
		{
			return m_listPeople.get(nGroupPosition).m_listContactInfos.size();
		}

		@Override
		public long getGroupId(int nGroupPosition)
		{
			// Group ids use the bits above 16 for the group index with zero in the lower bits, so
			// group 2 gets 131072.
			return nGroupPosition << 16;
		}

		@Override
		public long getChildId(int nGroupPosition, int nChildPosition)
		{
			// Children add their position plus one in the lower bits, so child 0 of group 2 gets
			// 131073 and never matches its group's id.
			return (nGroupPosition << 16) | (nChildPosition + 1);
		}

		@Override
		public Object getGroup(int nGroupPosition)
		{
			return m_listPeople.get(nGroupPosition);
		}

		@Override
		public Object getChild(int nGroupPosition, int nChildPosition)
		{
			return m_listPeople.get(nGroupPosition).m_listContactInfos.get(nChildPosition);
		}

		@Override
		public View getGroupView(int nGroupPosition, boolean fIsExpanded, View oView, ViewGroup oParent)
		{
			Person oPerson = (Person)getGroup(nGroupPosition);
			// A fresh row is inflated on every call; the recycled view passed in is not used.
			oView = m_oLayoutInflater.inflate(R.layout.contact_person_item, oParent, false);
			oPerson.m_oImageView = (ImageView)oView.findViewById(R.id.image);
			TextView oTextView = (TextView)oView.findViewById(R.id.text);
			// Fixed entries show their own icon; people show an expander icon that follows
			// fIsExpanded.
			oPerson.m_oImageView.setImageResource((oPerson.m_nImage != 0 ? oPerson.m_nImage : (fIsExpanded ? R.drawable.expander_maximized : R.drawable.expander_minimized)));
			// The account name is appended in parentheses only when Twitter credentials exist, and
			// likewise for Facebook only when signed in.
			if ( R.drawable.contact_twitter == oPerson.m_nImage && Platform.instance().m_oConfig.HasTwitterCredentials() )
			{
				oTextView.setText(new StringBuilder().append(oPerson.m_strPerson).append(" (").append(Platform.instance().m_oConfig.m_strTwitterName).append(")").toString());
			}
			else
				if ( R.drawable.contact_facebook == oPerson.m_nImage && BrirotoService.ms_oThis.GetFacebook().IsSignedIn() )
			{
				oTextView.setText(new StringBuilder().append(oPerson.m_strPerson).append(" (").append(Platform.instance().m_oConfig.m_strFacebookName).append(")").toString());
			}
			else
			{
				// A person whose name came back empty is shown under the text "Unnamed contacts".
				oTextView.setText(Helpers.IsEmpty(oPerson.m_strPerson) ? "Unnamed contacts" : oPerson.m_strPerson);
			}
			if ( oPerson.m_nImage != 0 )
			{
				// Bold italic marks the fixed Twitter and Facebook entries apart from people.
				oTextView.setTypeface(null, Typeface.BOLD_ITALIC);
			}
			return oView;
		}

		@Override
		public View getChildView(int nGroupPosition, int nChildPosition, boolean fIsLastChild, View oView, ViewGroup oParent)
		{
			ContactInfo oContactInfo = (ContactInfo)getChild(nGroupPosition, nChildPosition);
			oView = m_oLayoutInflater.inflate(R.layout.contact_info_item, oParent, false);
			((ImageView)oView.findViewById(R.id.image)).setImageResource(oContactInfo.m_nImage);
			((TextView)oView.findViewById(R.id.text)).setText(oContactInfo.toString());
			return oView;
		}

		@Override
		public boolean hasStableIds()
		{
			// Ids come only from positions, and the list is never changed after construction, so
			// they stay the same for the dialog's life.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}


		// ExpandableListView.OnChildClickListener
		@Override
		public boolean onChildClick(ExpandableListView oParent, View oView, int nGroupPosition, int nChildPosition, long lId)
		{
			if ( m_oOnContactPickerListener != null )
			{
				m_oOnContactPickerListener.OnContactPicked((Person)getGroup(nGroupPosition), (ContactInfo)getChild(nGroupPosition, nChildPosition));
			}
			// The dialog closes after any child click, whether or not a listener was given.
			dismiss();
			return true;
		}

		// ExpandableListView.OnGroupClickListener
		@Override
		public boolean onGroupClick(ExpandableListView oParent, View oView, int nGroupPosition, long lId)
		{
			boolean fHandled = false;
			Person oPerson = (Person)getGroup(nGroupPosition);
			// Only the fixed entries are handled here; returning false for people lets the list
			// expand or collapse them as usual.
			if ( oPerson != null && oPerson.m_nImage != 0 )
			{
				ContactInfo oContactInfo = null;
				if ( R.drawable.contact_twitter == oPerson.m_nImage )
				{
					// The fixed entries have no child rows, so a ContactInfo is built on the spot
					// with type code 4 for Twitter or 5 for Facebook.
					oContactInfo = new ContactInfo(4, R.drawable.contact_twitter, null, "Twitter");
				}
				else
					if ( R.drawable.contact_facebook == oPerson.m_nImage )
				{
					oContactInfo = new ContactInfo(5, R.drawable.contact_facebook, null, "Facebook");
				}
				if ( oContactInfo != null && m_oOnContactPickerListener != null )
				{
					m_oOnContactPickerListener.OnContactPicked(oPerson, oContactInfo);
				}
				dismiss();
				fHandled = true;
			}
			return fHandled;
		}

		// ExpandableListView.OnGroupExpandListener
		@Override
		public void onGroupExpand(int nGroup)
		{
			// Selecting the group just expanded brings its header into view.
			m_oExpandableListView.setSelectedGroup(nGroup);
		}

		// private data
		private ArrayList<Person> m_listPeople = new ArrayList<Person>();
		private LayoutInflater m_oLayoutInflater = null;
	}

	protected interface OnContactPickerListener
	{
		public void OnContactPicked(Person oContact, ContactInfo oContactInfo);
	}

	/**
	 * Handles letter key presses on the list; returns true only when it moved the selection.
	 */
	private class ListKeyListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean fHandled = false;
			if ( event.getAction() == KeyEvent.ACTION_DOWN )
			{
				ExpandableListAdapter oExpandableListAdapter = m_oExpandableListView.getExpandableListAdapter();
				final int nCount = oExpandableListAdapter.getGroupCount();
				if ( nCount > 0 )
				{
					final int nChar = event.getUnicodeChar();
					// Zero for non-character keys and the space character are passed through
					// unhandled.
					if ( nChar > 0 && nChar != ' ' )
					{
						final int nLower = Character.toLowerCase(nChar);
						int nGroup = -1;

						// if the group after the current selection starts with the typed char, take it
						// otherwise search from the top for the first group starting with that char

						// current selection position
						final long lPacked = m_oExpandableListView.getSelectedPosition();
						// This is ExpandableListView's value for no selection, in which case the
						// quick next-group check is skipped.
						if ( lPacked != 0xFFFFFFFFL )
						{
							// Checking the group right after the selection first lets repeated
							// presses walk names with the same initial: with Alice selected and
							// Andy next, pressing "a" moves to Andy.
							nGroup = ExpandableListView.getPackedPositionGroup(lPacked) + 1;
							if ( nGroup < nCount )
							{
								Person oPerson = (Person)oExpandableListAdapter.getGroup(nGroup);
								// Fixed entries and people with empty names never match a letter.
								if ( oPerson == null || oPerson.m_nImage != 0 || Helpers.IsEmpty(oPerson.m_strPerson) || Character.toLowerCase(oPerson.m_strPerson.charAt(0)) != nLower )
								{
									nGroup = -1;
								}
							}
							else
							{
								nGroup = -1;
							}
						}

						if ( nGroup < 0 )
						{
							// first match from the top
							int nNext = 0;
							// The scan relies on people being sorted by name; fixed entries and
							// empty names are skipped without updating nNext.
							for ( nGroup = 0 ; nGroup < nCount ; ++nGroup )
							{
								Person oPerson = (Person)oExpandableListAdapter.getGroup(nGroup);
								if ( oPerson != null && oPerson.m_nImage == 0 && !Helpers.IsEmpty(oPerson.m_strPerson) )
								{
									final char cCurrent = Character.toLowerCase(oPerson.m_strPerson.charAt(0));
									if ( cCurrent == nLower )
									{
										break;
									}
									else
										if ( cCurrent > nLower )
									{
										// if there is no match, we're going to go with the one before the first greater char
										nGroup = nNext;
										break;
									}
									// nNext remembers the last person scanned before a later
									// initial appears; with Alice, Bob and Dave, typing "c" stops
									// at Dave and selects Bob.
									nNext = nGroup;
								}
							}
							// If no person's initial is equal to or after the typed letter, the
							// loop runs off the end and the last group is selected.
							if ( nGroup >= nCount )
							{
								nGroup = nCount - 1;
							}
						}

						if ( nGroup >= 0 )
						{
							m_oExpandableListView.setSelectedGroup(nGroup);
							fHandled = true;
						}
					}
				}
			}
			return fHandled;
		}
	}


	// private data
	private ExpandableListView m_oExpandableListView;
	private OnContactPickerListener m_oOnContactPickerListener;


	// construction/destruction
	protected DlgContactPicker(Context oContext, OnContactPickerListener oOnContactPickerListener)
	{
		// No name is passed to the base dialog.
		super(oContext, null, R.style.BrirotoTheme_Dialog);
		setContentView(R.layout.dialog_contacts);

		m_oOnContactPickerListener = oOnContactPickerListener;

		// Building the adapter runs both contact queries right here, before the dialog is shown.
		ContactsAdapter oContactsAdapter = new ContactsAdapter();

		m_oExpandableListView = (ExpandableListView)findViewById(R.id.clip_list);
		m_oExpandableListView.setEmptyView(findViewById(R.id.empty));
		// The built-in indicator is removed because getGroupView draws its own expander icon.
		m_oExpandableListView.setGroupIndicator(null);
		m_oExpandableListView.setAdapter(oContactsAdapter);
		m_oExpandableListView.setOnChildClickListener(oContactsAdapter);
		m_oExpandableListView.setOnGroupClickListener(oContactsAdapter);
		m_oExpandableListView.setOnGroupExpandListener(oContactsAdapter);
		// Typed letters reach ListKeyListener only while the list has focus, which the delayed
		// focus call below requests.
		m_oExpandableListView.setOnKeyListener(new ListKeyListener());

		Briroto.SetFocusDelayed(m_oExpandableListView);
	}
}
