/*
 * Loads the device's contacts into a list of people and tells a listener when the list is
 * replaced. refresh submits a ContactsLoader to a thread pool. The loader runs three queries for
 * phones, e-mails and postal addresses and merges their rows by contact id into one PersonLocal
 * per contact. It then sorts the list and posts a ResultDelivery to the handler given to start,
 * which calls onContactsLoaded. While the provider is inactive, a ContactsObserver only flags a
 * change, and setActive(true) turns that flag into a refresh.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.ContactEmail;
import com.briroto.android.lib.ContactPhone;
import com.briroto.android.lib.ContactPostal;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPerson;
import com.briroto.android.lib.PersonLocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Future;

public class AndroidContactsProvider implements GContactsProvider
{
	public AndroidContactsProvider(Context context)
	{
		_context = context;
		_people = new GVector<GPerson>();
	}

	/**
	 * Runs on the handler's thread for loaded results, or directly from refresh when permission is
	 * missing. Clearing _loader lets the next refresh start a new load.
	 */
	public void onContactsLoaded(GVector<GPerson> people)
	{
		_people = people;
		_loader = null;

		// Reads the field once, so the null check and the call use the same listener even if stop
		// clears the field in between.
		GContactsListener listener = _listener;
		if (listener != null)
		{
			listener.contactsProviderUpdateComplete(this);
		}
	}

	public GVector<GPerson> getPeople()
	{
		return _people;
	}

	public void registerObserver()
	{
		// Registration happens at most once until unregisterObserver clears the field, and is
		// skipped when the contacts URI is unavailable.
		if (_observer == null)
		{
			final Uri uri = Reflection._Contacts.CONTENT_URI();
			if (uri != null)
			{
				_observer = new ContactsObserver();
				ContentResolver resolver = _context.getContentResolver();
				// Passing true for descendants means changes to any single contact's URI under the
				// contacts URI also trigger onChange.
				resolver.registerContentObserver(uri, true, _observer);
			}
		}
	}

	public void unregisterObserver()
	{
		if (_observer != null)
		{
			ContentResolver resolver = _context.getContentResolver();
			resolver.unregisterContentObserver(_observer);
			_observer = null;
		}
	}

	@Override
	public GDrawable loadAvatar(long id)
	{
		// Returns null instead of failing when the app lacks the permission, the URI is
		// unavailable, the contact has no photo or the bytes do not decode.
		if (!AppContext.hasPermission(_context, Manifest.permission.READ_CONTACTS))
		{
			return null;
		}

		final Uri contacts = Reflection._Contacts.CONTENT_URI();
		if (contacts == null)
		{
			return null;
		}

		// For example, contact id 42 becomes the contacts content URI with "/42" appended.
		final Uri uri = ContentUris.withAppendedId(contacts, id);
		final InputStream stream = Reflection._Contacts.openContactPhotoInputStream(_context.getContentResolver(), uri, false);
		if (stream == null)
		{
			return null;
		}

		final Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try
		{
			// The stream is closed after decoding whether or not decoding produced a bitmap. A
			// close failure is only logged and does not discard the bitmap.
			stream.close();
		}
		catch (IOException ex)
		{
			Debug.ex(ex, false);
		}
		if (bitmap == null)
		{
			return null;
		}
		return new CompressibleBitmap(bitmap);
	}

	@Override
	public void refresh()
	{
		// A load is already in flight, and its result will be delivered, so a second one is not
		// started.
		if (_loader != null)
		{
			return;
		}

		// If we don't have permission to read contacts, report an empty list
		if (!AppContext.hasPermission(_context, Manifest.permission.READ_CONTACTS))
		{
			// Delivered synchronously, so the listener is told about an empty list before refresh
			// returns.
			onContactsLoaded(new GVector<GPerson>());
			return;
		}

		// Otherwise, start a thread to load the contacts
		_loader = new ContactsLoader(this);
		// The Future is kept so stop can cancel the task and interrupt its thread.
		_loadTask = BrirotoThreadPool.instance().submit(_loader);
	}

	@Override
	public void setActive(boolean active)
	{
		if (active)
		{
			// While active, changes are not observed. Any change seen while inactive is applied
			// once here by a single refresh.
			unregisterObserver();

			if (_refreshPending)
			{
				_refreshPending = false;
				refresh();
			}
		}
		else
		{
			// While inactive, contacts are not reloaded. The observer only records that a reload
			// is needed.
			registerObserver();
		}
	}

	@Override
	public void start(GContactsListener listener, GHandler handler)
	{
		_listener = listener;
		_handler = handler;
		// The schema is loaded before refresh submits the loader that queries with
		// ContactsSchema's URIs, projections and sort orders.
		ContactsSchema.loadColumns();
		refresh();
	}

	@Override
	public void stop()
	{
		if (_loader != null)
		{
			try
			{
				// Cancelling with interruption makes the loader's interrupt checks stop reading
				// rows and skip posting a result.
				_loadTask.cancel(true);
			}
			catch (Throwable ex)
			{
				// Nothing to do
			}
			_loadTask = null;
			_loader = null;
		}
		// With no listener, a result delivered after stop still replaces _people but notifies
		// nobody.
		_listener = null;
	}

	public Context _context;
	public GHandler _handler;
	public GVector<GPerson> _people;
	public GContactsListener _listener;
	public ContactsLoader _loader;
	public Future _loadTask;
	/**
	 * Set by the observer when contacts change and cleared by setActive(true) when it refreshes.
	 */
	public boolean _refreshPending = false;
	public ContactsObserver _observer = null;

	/**
	 * Carries a finished list from the loader thread to the handler's thread.
	 */
	public static class ResultDelivery implements Runnable
	{
		public ResultDelivery(AndroidContactsProvider owner, GVector<GPerson> people)
		{
			_owner = owner;
			_people = people;
		}

		public void run()
		{
			_owner.onContactsLoaded(_people);
		}

		public AndroidContactsProvider _owner;
		public GVector<GPerson> _people;
	}

	public static class ContactsLoader implements Runnable
	{
		public ContactsLoader(AndroidContactsProvider owner)
		{
			_owner = owner;
			_people = new GVector<GPerson>();
		}

		public final int PHONE = 0;
		public final int EMAIL = 1;

		@Override
		public void run()
		{
			// Results are posted to the handler, so onContactsLoaded runs on the handler's thread;
			// a load interrupted by stop() posts nothing.
			loadContacts();
			// A load cancelled by stop returns here without posting, so its possibly partial list
			// is dropped.
			if (Thread.currentThread().isInterrupted())
			{
				return;
			}
			// The handler is read when the result is ready, not when the loader was created.
			GHandler handler = getHandler(_owner);
			handler.post(new ResultDelivery(_owner, _people));
		}

		public final void loadContacts()
		{
			Cursor phones = null;
			Cursor emails = null;
			Cursor addresses = null;

			final ContentResolver resolver = _owner._context.getContentResolver();

			try
			{
				// Each query is skipped once the thread is interrupted, and a skipped cursor stays
				// null, so the merge treats it as empty.
				if (!Thread.currentThread().isInterrupted())
				{
					phones = resolver.query(ContactsSchema.PHONE_CONTENT_URI,
						ContactsSchema.PHONE_PROJECTION,
						null,
						null,
						ContactsSchema.PHONE_SORT_ORDER);
				}

				if (!Thread.currentThread().isInterrupted())
				{
					emails = resolver.query(ContactsSchema.EMAIL_CONTENT_URI,
						ContactsSchema.EMAIL_PROJECTION,
						null,
						null,
						ContactsSchema.EMAIL_SORT_ORDER);
				}

				if (!Thread.currentThread().isInterrupted())
				{
					final String where = ContactsSchema.LEGACY_FILTER_SELECTION;
					addresses = resolver.query(ContactsSchema.POSTAL_CONTENT_URI,
						ContactsSchema.POSTAL_PROJECTION,
						where,
						null,
						ContactsSchema.POSTAL_SORT_ORDER);
				}

				GPerson last = null;

				String name = null;
				String first_name = null;
				String last_name = null;

				// A null or empty cursor starts out exhausted.
				boolean has_phone   = phones == null ? false : phones.moveToFirst();
				String  phone_name  = null;
				String  phone_first = null;
				String  phone_last  = null;
				// Integer.MAX_VALUE marks an exhausted or unread cursor, so it never wins the
				// minimum-id comparison below.
				int     phone_id    = Integer.MAX_VALUE;

				boolean has_email   = emails == null ? false : emails.moveToFirst();
				String  email_name  = null;
				String  email_first = null;
				String  email_last  = null;
				int     email_id    = Integer.MAX_VALUE;

				boolean has_address   = addresses == null ? false : addresses.moveToFirst();
				String  address_name  = null;
				String  address_first = null;
				String  address_last  = null;
				int     address_id    = Integer.MAX_VALUE;

				// Merges the three cursors like a k-way merge. Each turn consumes the row with the
				// smallest contact id, and ties go to phone, then e-mail, then address. Example:
				// phones ids 3 and 5, e-mail 3, address 4 give phone 3 (new person 3), then e-mail
				// 3 (same person), then address 4, then phone 5.
				while ((has_phone || has_email || has_address) && !Thread.currentThread().isInterrupted())
				{
					// A null name means this cursor's current row has not been read yet. Otherwise
					// the cached values from an earlier turn are reused.
					if (has_phone && phone_name == null)
					{
						phone_id    = phones.getInt(0);

						phone_name  = Helpers.safeStr(phones.getString(1));
						phone_first = Helpers.safeStr(phones.getString(2));
						phone_last  = Helpers.safeStr(phones.getString(3));
					}
					if (has_email && email_name == null)
					{
						email_id    = emails.getInt(0);

						email_name  = Helpers.safeStr(emails.getString(1));
						email_first = Helpers.safeStr(emails.getString(2));
						email_last  = Helpers.safeStr(emails.getString(3));
					}
					if (has_address && address_name == null)
					{
						address_id    = addresses.getInt(0);

						address_name  = Helpers.safeStr(addresses.getString(1));
						address_first = Helpers.safeStr(addresses.getString(2));
						address_last  = Helpers.safeStr(addresses.getString(3));
					}
					// Rows join one person only when they come out adjacent in id order, so each
					// query's sort order must put ascending contact ids in column 0.
					if (has_phone &&
						(phone_id <= email_id) && (phone_id <= address_id))
					{
						// A new person is created only when the id changes from the previous
						// consumed row, whichever cursor that row came from.
						if (last == null || last.getId() != phone_id)
						{
							name = phone_name;
							first_name = phone_first;
							last_name = phone_last;
							last = new PersonLocal(phone_id, first_name, last_name, name, null);
							_people.addElement(last);
						}

						// Column 4 holds the numeric type and column 6 holds the value. Rows with
						// an empty value still create the person but add no entry.
						final String label = labelFor(PHONE, phones.getInt(4));
						final String number = phones.getString(6);
						if (! Helpers.isEmpty(number))
						{
							last.addContact(new ContactPhone(label, number));
						}

						// Resetting the id and name makes the next turn read the row that
						// moveToNext just reached.
						phone_id = Integer.MAX_VALUE;
						phone_name = null;
						has_phone = phones.moveToNext();
					}
					else if (has_email &&
						(email_id <= phone_id) && (email_id <= address_id))
					{
						if (last == null || last.getId() != email_id)
						{
							name = email_name;
							first_name = email_first;
							last_name = email_last;
							last = new PersonLocal(email_id, first_name, last_name, name, null);
							_people.addElement(last);
						}

						final String label = labelFor(EMAIL, emails.getInt(4));
						final String address = emails.getString(6);
						if (! Helpers.isEmpty(address))
						{
							last.addContact(new ContactEmail(label, address));
						}

						email_id = Integer.MAX_VALUE;
						email_name = null;
						has_email = emails.moveToNext();
					}
					else if (has_address &&
						(address_id <= phone_id) && (address_id <= email_id))
					{
						if (last == null || last.getId() != address_id)
						{
							name       = address_name;
							first_name = address_first;
							last_name  = address_last;
							last = new PersonLocal(address_id, first_name, last_name, name, null);
							_people.addElement(last);
						}

						// Postal rows use the text in column 5 directly as the label rather than
						// mapping a type code.
						final String label   = addresses.getString(5);
						final String address = addresses.getString(6);
						if (! Helpers.isEmpty(address))
						{
							last.addContact(new ContactPostal(label, address));
						}

						address_id = Integer.MAX_VALUE;
						address_name = null;
						has_address = addresses.moveToNext();
					}
				}
			}
			catch (Throwable ex)
			{
				// A failing query or row is logged, and the people gathered so far are still
				// closed over, sorted and posted.
				Debug.ex(ex, false);
			}

			// Clean up
			if (phones != null)
			{
				// Cursors are closed after the try, so they are released on success, on
				// interruption and after a logged failure.
				phones.close();
			}
			if (emails != null)
			{
				emails.close();
			}
			if (addresses != null)
			{
				addresses.close();
			}

			// Sort the array
			if (_people.length() > 1)
			{
				// Sort the contact array by name, then by person type
				Collections.sort(_people, new PersonComparator());
			}
		}

		/**
		 * Turns a contact-data type code into a display word, or returns null when no case
		 * matches.
		 */
		public final String labelFor(int kind, int type)
		{
			if (kind == PHONE)
			{
				switch (type)
				{
					case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
					{
						return "assistant";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
					{
						return "callback";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
					{
						return "car";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
					{
						return "company main";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
					{
						return "custom";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
					{
						return "home fax";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
					{
						return "work fax";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
					{
						return "home";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
					{
						return "ISDN";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
					{
						return "main";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
					{
						return "MMS";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					{
						return "mobile";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
					{
						return "other";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
					{
						return "other fax";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
					{
						return "pager";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
					{
						return "radio";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
					{
						return "telex";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
					{
						return "TTY/TDD";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
					{
						return "work";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
					{
						return "work mobile";
					}
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
					{
						return "work pager";
					}
				}
			}

			// A phone type with no case above is checked against the e-mail type codes, so a code
			// shared by both kinds maps to the e-mail word.
			if ((kind == PHONE) ||
				(kind == EMAIL))
			{
				// E-Mail types, also checked for unmatched phone types:
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
				{
					return "custom";
				}
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_HOME)
				{
					return "home";
				}
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK)
				{
					return "work";
				}
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
				{
					return "other";
				}
				if (type == ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
				{
					return "mobile";
				}
			}

			return null;
		}

		public AndroidContactsProvider _owner;
		public GVector<GPerson> _people;

		public static class PersonComparator implements Comparator<GPerson>
		{
			@Override
			public int compare(GPerson lhs, GPerson rhs)
			{
				// First compare by name
				String lhsName = Helpers.safeStr(lhs.getNormalizedName());
				String rhsName = Helpers.safeStr(rhs.getNormalizedName());

				// String.compareTo orders by UTF-16 code units, so the ordering is case- and
				// accent-sensitive unless the normalized names already remove those.
				int delta = lhsName.compareTo(rhsName);
				if (delta != 0)
				{
					return delta;
				}

				// Names that are equal are ordered by class rank. Every person this loader creates
				// is a PersonLocal, so those ties compare as 0, and Collections.sort, being
				// stable, keeps them in contact-id order.
				return sortRank(lhs.getClass()) - sortRank(rhs.getClass());
			}

			/**
			 * Lower ranks sort first. PersonLocal gets 0 and any other class gets 2.
			 */
			public int sortRank(Class<? extends GPerson> classInstance)
			{
				if (PersonLocal.class == classInstance)
				{
					// Device contacts have highest precedence
					return 0;
				}

				// Everything else is the default
				return 2;
			}
		}
	}

	public class ContactsObserver extends ContentObserver
	{
		public ContactsObserver()
		{
			// With no Handler, onChange runs on whichever thread delivers the notification, so it
			// only sets a flag.
			super(null);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			// Changes this process makes itself also mark a refresh as pending.
			return true;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Writes the outer provider's flag, which setActive(true) reads and clears.
			_refreshPending = true;
		}
	}

	/**
	 * Static access to the owner's handler for the static nested loader. It returns the handler
	 * stored by start.
	 */
	public static GHandler getHandler(AndroidContactsProvider owner)
	{
		return owner._handler;
	}
}
