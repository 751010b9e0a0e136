package com.briroto.android.briroto.contacts;

import java.util.Comparator;

/*package*/ abstract class MethodBase implements GMethod
{
    /**
     * Orders by type, then sort rank, then normalized address, so that duplicates are neighbours.
     */
    public static Comparator<GMethod> getComparator()
    {
        return new Comparator<GMethod>()
        {
            @Override
            public int compare(GMethod a, GMethod b)
            {
                int ret = a.getType().compareTo(b.getType());
                if (0 == ret)
                    ret = a.getSortRank() - b.getSortRank();
                if (0 == ret)
                {
                    String na = a.getNormalizedAddress();
                    String nb = b.getNormalizedAddress();
                    ret = (null == na) ? ((null == nb) ? 0 : -1) : ((null == nb) ? 1 : na.compareTo(nb));
                }
                return ret;
            }
        };
    }
}
