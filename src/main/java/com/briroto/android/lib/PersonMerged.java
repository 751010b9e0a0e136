package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

/**
 * Several people shown as one entry. The id and names come from the first person; contacts are the
 * union, with duplicates removed by type and normalized address.
 */
class PersonMerged extends PersonBase
{
	private GVector<GPerson> _persons;
	private GPerson _topPerson;
	private int _span;

	public PersonMerged(GPerson person)
	{
		_persons = new GVector<>();
		_topPerson = person;
		// The span is the sum of the spans added, so merging a span-2 entry with a single person
		// gives 3.
		_span = 0;
		addPerson(person);
	}

	public PersonMerged(GPerson person1, GPerson person2)
	{
		_persons = new GVector<>();
		_topPerson = person1;
		_span = 0;
		addPerson(person1);
		addPerson(person2);
	}

	// GPerson
	@Override
	public int getSpan()
	{
		return _span;
	}

	// GPerson
	@Override
	public void addContact(GContact contact)
	{
		// !!! INTENTIONALLY NOT IMPLEMENTED !!!
	}

	// GPerson
	@Override
	public void prepareAvatar()
	{
		// !!! INTENTIONALLY NOT IMPLEMENTED !!!
	}

	/**
	 * The avatar is taken from the first added person that has one. Later avatars are ignored.
	 */
	public void addPerson(GPerson person)
	{
		_span += person.getSpan();

		if ((null == _avatar) && (null != person.getAvatar()))
		{
			_avatar = person.getAvatar();
		}

		// Make sure we've allocated enough space for the contacts
		_contacts.ensureCapacity(_contacts.length() + person.getContacts().length());

		// Copy over the contacts, pointing to the contact objects from the original record
		if (_contacts.length() > 0)
		{
			boolean sortRequired = false;

			int count = person.getContacts().length();
			for (int ii = 0; ii < count; ++ii)
			{
				GContact contactNew = person.getContacts().at(ii);
				boolean exists = false;

				// See if we already have this contact
				int count2 = _contacts.length();
				for (int jj = 0; jj < count2; ++jj)
				{
					GContact contactExisting = _contacts.at(jj);
					// Both normalized addresses must be non-null.
					if ((contactNew.getType() == contactExisting.getType()) &&
						(contactNew.getNormalizedAddress().equals(contactExisting.getNormalizedAddress())))
					{
						exists = true;
						break;
					}
				}

				if (!exists)
				{
					_contacts.addElement(contactNew);
					sortRequired = true;
				}
			}

			if (sortRequired)
			{
				sortContacts();
			}
		}
		else
		{
			// No contacts yet; just add these directly
			int count = person.getContacts().length();
			for (int ii = 0; ii < count; ++ii)
			{
				GContact contact = person.getContacts().at(ii);
				_contacts.addElement(contact);
			}
		}

		_persons.addElement(person);
	}

	// Returns a unique identifier for this contact
	@Override
	public long getId()
	{
		return _topPerson.getId();
	}

	// Returns the first name of this person
	@Override
	public String getFirstName()
	{
		return _topPerson.getFirstName();
	}

	// Returns the normalized first name of this person
	@Override
	public String getNormalizedFirstName()
	{
		return _topPerson.getNormalizedFirstName();
	}

	// Returns the last name of this person
	@Override
	public String getLastName()
	{
		return _topPerson.getLastName();
	}

	// Returns the normalized last name of this contact
	@Override
	public String getNormalizedLastName()
	{
		return _topPerson.getNormalizedLastName();
	}

	// Returns a human readable name for this contact
	@Override
	public String getName()
	{
		return _topPerson.getName();
	}

	// Returns the normalized name for this contact
	@Override
	public String getNormalizedName()
	{
		return _topPerson.getNormalizedName();
	}

	// Returns the company the person works for
	@Override
	public String getCompany()
	{
		return _topPerson.getCompany();
	}

	// Returns the normalized company name for this person.
	@Override
	public String getNormalizedCompany()
	{
		return _topPerson.getNormalizedCompany();
	}
}
