/*
 * Collects people from contact providers, builds a combined people list on a background job queue,
 * and serves that list to name searches and invite matching. start creates the queue and starts
 * each provider with a ContactsReadyListener; once every provider reports people,
 * submitPeopleCacheJob queues a ContactListBuilder. setPeople then stores the result, reruns the
 * open searches and releases invite matchers that were waiting. Requests that arrive before people
 * exist are kept in m_personLists or m_pendingHolders and served when setPeople runs, and stop
 * discards all of this state.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GContactsProvider;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class ContactsManagerImpl implements GContactsManager
{
    ///////////////////////////////////////////////////////////////////////////
    // ContactsManagerImpl Methods
    ///////////////////////////////////////////////////////////////////////////

    public static void onAllProvidersLoaded(ContactsManagerImpl owner)
    {
        owner.submitPeopleCacheJob();
    }

    public final void setPeople(GVector<GPerson> people)
    {
        m_people = people;
        updateSearchLists();
        flushPendingHolders();
    }

    /**
     * Does nothing before start or after stop. The total across all providers presizes
     * sortedPeople and nameMap; for example, providers holding 3 and 5 people give a capacity of
     * 8.
     */
    public final void submitPeopleCacheJob()
    {
        if (m_briroto == null)
        {
            return;
        }

        ContactsManagerImpl owner = Helpers.wrapThis(this);

        GImageCache imageCache = m_briroto.getImageCache();

        ContactListBuilder builder = new ContactListBuilder();
        builder.imageSaver = owner;
        builder.imageCache = imageCache;

        int length = ContactsManagerImpl.getProviders(owner).length();
        builder.personGroups = new GVector<>(length);

        int size = 0;
        for (int ii = 0; ii < length; ii++)
        {
            GVector<GPerson> pplist = ((GContactsProvider) ContactsManagerImpl.getProviders(builder.imageSaver).at(ii)).getPeople();
            builder.personGroups.addElement(pplist);
            size += pplist.length();
        }

        builder.sortedPeople = new GVector<>(size);
        builder.nameMap = new GHashtable<>(size);

        m_jobQueue.addJob(builder);
    }

    /**
     * Once people exist, pending holders are dropped in every case. With an empty list they are
     * cleared without being queued, so those invite lookups never run.
     */
    public final void flushPendingHolders()
    {
        if (m_people != null)
        {
            if (m_people.length() > 0)
            {
                int length = m_pendingHolders.size();
                for (int ii = 0; ii < length; ii++)
                {
                    GPeopleHolder holder = m_pendingHolders.elementAt(ii);

                    holder.setPeople(m_people);
                    m_jobQueue.addJob((GJob) holder);
                }
            }

            this.clearLookup();
        }
    }

    /**
     * Each open list reruns its search against the new people, so lists created before loading
     * finished get their results here.
     */
    public final void updateSearchLists()
    {
        if (m_people != null)
        {
            int size = m_personLists.size();
            for (int ii = 0; ii < size; ++ii)
            {
                GPersonListPrivate personList = m_personLists.elementAt(ii);
                personList.search(m_people);
            }
        }
    }

    public static void applyPeople(ContactsManagerImpl owner, GVector people)
    {
        owner.setPeople(people);
    }

    public static GVector getProviders(ContactsManagerImpl owner)
    {
        return owner.m_providers;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GContactsManager
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void abort(GPersonList personList)
    {
        GPersonListPrivate plp = (GPersonListPrivate) personList;
        plp.abort();
        m_personLists.removeElement(plp);
    }

    /**
     * A provider added after start is started at once; one added earlier is started by start.
     */
    @Override
    public void addProvider(GContactsProvider provider)
    {
        m_providers.addElement(provider);
        if (m_briroto != null)
        {
            provider.start(new ContactsReadyListener(Helpers.wrapThis(this)), m_handler);
        }
    }

    @Override
    public void clear()
    {
        clearSearch();
        clearLookup();
    }

    @Override
    public void clearLookup()
    {
        m_pendingHolders.removeAllElements();
    }

    @Override
    public void clearSearch()
    {
        int size = m_personLists.size();
        for (int ii = 0; ii < size; ++ii)
        {
            GPersonListPrivate personList = m_personLists.elementAt(ii);
            personList.abort();
        }
        m_personLists.removeAllElements();
    }

    @Override
    public void findPeopleForInvites(GArray<GInvite> invites, GEvent evt)
    {
        // Ignored before start. If people are loaded but the list is empty, the matcher is neither
        // queued nor stored.
        if (m_briroto != null)
        {
            // add to compare list
            InvitePersonMatcher bundle = new InvitePersonMatcher(m_briroto, invites, evt);

            // if people not loaded yet store and launch later else spin out worker now
            if (m_people == null)
            {
                m_pendingHolders.addElement(bundle);
            }
            else if (m_people.length() > 0)
            {
                bundle.setPeople(m_people);
                m_jobQueue.addJob(bundle);
            }
        }
    }

    @Override
    public GPersonList getPersonList(String filter, int maxResults)
    {
        // Returns null before start. The list is tracked so that later people updates and
        // clearSearch reach it, and it is searched now only if people are already loaded.
        if (m_briroto == null)
        {
            return null;
        }

        GPersonListPrivate list = new PersonListImpl(m_briroto, m_jobQueue, filter, maxResults);
        m_personLists.addElement(list);
        if (m_people != null)
        {
            list.search(m_people);
        }
        return list;
    }

    @Override
    public void refresh()
    {
        int length = m_providers.length();
        for (int ii = 0; ii < length; ii++)
        {
            GContactsProvider provider = m_providers.at(ii);
            provider.refresh();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        int length = m_providers.length();
        for (int ii = 0; ii < length; ii++)
        {
            GContactsProvider provider = m_providers.at(ii);
            provider.setActive(active);
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        m_briroto = (GBrirotoPrivate) briroto;
        m_handler = briroto.getHandler();

        m_jobQueue = new ThreadPoolJobQueue(m_handler);
        // Created before any provider is started, since provider completion ends in
        // submitPeopleCacheJob adding a job to this queue.
        m_jobQueue.start(2);

        int length = m_providers.length();
        for (int ii = 0; ii < length; ii++)
        {
            GContactsProvider provider = m_providers.at(ii);
            provider.start(new ContactsReadyListener(Helpers.wrapThis(this)), m_handler);
        }
    }

    @Override
    public void stop()
    {
        // Searches are aborted and pending matchers dropped before the queue stops. Providers are
        // stopped and removed, so they must be added again before the next start, and m_people
        // returns to null so that start waits for fresh provider data.
        this.clear();

        m_jobQueue.stop(true);
        m_jobQueue = null;

        int length = m_providers.length();
        for (int ii = 0; ii < length; ii++)
        {
            GContactsProvider provider = m_providers.at(ii);
            provider.stop();
        }
        m_providers.removeAllElements();

        m_people = null;
        m_handler = null;
        m_briroto = null;
    }

    public GBrirotoPrivate m_briroto;
    public GHandler m_handler;
    public GJobQueue m_jobQueue;
    /**
     * Null means people are not loaded yet, which differs from a loaded empty list:
     * findPeopleForInvites stores matchers only in the null case.
     */
    public GVector<GPerson> m_people = null;
    public GVector<GContactsProvider> m_providers = new GVector<GContactsProvider>();
    public GVector<GPersonListPrivate> m_personLists = new GVector<GPersonListPrivate>();
    /**
     * Invite matchers waiting for the first people list; emptied by flushPendingHolders,
     * clearLookup and stop.
     */
    public GVector<GPeopleHolder> m_pendingHolders = new GVector<GPeopleHolder>();
}
