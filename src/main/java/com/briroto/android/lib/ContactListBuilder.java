/*
 * Runs as a job that folds people with the same normalized name into merged entries, then fills
 * sortedPeople with the result ordered by the platform's contact sort order. onProcess reads
 * personGroups and uses nameMap as the lookup from normalized name to the person kept so far. For
 * that reason nameMap, personGroups, sortedPeople and imageCache must all be set before the job
 * runs. onComplete then hands sortedPeople and imageSaver to ContactsManagerImpl.applyPeople.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

public final class ContactListBuilder
    extends BaseJob
{
    @Override
    public final void onAbort()
    {
    }


    @Override
    public final void onComplete()
    {
        ContactsManagerImpl.applyPeople( imageSaver, sortedPeople );
    }


    @Override
    public final void onProcess()
    {
        GVector people = sortedPeople;
        GHashtable lookup = nameMap;

        //  merge entries that share a normalized name
        GVector groups = personGroups;
        int groupsLen = groups.length();
        for ( int groupsLoop=0; groupsLoop<groupsLen; ++groupsLoop )
        {
            //  examine each of the person groups
            GVector group = (GVector)groups.at( groupsLoop );
            int groupLen = group.size();
            for ( int groupLoop=0; groupLoop<groupLen; ++groupLoop )
            {
                GPerson person = (GPerson)group.elementAt( groupLoop );
                GImagePrivate avatar = (GImagePrivate)person.getAvatar();

                //  attach cache to image
                if ( avatar != null )
                {
                    avatar.attachCache( imageCache );
                }

                // A person without a normalized name goes straight into people and is never
                // merged. When the stored person's span is 16 or more, continue skips the put, so
                // the newcomer is dropped. Example: a stored span of 3 merges, while a stored span
                // of 16 discards the new entry.
                String normalized = person.getNormalizedName();
                if ( normalized != null )
                {
                    GPerson current = (GPerson)lookup.get( normalized );
                    if ( current != null )
                    {
                        //  duplicate name found, merge the
                        //  entries unless the existing one
                        //  already has a span of 16 or more
                        if ( current.getSpan() < 2 * 8 )
                        {
                            person = new MergedPerson( current, person );
                        }
                        else
                        {
                            continue;
                        }
                    }
                    lookup.put( normalized, person );
                }
                else
                {
                    people.addElement( person );
                }
            }
        }

        //  convert the lookup dictionary to an array
        Enumeration<Object> e = lookup.keys();
        // Named entries are appended after the unnamed ones, and the order from keys() is
        // irrelevant because the sort below reorders everything.
        while ( e.hasMoreElements() )
        {
            people.addElement( (GPerson)lookup.get( e.nextElement() ) );
        }

        //  sort by name
        int sortOrder = Platform.getContactsSortOrder();
        // The comparator carries only the sort order read from Platform, and people.sort then
        // orders named and unnamed entries together.
        PersonComparator comparator = new PersonComparator();
        comparator.sortOrder = sortOrder;
        people.sort( comparator );
    }


    @Override
    public final boolean useHandler()
    {
        return true;
    }

    public GImageCache imageCache;
    public GHashtable nameMap;
    public GVector personGroups;
    public GVector sortedPeople;
    public ContactsManagerImpl imageSaver;
}
