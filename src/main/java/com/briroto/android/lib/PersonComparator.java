/*
 * Orders persons by normalized names, as chosen by the public sortOrder field. Order 2 compares
 * the whole normalized name. Order 1 compares the first name, falling back to the last name and
 * then the company. Any other value compares the last name, falling back to the first name and
 * then the company. With orders other than 2, a person with some name sorts before one with none,
 * and two persons without names compare equal.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Comparator;

public final class PersonComparator implements Comparator
{
    public int sortOrder;

    @Override
    public final int compare(Object first, Object second)
    {
        final GPerson person1 = (GPerson)first;
        final GPerson person2 = (GPerson)second;
        // Names pass through Helpers.safeStr and, unlike the other orders, have no fallback.
        if (2 == sortOrder)
        {
            final String name1 = Helpers.safeStr(person1.getNormalizedName());
            final String name2 = Helpers.safeStr(person2.getNormalizedName());
            return Platform.compareStrings(name1, name2);
        }
        // Example with sortOrder 1: a person with no first name but the last name smith is
        // compared as smith against adam for a person whose first name is adam.
        String name1 = (1 == sortOrder) ? person1.getNormalizedFirstName() : person1.getNormalizedLastName();
        if (Helpers.isEmpty(name1))
        {
            name1 = (1 == sortOrder) ? person1.getNormalizedLastName() : person1.getNormalizedFirstName();
            if (Helpers.isEmpty(name1))
            {
                name1 = person1.getNormalizedCompany();
            }
        }
        String name2 = (1 == sortOrder) ? person2.getNormalizedFirstName() : person2.getNormalizedLastName();
        if (Helpers.isEmpty(name2))
        {
            name2 = (1 == sortOrder) ? person2.getNormalizedLastName() : person2.getNormalizedFirstName();
            if (Helpers.isEmpty(name2))
            {
                name2 = person2.getNormalizedCompany();
            }
        }
        // When both names are present, the platform string comparison decides; when only the first
        // is present, -1 puts it first; when only the second is present, 1 does.
        if (!Helpers.isEmpty(name1) && !Helpers.isEmpty(name2))
        {
            return Platform.compareStrings(name1, name2);
        }
        else if (!Helpers.isEmpty(name1))
        {
            return -1;
        }
        else if (!Helpers.isEmpty(name2))
        {
            return 1;
        }
        return 0;
    }
}
