/*
 * Collects the stored favorite tickets into a list of AutoFavorite items. It keeps the order in
 * which the favorites manager returns them. A missing manager or a null favorites list leaves the
 * list empty rather than failing.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.ArrayList;

public class AutoFavorites extends ArrayList<AutoFavorite>
{
    private static final long serialVersionUID = 1L;

    public AutoFavorites()
    {
        GBrirotoPrivate briroto = G.get().getBriroto();
        GFavoritesManager favoritesMgr = briroto.getFavoritesManager();
        if ( favoritesMgr != null )
        {
            Iterable<GTicket> favorites = favoritesMgr.getFavorites();
            if ( favorites != null )
            {
                for (GTicket f : favorites)
                {
                    add(new AutoFavorite(f));
                }
            }
        }
    }
}
