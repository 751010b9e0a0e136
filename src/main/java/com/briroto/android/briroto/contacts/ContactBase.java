package com.briroto.android.briroto.contacts;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.ui.GLYImageView;

import java.util.Comparator;
import java.util.Locale;

/*package*/ abstract class ContactBase implements GContact
{
    /**
     * The source is 0 for the address book, 1 for a social account, 2 for a merged contact.
     */
    public ContactBase(int source)
    {
        _source = source;
    }

    /**
     * Lower case, trimmed, runs of blanks made one space; so "  Ann  Lee" and "ann lee" compare
     * equal.
     */
    public static String getNormalizedName(String name)
    {
        if (null == name)
            return null;
        return name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.getDefault());
    }

    /**
     * Orders by normalized name (contacts without a name last), so equal names are neighbours.
     */
    public static Comparator<GContact> getComparator()
    {
        return new Comparator<GContact>()
        {
            @Override
            public int compare(GContact a, GContact b)
            {
                String na = a.getNormalizedName();
                String nb = b.getNormalizedName();
                if (null == na)
                    return (null == nb) ? 0 : 1;
                if (null == nb)
                    return -1;
                return na.compareTo(nb);
            }
        };
    }

    @Override
    public GArray<GMethod> getMethods()
    {
        return _methods;
    }

    @Override
    public boolean setImageViewWithAvatar(GLYImageView iv, GBriroto briroto)
    {
        return setImageViewWithAvatar(iv, briroto, false);
    }

    /*package*/ int _source;
    /*package*/ GVector<GMethod> _methods = new GVector<GMethod>();
}
