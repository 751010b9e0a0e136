package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Runs a person search: collects into results every person with at least one contact that matches
 * the query and whose type is among contactTypes. Only the matching contacts are copied.
 */
public final class PersonSearchTask extends BaseJob
{
    @Override public final void onProcess()
    {
        GVector persons = this.persons;
        String parsed = null;
        // A null or blank query leaves parsed null. Every person then counts as a name match, so
        // all contacts of the selected types are returned.
        if (!Helpers.isEmpty(query)) {
            query = query.trim();
        }

        GArray<String> parsedSplit = null;

        int parsedSplitCount = 0;

        String parsedEmail = null;
        String parsedPhone = null;
        String parsedAddress = null;
        if (!Helpers.isEmpty(query)) {
            // The name is matched on its normalized form. The split parts feed the per-word
            // first/last check below.
            parsed = PersonImpl.getNormalizedName(query);
            if (!Helpers.isEmpty(parsed)) {
                parsedSplit = Helpers.split(parsed, " ");
                parsedSplitCount = parsedSplit.length();
            }
            parsedEmail = ContactEmail.getNormalizedAddress(query);
            // Separators are stripped so phone numbers match on digits alone, e.g. "(555)
            // 123-4567" becomes "5551234567".
            parsedPhone = query.replace("-", "");
            parsedPhone = parsedPhone.replace(".", "");
            parsedPhone = parsedPhone.replace(" ", "");
            parsedPhone = parsedPhone.replace("(", "");
            parsedPhone = parsedPhone.replace(")", "");
            parsedAddress = ContactPostal.getNormalizedAddress(query);
        }

        int count = persons.size();
        // The abort flag is checked once per person. Results gathered before an abort are kept.
        for (int i = 0; i < count; ++i) {
            if (this._aborted) {
                break;
            }

            // Get the current person.
            GPerson person = (GPerson)persons.elementAt(i);

            // Check if name is a match.
            boolean personMatches = (parsed == null);
            if (!personMatches) {
                // Use normalized names for searching.
                String nameFirst = person.getNormalizedFirstName();
                String nameLast = person.getNormalizedLastName();
                String name = person.getNormalizedName();
                // All name checks are prefix matches against first, last and full name. Company is
                // tried only when none of these match.
                personMatches = personMatches ||
                    (!Helpers.isEmpty(nameFirst) && nameFirst.startsWith(parsed));
                personMatches = personMatches ||
                    (!Helpers.isEmpty(nameLast) && nameLast.startsWith(parsed));
                personMatches = personMatches ||
                    (!Helpers.isEmpty(name) && name.startsWith(parsed));
                if (!personMatches) {
                    String company = person.getNormalizedCompany();
                    personMatches = !Helpers.isEmpty(company) && company.startsWith(parsed);
                }

                // If there is a multi-part name and the full string does not match, check
                // each part against first/last.
                if (!personMatches && (parsedSplitCount > 1)) {
                    // Assume it is a match until proven otherwise.
                    boolean partialMatches = true;
                    for (int j = 0; j < parsedSplitCount; ++j) {
                        // Get current part of search string.
                        String comp = parsedSplit.at(j);
                        boolean compMatches = false;
                        if (!Helpers.isEmpty(nameFirst)) {
                            compMatches = compMatches || (null != nameFirst && nameFirst.startsWith(comp));
                        }
                        if (!compMatches && !Helpers.isEmpty(nameLast)) {
                            compMatches = compMatches || (null != nameLast && nameLast.startsWith(comp));
                        }
                        if (!compMatches) {
                            // Mark as not a match and bail.
                            partialMatches = false;
                            break;
                        }
                        // If we get this far, this partial matches (first/last).
                    }

                    // If all parts match, consider this a match.
                    if (partialMatches) {
                        personMatches = true;
                    }
                }
            }

            // Result entry for this person, created on the first matching contact.
            PersonLocal match = null;

            // Loop through all contacts for the person to find any matches that fit user criteria.
            GArray<GContact> contacts = person.getContacts();
            int contactCount = contacts.length();
            for (int j = 0; j < contactCount; ++j) {
                // Check if type/contact match what we're looking for.
                GContact current = contacts.at(j);
                int type = current.getType();
                // contactTypes is a bit mask. Contacts whose type bit is not set are skipped even
                // when the person matched by name.
                if (0 != (contactTypes & type)) {
                    // A name match accepts every selected contact. Otherwise the contact's own
                    // normalized address must match. The switch only runs when the query was
                    // parsed, so the parsed strings below are set.
                    boolean contactMatches = personMatches;
                    if (!contactMatches) {
                        switch (type) {
                        case 1: {
                            // Phone number.
                            String normalizedAddress = current.getNormalizedAddress();
                            // Phone and email are prefix matches. Postal addresses match anywhere
                            // in the text.
                            contactMatches = !Helpers.isEmpty(normalizedAddress) && normalizedAddress.startsWith(parsedPhone);
                            break;
                        }
                        case 2: {
                            // Email address.
                            String normalizedAddress = current.getNormalizedAddress();
                            contactMatches = !Helpers.isEmpty(normalizedAddress) && normalizedAddress.startsWith(parsedEmail);
                            break;
                        }
                        case 4: {
                            // Postal address.
                            String normalizedAddress = current.getNormalizedAddress();
                            contactMatches = !Helpers.isEmpty(normalizedAddress) && normalizedAddress.indexOf(parsedAddress) != -1;
                            break;
                        }
                        default:
                            break;
                        }
                    }

                    if (contactMatches) {
                        // If we have not yet added this person to the in-progress results, add
                        // them now.
                        if (null == match) {
                            match = PersonLocal.createPerson(person);
                            results.addElement(match);
                        }

                        // Add the contact to the results for now.
                        match.addContact(current);
                    }
                }
            }
        }
    }

    @Override public final void onComplete()
    {
        GPersonListPrivate personList = this.personList;
        personList.setPeopleFound(results, 100);

        // Make sure all listeners know that persons has been updated.
        personList.eventsOccurred(briroto, GEP.LISTENER_PERSONS, GEP.SEARCH_COMPLETED, personList);
    }

    @Override public final boolean useHandler()
    {
        return true;
    }

    public GBrirotoPrivate briroto;
    public GPersonListPrivate personList;
    public GVector persons;
    public String query;
    public int contactTypes;
    public GVector results;
}
