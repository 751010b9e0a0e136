package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GContactsListener;
import com.briroto.android.hal.GContactsProvider;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Collects people from every registered provider, merges them into one sorted list once all
 * providers have data, then re-runs registered searches and pending invite lookups against that
 * list.
 */
class ContactsManager implements GContactsManager
{
    //  JOB CLASSES
    private static class ContactProviderListener implements GContactsListener
    {
        public ContactProviderListener(ContactsManager manager)
        {
            _manager = manager;
        }

        /**
         * A merge is queued only when every provider returns a non-null list. A provider still
         * loading defers the merge, and its own completion call rechecks. Each call made after all
         * are ready queues another merge.
         */
        public void contactsProviderUpdateComplete(GContactsProvider provider)
        {
            // Are all providers done updating?
            boolean readyToMerge = true;
            int length = _manager._providers.length();
            for (int ii = 0; ii < length; ++ii)
            {
                GContactsProvider test = _manager._providers.at(ii);
                if (test.getPeople() == null)
                {
                    readyToMerge = false;
                }
            }

            // If we're all done begin the merge
            if (readyToMerge)
            {
                _manager.merge();
            }
        }

        /**
         * One listener is created per provider start, each pointing back at the same manager.
         */
        private ContactsManager _manager;
    }

    /**
     * Order 2 compares full normalized names. Order 1 uses first name, then last name, then
     * company. Any other value uses last name, then first name, then company. A person with no
     * usable key sorts after one with a key, and two such people compare equal.
     */
    public static class CompareByName implements GPersonComparator
    {
        public CompareByName(int order)
        {
            _sortOrder = order;
        }

        public int compare(GPerson o1, GPerson o2)
        {
            String s1 = null;
            String s2 = null;
            int retval = 1;

            // If sort is by full-name, just normalize all comparisons
            if (_sortOrder == 2)
            {
                s1 = Helpers.safeStr(o1.getNormalizedName());
                s2 = Helpers.safeStr(o2.getNormalizedName());

                return Platform.compareStrings(s1, s2);
            }

            // First name-last name
            if (_sortOrder == 1)
            {
                s1 = o1.getNormalizedFirstName();
            }
            else
            {
                s1 = o1.getNormalizedLastName();
            }

            // If first choice is null, try other of first/last
            if (s1 == null)
            {
                if (_sortOrder == 1)
                {
                    s1 = o1.getNormalizedLastName();
                }
                else
                {
                    s1 = o1.getNormalizedFirstName();
                }

                // If that's null too, just grab the company name
                if (s1 == null)
                {
                    s1 = o1.getNormalizedCompany();
                }
            }

            // If sort is by first name then check second field against first name second
            if (_sortOrder == 1)
            {
                s2 = o2.getNormalizedFirstName();
            }
            else
            {
                s2 = o2.getNormalizedLastName();
            }

            // If first choice is null, try other of first/last
            if (s2 == null)
            {
                if (_sortOrder == 1)
                {
                    s2 = o2.getNormalizedLastName();
                }
                else
                {
                    s2 = o2.getNormalizedFirstName();
                }

                // If that's null too, just grab the company name
                if (s2 == null)
                {
                    s2 = o2.getNormalizedCompany();
                }
            }

            // Sort Non-null before any null
            if (s1 != null && s2 != null)
            {
                retval = Platform.compareStrings(s1, s2);
            }
            else if (s1 != null)
            {
                retval = -1;
            }
            else if (s2 != null)
            {
                retval = 1;
            }
            else
            {
                retval = 0;
            }

            return retval;
        }

        private int _sortOrder;
    }

    private interface GPersonComparator extends java.util.Comparator<GPerson>
    {
    }

    private static class MergeJob extends BaseJob
    {
        public MergeJob(ContactsManager manager, GImageCache imageCache)
        {
            _manager = manager;
            _imageCache = imageCache;

            // Grab the people from all the providers
            int total = 0;
            int length = _manager._providers.length();
            _peopleToMerge = new GVector<GVector<GPerson>>(length);
            for (int ii = 0; ii < length; ++ii)
            {
                GContactsProvider provider = _manager._providers.at(ii);
                // A merge is only queued after every provider returned a non-null list, so
                // length() below relies on that.
                GVector<GPerson> people = provider.getPeople();
                _peopleToMerge.addElement(people);
                total += people.length();
            }

            // Allocate temporary storage for the unique entries
            _peopleMerged = new GVector<GPerson>(total);
            _uniquePeople = new GHashtable<String, GPerson>(total);
        }

        public void onProcess()
        {
            // Merge all people from all providers into a unified list
            performMerge();
        }

        public void onComplete()
        {
            // After doing all of the merging complete the job by
            // alerting the contact manager
            _manager.mergeComplete(_peopleMerged);
        }

        public void onAbort()
        {
        }

        public boolean useHandler()
        {
            return true;
        }

        private void performMerge()
        {
            // Track all the unique people by their normalized name.

            // 1)  Add unique elements immediately for later sorting.  If duplicate,
            //     merge it with the existing entry unless that entry's span is
            //     already 16 or more, in which case the new one is skipped.
            // 2)  If there are multiple people that have null values for
            //     their normalized name, we'll add them all but not compare with anything
            //     else.
            int sourceCount = _peopleToMerge.length();
            for (int ii = 0; ii < sourceCount; ++ii)
            {
                GVector<GPerson> people = _peopleToMerge.at(ii);
                int personCount = people.size();
                for (int jj = 0; jj < personCount; ++jj)
                {
                    GPerson person = people.elementAt(jj);

                    // Attach the image cache to all loaded images
                    GImagePrivate privImage = (GImagePrivate) person.getAvatar();
                    if (privImage != null)
                    {
                        privImage.attachCache(_imageCache);
                    }

                    String nameHash = person.getNormalizedName();
                    // A null name never enters the table, so such people can't collide with each
                    // other or with named entries.
                    if (nameHash != null)
                    {
                        // If an item with this name is already in the list, merge with it
                        GPerson oldItem = _uniquePeople.get(nameHash);
                        if (oldItem != null)
                        {
                            // Combine both into a lightweight container unless the
                            // existing entry already spans enough.
                            if (oldItem.getSpan() < 16)
                            {
                                // The wrapper replaces the old entry in the table below, so each
                                // name keeps exactly one entry however many sources share it.
                                person = new PersonMerged(oldItem, person);
                            }
                            else
                            {
                                continue;
                            }
                        }

                        // Track who is the most unique for this name hash
                        _uniquePeople.put(nameHash, person);
                    }
                    else
                    {
                        // No normalized name, add without merging
                        _peopleMerged.addElement(person);
                    }
                }
            }

            // Merge in the uniquely merged people
            Enumeration<String> keys = _uniquePeople.keys();
            // Hashtable enumeration order is arbitrary. The sort below sets the final order.
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();
                GPerson person = _uniquePeople.get(key);

                _peopleMerged.addElement(person);
            }

            // Sort people
            Comparator<GPerson> comp = new ContactsManager.CompareByName(Platform.getContactsSortOrder());
            _peopleMerged.sort(comp);
        }

        private ContactsManager _manager;
        private GImageCache _imageCache;

        private GVector<GPerson> _peopleMerged;
        private GVector<GVector<GPerson>> _peopleToMerge;
        private GHashtable<String, GPerson> _uniquePeople;
    }

    public ContactsManager()
    {
        // Null means no merge has finished yet, which is different from an empty merged list.
        _people = null;
        _providers = new GVector<GContactsProvider>();
        _searches = new GVector<GPersonListPrivate>();
        _lookups = new GVector<GPeopleHolder>();
    }

    //--------------------------------------------------------------------------
    // GContactsManagerPrivate Interface
    //--------------------------------------------------------------------------

    public void start(GBriroto briroto)
    {
        // A non-null _briroto marks the manager as started. addProvider, getPersonList,
        // findPeopleForInvites and merge all check it.
        _briroto = (GBrirotoPrivate) briroto;
        _handler = briroto.getHandler();

        // Ready job queue
        _jobQueue = new JobQueue(_handler);
        _jobQueue.start(2);

        // Start up all the providers
        int length = _providers.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GContactsProvider provider = _providers.at(ii);
            // Providers added before start are started here. Ones added later are started by
            // addProvider.
            provider.start(new ContactProviderListener(Helpers.wrapThis(this)), _handler);
        }
    }

    /**
     * Searches are aborted and lookups dropped before the job queue stops. _briroto is cleared
     * last, so any merge requested afterwards is ignored. Providers are removed, so a later start
     * has none until they are added again.
     */
    public void stop()
    {
        // Clean up
        clear();

        // Shut down job queue
        _jobQueue.stop(true);
        _jobQueue = null;

        // Stop each provider
        int length = _providers.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GContactsProvider provider = _providers.at(ii);
            provider.stop();
        }

        // Clean up providers
        _providers.removeAllElements();
        _people = null;
        _handler = null;
        _briroto = null;
    }

    public void setActive(boolean isActive)
    {
        // Update the active state of all the providers
        int length = _providers.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GContactsProvider provider = _providers.at(ii);
            provider.setActive(isActive);
        }
    }

    /**
     * A provider added while running starts at once. Until it reports a list, its null people hold
     * back every merge.
     */
    public void addProvider(GContactsProvider provider)
    {
        _providers.addElement(provider);
        if (_briroto != null)
        {
            provider.start(new ContactProviderListener(Helpers.wrapThis(this)), _handler);
        }
    }

    public void refresh()
    {
        int length = _providers.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GContactsProvider provider = _providers.at(ii);
            provider.refresh();
        }
    }

    //--------------------------------------------------------------------------
    // GContactsManager Interface
    //--------------------------------------------------------------------------

    public GPersonList getPersonList(String filter, int flags)
    {
        GPersonListPrivate result = null;

        if (_briroto != null)
        {
            result = new PersonList(_briroto, _jobQueue, filter, flags);

            _searches.addElement(result);

            // If there are already people available for searching
            // then perform the search
            if (_people != null)
            {
                result.search(_people);
            }
        }

        return result;
    }

    /**
     * The list must come from getPersonList. Any other implementation fails the cast.
     */
    public void abort(GPersonList list)
    {
        GPersonListPrivate obj = (GPersonListPrivate) list;
        obj.abort();
        _searches.removeElement(obj);
    }

    /**
     * Not started: nothing happens. No merge yet: the request waits in _lookups. Merged but empty:
     * the holder is neither queued nor saved.
     */
    public void findPeopleForInvites(GArray<GInvite> invites, GEvent handler)
    {
        if (_briroto != null)
        {
            // Add a people holder for this request
            GPeopleHolder holder = new InvitesToPeopleJob(_briroto, invites, handler);

            // If the base people is available already then queue the lookup job
            if (_people != null)
            {
                if (_people.length() > 0)
                {
                    holder.setPeople(_people);
                    _jobQueue.addJob((GJob)holder);
                }
            }

            // Otherwise save it for later
            else
            {
                _lookups.addElement(holder);
            }
        }
    }

    public void clear()
    {
        clearSearch();
        clearLookup();
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------

    public void clearSearch()
    {
        // Abort all current searches
        int length = _searches.size();
        for (int ii = 0; ii < length; ++ii)
        {
            GPersonListPrivate list = _searches.elementAt(ii);
            list.abort();
        }
        _searches.removeAllElements();
    }

    /**
     * Pending lookups are discarded without ever running.
     */
    public void clearLookup()
    {
        // Clear all current lookup requests
        _lookups.removeAllElements();
    }

    //--------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------

    private void updateSearch()
    {
        if (_people != null)
        {
            // Update all current search results
            int length = _searches.size();
            for (int ii = 0; ii < length; ++ii)
            {
                GPersonListPrivate list = _searches.elementAt(ii);
                list.search(_people);
            }
        }
    }

    /**
     * Pending lookups run once against the first merged list. They are cleared even when that list
     * is empty, in which case they never run.
     */
    private void updateLookups()
    {
        if (_people != null)
        {
            // Run all pending lookups
            if (_people.length() > 0)
            {
                int length = _lookups.size();
                for (int ii = 0; ii < length; ++ii)
                {
                    GPeopleHolder lookup = _lookups.elementAt(ii);
                    lookup.setPeople(_people);
                    _jobQueue.addJob((GJob)lookup);
                }
            }

            // Clear all lookups
            clearLookup();
        }
    }

    /**
     * Ignored after stop. Each call queues an independent merge job.
     */
    private void merge()
    {
        if (_briroto != null)
        {
            GJob job = new MergeJob(Helpers.wrapThis(this), _briroto.getImageCache());
            _jobQueue.addJob(job);
        }
    }

    private void mergeComplete(GVector<GPerson> people)
    {
        // Stored before the updates below so searches and lookups see the new list.
        _people = people;

        // Update all the search results
        updateSearch();

        // Run through all the pending lookup requests
        updateLookups();
    }

    //--------------------------------------------------------------------------
    // Private Data
    //--------------------------------------------------------------------------

    private GBrirotoPrivate _briroto;
    private GHandler _handler;

    private GJobQueue _jobQueue;

    private GVector<GPerson> _people;

    private GVector<GContactsProvider> _providers;
    private GVector<GPersonListPrivate> _searches;
    private GVector<GPeopleHolder> _lookups;
}
