package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Job that links invites of type 3 or 2 that have no person to people whose contact address equals
 * the invite address. Results are applied in onComplete.
 */
public class InvitePersonMatcher
    extends BaseJob
    implements GPeopleHolder
{
    public InvitePersonMatcher(GBrirotoPrivate briroto, GArray<GInvite> invites, GEvent completionEvent)
    {
        m_briroto = briroto;
        m_invites = invites;
        m_completionEvent = completionEvent;
    }

    @Override
    public void setPeople(GVector<GPerson> people)
    {
        // Must be set before processing whenever such invites exist, because matchInvites reads
        // its size without a null check.
        m_people = people;
    }

    @Override
    public boolean useHandler()
    {
        return true;
    }

    @Override
    public void onProcess()
    {
        // First match as many invites to people as we can
        matchInvites();

        // Take a quick breather for the other threads
        Concurrent.sleep(PROCESS_DELAY_MS);
    }

    @Override
    public void onComplete()
    {
        // Only proceed if we are started and not this._aborted
        if (m_briroto.isStarted() && !this._aborted) {
            // Assign people to invites of type 11 (application) and type 1 (user)
            int nInvites = m_invites.length();
            // Types 11 and 1 get a new person on every completion, whether or not one was already
            // set.
            for (int ii = 0; ii < nInvites; ++ii) {
                GInvitePrivate invite = (GInvitePrivate)m_invites.at(ii);
                int type = invite.getType();
                if (11 == type) {
                    // Create an application person for this invite
                    GApplicationsManagerPrivate applicationsManager = (GApplicationsManagerPrivate)m_briroto.getApplicationsManager();
                    invite.setPerson(applicationsManager.createApplicationPerson(invite));
                }
                else if (1 == type) {
                    // Build a user contact object for this person from the user cache
                    GUserManagerPrivate userManager = (GUserManagerPrivate)m_briroto.getUserManager();
                    GUserPrivate user = userManager.extractFromCache(invite.getAddress(), true);
                    invite.setPerson(new UserContact(user));
                }
            }

            // Update invites with matched people
            if (null != m_matchedInvites) {
                // Matched invites and people are appended together, so index ii pairs an invite
                // with its person. The lists stay null when there was no candidate.
                int nMatches = m_matchedInvites.length();
                for (int ii = 0; ii < nMatches; ++ii) {
                    GInvitePrivate matchedInvite = (GInvitePrivate)m_matchedInvites.at(ii);
                    matchedInvite.setPerson(m_matchedPeople.at(ii));
                }
            }

            // Send person invite collection update event
            if (null != m_completionEvent) {
                m_completionEvent.send(m_briroto);
            }
        }
    }

    public final void matchInvites()
    {
        // Try and match as many invites with people records
        int nInvites = m_invites.length();
        // A new list on each run, with candidates kept in invite order.
        m_unmatchedInvites = new GVector<GInvite>(nInvites);
        for (int ii = 0; ii < nInvites; ++ii) {
            // Get this invite
            GInvitePrivate invite = (GInvitePrivate)m_invites.at(ii);
            int type = invite.getType();
            if ((null == invite.getPerson()) && ((3 == type) || (2 == type))) {
                // Invites of type 3 or 2 without a person are candidates for matching
                m_unmatchedInvites.addElement(invite);
            }
        }

        // Is there anything to match
        int nUnmatched = m_unmatchedInvites.size();
        if (0 != nUnmatched) {
            m_matchedInvites = new GVector<GInvite>(nUnmatched);
            m_matchedPeople = new GVector<GPerson>(nUnmatched);

            // Try to match the unmatched invites with people
            int nPeople = m_people.size();
            // this._aborted is checked per person, so an abort stops the scan between people.
            for (int ii = 0; ((ii < nPeople) && (!this._aborted)); ++ii) {
                // For each person try to match against the unmatched invites
                GPerson person = m_people.elementAt(ii);

                // Get the list of contacts for this person
                GArray<GContact> contacts = person.getContacts();
                int nContacts = contacts.length();
                for (int jj = 0; jj < nContacts; ++jj) {
                    GContact contact = contacts.at(jj);
                    int type = contact.getType();
                    GInvite match = null;
                    // Contact type 1 matches only invites of type 3, and contact type 2 only
                    // invites of type 2.
                    if (1 == type) {
                        match = findInvite(contact, nUnmatched, 3);
                    }
                    else if (2 == type) {
                        match = findInvite(contact, nUnmatched, 2);
                    }
                    if (null != match) {
                        // Found a match
                        m_unmatchedInvites.removeElement(match);
                        m_matchedInvites.addElement(match);
                        m_matchedPeople.addElement(person);
                        // A person takes at most one invite. The rest of their contacts are
                        // skipped after the first match.
                        break;
                    }
                }

                // Stop once every invite is matched
                nUnmatched = m_unmatchedInvites.size();
                if (0 == nUnmatched) {
                    break;
                }
            }
        }
    }

    /**
     * nUnmatched must not exceed the current unmatched size. The caller refreshes it after each
     * person and stops a person's loop right after a removal.
     */
    public final GInvite findInvite(GContact contact, int nUnmatched, int inviteType)
    {
        String address = contact.getAddress();
        for (int ii = 0; ii < nUnmatched; ++ii) {
            GInvite invite = m_unmatchedInvites.at(ii);
            // The first unmatched invite in list order with an equal address and the right type
            // wins.
            if ((inviteType == invite.getType()) && Helpers.safeEquals(address, invite.getAddress())) {
                // This matches
                return invite;
            }
        }
        return null;
    }

    /**
     * Pause after matching so other threads get a turn.
     */
    public static final long PROCESS_DELAY_MS = 10L;

    public GVector<GPerson> m_people;
    public GVector<GInvite> m_unmatchedInvites;
    public GVector<GInvite> m_matchedInvites;
    public GVector<GPerson> m_matchedPeople;
    public GBrirotoPrivate m_briroto;
    public GArray<GInvite> m_invites;
    public GEvent m_completionEvent;
}
