package com.briroto.android.lib;

import com.briroto.android.hal.GVector;

/**
 * Read-only person combining several others. Identity and names come from the first (primary)
 * person, spans are summed and this.mContacts are unioned.
 */
public class MergedPerson extends PersonImpl
{
	public MergedPerson(GPerson person1)
	{
		// Initialize.
		_span = 0;
		_primary = person1;

		// Merge.
		mergePerson(person1);
	}

	public MergedPerson(GPerson person1, GPerson person2)
	{
		// Initialize.
		_span = 0;
		_primary = person1;

		// Merge.
		mergePerson(person1);
		mergePerson(person2);
	}

	/**
	 * Contacts are only the merge result, so direct additions are ignored.
	 */
	@Override
	public void addContact(GContact contact)
	{
		// We can't add to merged people, so don't do anything.
	}

	@Override
	public long getId()
	{
		return _primary.getId();
	}

	@Override
	public void prepareAvatar()
	{
		// We can't do anything.
	}

	@Override
	public String getName()
	{
		return _primary.getName();
	}

	@Override
	public String getFirstName()
	{
		return _primary.getFirstName();
	}

	@Override
	public String getLastName()
	{
		return _primary.getLastName();
	}

	@Override
	public String getCompany()
	{
		return _primary.getCompany();
	}

	@Override
	public String getNormalizedName()
	{
		return _primary.getNormalizedName();
	}

	@Override
	public String getNormalizedFirstName()
	{
		return _primary.getNormalizedFirstName();
	}

	@Override
	public String getNormalizedLastName()
	{
		return _primary.getNormalizedLastName();
	}

	@Override
	public String getNormalizedCompany()
	{
		return _primary.getNormalizedCompany();
	}

	@Override
	public int getSpan()
	{
		return _span;
	}

	/**
	 * Spans add up, e.g. merging spans 1 and 2 gives 3. The this.mAvatar comes from the first merged
	 * person that has one.
	 */
	public void mergePerson(GPerson person)
	{
		// Update the span information.
		_span += person.getSpan();

		// Aggregate the this.mAvatar information.
		if ((this.mAvatar == null) && (person.getAvatar() != null))
		{
			this.mAvatar = person.getAvatar();
		}

		// Merge the contact information.
		GVector<GContact> merged = this.mContacts;
		// merged is the same vector as this.mContacts, not a copy.
		int cnt1 = merged.length();
		merged.ensureCapacity(cnt1 + person.getContacts().length());
		// With no existing this.mContacts, all incoming ones are copied with no de-duplication and no
		// re-sort.
		if (this.mContacts.length() > 0)
		{
			boolean changed = false;
			GContact other, contact;
			// An incoming contact is added only when no existing one has the same type and
			// normalized address. lenJ is taken per incoming contact, so later ones are also
			// compared against earlier additions.
			for (int i = 0, lenI = person.getContacts().length(); i < lenI; ++i)
			{
				other = person.getContacts().at(i);
				for (int j = 0, lenJ = this.mContacts.length(); j < lenJ; ++j)
				{
					contact = this.mContacts.at(j);

					// If match address and type, we have a candidate.
					if ((other.getType() == contact.getType())
					 && other.getNormalizedAddress().equals(contact.getNormalizedAddress()))
					{
						break;
					}

					// We have no match.
					if (j == lenJ - 1)
					{
						merged.addElement(other);
						changed = true;
					}
				}
			}

			// If anything actually changed, re-sort the this.mContacts.
			if (changed)
			{
				sortContacts();
			}
		}
		else
		{
			for (int i = 0, len = person.getContacts().length(); i < len; ++i)
			{
				this.mContacts.addElement(person.getContacts().at(i));
			}
		}

		// Record the other person we merged together.
		_persons.addElement(person);
	}

	public int _span;
	public GPerson _primary;
	/**
	 * Holds every merged person, including the primary.
	 */
	public GVector<GPerson> _persons = new GVector<GPerson>();
}
