package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;

/**
 * Base person record that subclasses fill through the protected fields. The getters return those
 * fields unchanged, and the contact list always exists, starting empty.
 */
class PersonBase implements GPerson
{
	protected String _name;
	protected String _firstName;
	protected String _normalizedName;
	protected String _normalizedFirstName;
	protected String _lastName;
	protected String _normalizedLastName;
	protected String _company;
	protected String _normalizedCompany;
	protected long _id;
	protected GImage _avatar;
	protected GVector<GContact> _contacts;

	/**
	 * Trims, then lowercases through the platform helper. A null name stays null, so callers must
	 * treat null as "no name".
	 */
	public static String getNormalizedName(String name)
	{
		return (null == name) ? null : Platform.lowercaseString(name.trim());
	}

	public static String personSchema()
	{
		return Helpers.staticString("person");
	}

	public static String personAvatarUrl(long id)
	{
		StringBuilder      strBuf = new StringBuilder(64);
		strBuf.append(personSchema());
		strBuf.append("://");
		strBuf.append(id);
		strBuf.append("/avatar");
		return strBuf.toString();
	}

	/**
	 * Returns INVALID_ID when the uri is null or has no segments. Otherwise the first segment is
	 * parsed as the id.
	 */
	public static long personIdFromUri(GUri uri)
	{
		long id = INVALID_ID;

		if (null != uri)
		{
			GArray<String> segments = uri.getSegments();
			if ((null != segments) && (0 != segments.length()))
			{
				String idSegment = segments.at(0);
				id = Helpers.toLong(idSegment);
			}
		}

		return id;
	}

	protected PersonBase()
	{
		_contacts = new GVector<GContact>();
	}

	// GPerson.  Returns a unique identifier for this contact.
	@Override
	public long getId()
	{
		return _id;
	}

	// GPerson.  Returns the first name of the person.
	@Override
	public String getFirstName()
	{
		return _firstName;
	}

	// GPerson.  Returns the normalized first name of this person.
	@Override
	public String getNormalizedFirstName()
	{
		return _normalizedFirstName;
	}

	// GPerson.  Returns the last name of the person.
	@Override
	public String getLastName()
	{
		return _lastName;
	}

	// GPerson.  Returns the normalized last name of this contact.
	@Override
	public String getNormalizedLastName()
	{
		return _normalizedLastName;
	}

	// GPerson.  Returns a human readable name for this person.
	@Override
	public String getName()
	{
		return _name;
	}

	// GPerson.  Returns the normalized name for this contact.
	@Override
	public String getNormalizedName()
	{
		return _normalizedName;
	}

	// GPerson.  Returns the company the person works for.
	@Override
	public String getCompany()
	{
		return _company;
	}

	// GPerson.  Returns the normalized company name for this person.
	@Override
	public String getNormalizedCompany()
	{
		return _normalizedCompany;
	}

	// GPerson.  Returns an enumeration that lists all of the contact methods for this person.
	@Override
	public GArray<GContact> getContacts()
	{
		return _contacts;
	}

	// GPerson.  Returns the avatar for this person, if one was provided.
	@Override
	public GImage getAvatar()
	{
		return _avatar;
	}

	// GPerson.
	@Override
	public void addContact(GContact contact)
	{
		_contacts.addElement(contact);
	}

	// GPerson.
	@Override
	public void sortContacts()
	{
		CompareByRank comparator = new CompareByRank();
		_contacts.sort(comparator);
	}

	// GPerson.
	@Override
	public void prepareAvatar()
	{
		String avatarUrl = personAvatarUrl(_id);
		// The image is created without a drawable and carries only the avatar URL built from the
		// current _id, so _id must be set first.
		GImagePrivate img = (GImagePrivate)BrirotoFactory.createImage(null);
		img.setUrl(avatarUrl);
		img.setSupportedCache(1);
		_avatar = img;
	}

	// GPerson.  Returns the "span" of this person, the number of raw
	// people grouped under this entry; always should be 1 unless this
	// represents a merged group
	@Override
	public int getSpan()
	{
		return 1;
	}

	private static class CompareByRank implements GContactComparator
	{
		@Override
		public int compare(GContact contact1, GContact contact2)
		{
			// The type rank is the primary key and the contact's own rank the secondary one. For
			// example, type 2 (rank 1) with sort rank 5 gives 105. This ordering holds only while
			// contact sort ranks stay within 0..99.
			int rank1 = getSortRank(contact1.getType()) * 100 + contact1.getSortRank();
			int rank2 = getSortRank(contact2.getType()) * 100 + contact2.getSortRank();
			int diff = rank1 - rank2;

			if (0 == diff)
			{
				// They're the same; sort by value
				String normalizedAddress1 = contact1.getNormalizedAddress();
				String normalizedAddress2 = contact2.getNormalizedAddress();
				// Ties are ordered by normalized address, so both contacts must have a non-null
				// normalized address.
				diff = normalizedAddress1.compareTo(normalizedAddress2);
			}

			return diff;
		}

		/**
		 * Type 1 sorts first, then 2, 8 and 4. Every other type sorts last.
		 */
		private static int getSortRank(int type)
		{
			int rank;

			switch (type)
			{
				case 2:
					rank = 1;
					break;

				case 8:
					rank = 2;
					break;

				case 1:
					rank = 0;
					break;

				case 4:
					rank = 3;
					break;

				default:
					rank = 4;
					break;
			}

			return rank;
		}
	}
	
	private interface GContactComparator extends Comparator<GContact> {}
	
	/**
	 * Returned by personIdFromUri when no id can be read.
	 */
	public static final long INVALID_ID = -1;
}
