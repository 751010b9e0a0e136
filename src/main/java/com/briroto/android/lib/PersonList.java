package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Result of a background search over a set of people. The found list is replaced as a whole when
 * the search job completes.
 */
class PersonList implements GPersonListPrivate
{
	public PersonList(GBrirotoPrivate briroto, GJobQueue jobQueue, String constraint, int searchFlags)
	{
		_briroto = briroto;
		_jobQueue = jobQueue;
		_constraint = constraint;
		_flags = searchFlags;
		_peopleFound = new GVector<GPerson>();
		_percentage = 0;
		_commonSink = new CommonSink(Helpers.staticString("PersonList"));
	}

	// GPersonList
	@Override
	public GArray<GPerson> getPeople()
	{
		return _peopleFound;
	}

	// GPersonList
	@Override
	public int getPercentage()
	{
		return _percentage;
	}

	// GPersonListPrivate
	@Override
	public void search(GVector<GPerson> peopleAll)
	{
		// Aborting the previous job stops its loop at the next per-person check, so an older
		// search keeps running only until then.
		if (null != _searchJob)
		{
			_searchJob.abort();
		}

		_peopleAll = peopleAll;
		// The job reads peopleAll directly rather than a copy, so the vector should not change
		// while the search runs.
		_searchJob = new SearchJob(_briroto, Helpers.wrapThis(this), _peopleAll, _constraint, _flags);
		_jobQueue.addJob(_searchJob);
	}

	@Override
	public void abort()
	{
		if (null != _searchJob)
		{
			_searchJob.abort();
			// Cleared so a later search does not abort this job again.
			_searchJob = null;
		}
	}

	@Override
	public void setPeopleFound(GVector<GPerson> peopleFound, int percentage)
	{
		// Replaces the vector, so a list obtained earlier from getPeople() keeps the old results.
		_peopleFound = peopleFound;
		_percentage = percentage;
	}

	// GSourcePrivate
	@Override
	public boolean addListener(GEventListener listener)
	{
		return _commonSink.addListener(listener);
	}

	// GSourcePrivate
	@Override
	public boolean removeListener(GEventListener listener)
	{
		return _commonSink.removeListener(listener);
	}

	// GSourcePrivate
	@Override
	public GArray<GEventListener> getListeners()
	{
		return _commonSink.getListeners();
	}

	// GSourcePrivate
	@Override
	public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
	{
		_commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, listener, events, obj);
	}

	// GEventSink
	@Override
	public boolean hasContext(long key)
	{
		return _commonSink.hasContext(key);
	}

	// GEventSink
	@Override
	public void associateContext(long key, Object value)
	{
		_commonSink.associateContext(key, value);
	}

	// GEventSink
	@Override
	public Object getContext(long key)
	{
		return _commonSink.getContext(key);
	}

	// GEventSink
	@Override
	public void clearContext(long key)
	{
		_commonSink.clearContext(key);
	}

	// GEventSink
	@Override
	public Enumeration<Long> getContextKeys()
	{
		return _commonSink.getContextKeys();
	}

	// GEventSink
	@Override
	public void deriveContext(GEventSink source)
	{
		_commonSink.deriveContext(source);
	}

	private static class SearchJob extends BaseJob
	{
		public SearchJob(GBrirotoPrivate briroto, GPersonListPrivate personList, GVector<GPerson> peopleAll, String constraint, int searchFlags)
		{
			_briroto = briroto;
			_personList = personList;
			_peopleAll = peopleAll;
			_constraint = constraint;
			_flags = searchFlags;
			_peopleFound = new GVector<GPerson>(CAPACITY_INCREMENT);
		}

		@Override
		public void onProcess()
		{
			performSearch();
		}

		@Override
		public void onComplete()
		{
			// Results are always published as 100 percent complete; no partial progress is
			// reported.
			_personList.setPeopleFound(_peopleFound, 100);
			_personList.eventsOccurred(_briroto, GEP.LISTENER_PERSONS, GEP.SEARCH_COMPLETED, _personList);
		}

		@Override
		public boolean useHandler()
		{
			return true;
		}

		/**
		 * A person is included only if at least one contact of a requested type matches. The copy
		 * added to the results holds only the matched contacts.
		 */
		private void performSearch()
		{
			// Clean up the constraint. Constraint is looking to match any person/people who start with the constraint
			// as a phone number, as text name, as part of a company, or as an email. To do this, we're going to compare
			// and generate a list of all people/contacts that match the constraint.
			if (!Helpers.isEmpty(_constraint))
			{
				_constraint = _constraint.trim();
			}

			String        nameConstraint = null;
			String        emailConstraint = null;
			String        numberConstraint = null;
			String        postalConstraint = null;
			GArray<String> nameSegments = null;
			int             segmentCount = 0;

			// Massage the various constraint patterns and remove formatting noise from phone
			// number. If the constraint is empty, all fields will stay null and will match all the
			// contacts which the caller requested.
			if (!Helpers.isEmpty(_constraint))
			{
				// Massage the name and split it into words for multi-word matching.
				nameConstraint = PersonBase.getNormalizedName(_constraint);
				if (!Helpers.isEmpty(nameConstraint))
				{
					nameSegments = Helpers.split(nameConstraint, " ");
					segmentCount = nameSegments.length();
				}

				emailConstraint = ContactEmail.getNormalizedAddress(_constraint);

				// Strips phone formatting, so "(555) 123-4567" becomes "5551234567" before the
				// prefix compare. A leading '+' is kept.
				numberConstraint = _constraint.replace("-", "");
				numberConstraint = numberConstraint.replace(".", "");
				numberConstraint = numberConstraint.replace(" ", "");
				numberConstraint = numberConstraint.replace("(", "");
				numberConstraint = numberConstraint.replace(")", "");

				postalConstraint = ContactPostal.getNormalizedAddress(_constraint);
			}

			int count = _peopleAll.size();
			for (int ii = 0; ii < count; ++ii)
			{
				// If we've been aborted, escape
				if (_aborted)
				{
					break;
				}

				// Get the person and prepare to search
				GPerson person = _peopleAll.elementAt(ii);
				boolean matchOnName = false;
				PersonLocal newPerson = null;

				if (null == nameConstraint)
				{
					// No name constraint; always match
					matchOnName = true;
				}
				else
				{
					// Get different versions of the person's name
					String nameFirst = person.getNormalizedFirstName();
					String nameLast = person.getNormalizedLastName();
					String name = person.getNormalizedName();

					// See if the constraint matches the beginning of the person's name
					if (!Helpers.isEmpty(nameFirst))
					{
						// Prefix match against first, last, full name, then company. The checks
						// stop at the first hit.
						matchOnName = nameFirst.startsWith(nameConstraint);
					}
					if (!matchOnName && !Helpers.isEmpty(nameLast))
					{
						matchOnName = nameLast.startsWith(nameConstraint);
					}
					if (!matchOnName && !Helpers.isEmpty(name))
					{
						matchOnName = name.startsWith(nameConstraint);
					}
					if (!matchOnName)
					{
						String company = person.getNormalizedCompany();
						if (!Helpers.isEmpty(company))
						{
							matchOnName = company.startsWith(nameConstraint);
						}
					}

					// Each word must prefix the first or last name, in any order: "lee ann"
					// matches first "ann" and last "lee". Several words may hit the same name, so
					// "a an" also matches "ann".
					if (!matchOnName && (segmentCount > 1))
					{
						// Name does not match the constraint, but the constraint has multiple words in it
						// Can we find a match for each name segment? If we can match each name segment to
						// the first name or last name of the person, we'll consider that a match.
						matchOnName = true;
						for (int jj = 0; jj < segmentCount; ++jj)
						{
							// Turn true for each match; once we have a non-match we can stop.
							String segment = nameSegments.at(jj);
							boolean segmentFound = false;

							if (!Helpers.isEmpty(nameFirst))
							{
								segmentFound = nameFirst.startsWith(segment);
							}

							if (!segmentFound && !Helpers.isEmpty(nameLast))
							{
								segmentFound = nameLast.startsWith(segment);
							}

							if (!segmentFound)
							{
								// Did not find this segment; can stop now
								matchOnName = false;
								break;
							}
						}
					}
				}

				// Name has been compared; now do each of the person's contacts
				GArray<GContact> contacts = person.getContacts();
				int contactCount = contacts.length();
				for (int jj = 0; jj < contactCount; ++jj)
				{
					// Get the contact
					GContact contact = contacts.at(jj);
					int type = contact.getType();

					// Does the caller want to match contacts of this type?
					if (0 != (_flags & type))
					{
						boolean matchContact = false;
						if (matchOnName)
						{
							// The person's name matches so the constraint must match the contact
							// In other words, we *found* what the caller was looking for
							matchContact = true;
						}
						else
						{
							String address;

							// See if the contact matches the constraint
							switch (type)
							{
								case 2:
									address = contact.getNormalizedAddress();
									if (!Helpers.isEmpty(address))
									{
										matchContact = address.startsWith(emailConstraint);
									}
									break;

								case 1:
									address = contact.getNormalizedAddress();
									if (!Helpers.isEmpty(address))
									{
										matchContact = address.startsWith(numberConstraint);
									}
									break;

								case 4:
									address = contact.getNormalizedAddress();
									if (!Helpers.isEmpty(address))
									{
										// Postal addresses match on a substring anywhere, not on a
										// prefix like email and phone.
										int index = address.indexOf(postalConstraint);
										if (-1 != index)
										{
	        								matchContact = true;
										}
									}
									break;

								// Contacts of other types can only be included through a name
								// match.
								default:
									// We don't support this type yet
									break;
							}
						}

						if (matchContact)
						{
							// A contact was matched, either because of name or because of contact match.
							// Either way, this means that we've found a contact that we need to add to a person.
							if (null == newPerson)
							{
								// A matching person has not yet been created; make one and add it to the found list.
								// We do this lazily, as some people might not have a matching contact.
								newPerson = PersonLocal.createPerson(person);
								_peopleFound.addElement(newPerson);
							}

							// Add the matching contact to the PersonLocal
							newPerson.addContact(contact);
						}
					}
				}
			}
		}

		public static final int CAPACITY_INCREMENT = 100;
		private GBrirotoPrivate _briroto;
		private GPersonListPrivate _personList;
		private GVector<GPerson> _peopleAll;
		private String _constraint;
		private int _flags;
		private GVector<GPerson> _peopleFound;
	}
	
	private GBrirotoPrivate _briroto;
	private GJobQueue _jobQueue;
	private String _constraint;
	private int _flags;
	private GVector<GPerson> _peopleAll;
	private GVector<GPerson> _peopleFound;
	private int _percentage;
	private GJob _searchJob;
	private CommonSink _commonSink;
}
