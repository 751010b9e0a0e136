package com.briroto.android.briroto.places;

import static org.junit.Assert.assertEquals;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The order the favorites list keeps: adding, moving, replacing and removing by position. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FavoriteOrderTest {

    @Test
    public void favoritesKeepTheirOrderThroughMovesReplacementsAndRemovals() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            GFavoritesManager favorites = G.get().getBriroto().getFavoritesManager();
            for (String name : new String[] {"A", "B", "C"}) {
                favorites.addFavorite(favorite(name));
            }
            assertEquals(List.of("C", "B", "A"), names(favorites));

            favorites.moveFavorite(0, 2);
            assertEquals(List.of("B", "A", "C"), names(favorites));
            favorites.moveFavorite(2, 0);
            assertEquals(List.of("C", "B", "A"), names(favorites));
            favorites.moveFavorite(1, 1);
            favorites.moveFavorite(0, 3);
            favorites.moveFavorite(3, 0);
            assertEquals(List.of("C", "B", "A"), names(favorites));

            favorites.updateFavorite(favorite("B2"), 1);
            assertEquals(List.of("C", "B2", "A"), names(favorites));
            favorites.removeFavorite(0);
            assertEquals(List.of("B2", "A"), names(favorites));
        }
    }

    private static GTicket favorite(String name) {
        GTicket ticket = BrirotoFactory.createTicket(1800000L, null, null);
        ticket.addInvite(BrirotoFactory.createInvite(3, name.toLowerCase() + "@example.com", name));
        ticket.setName(name);
        return ticket;
    }

    private static List<String> names(GFavoritesManager favorites) {
        List<String> names = new ArrayList<>();
        for (GTicket favorite : favorites.getFavorites()) {
            names.add(favorite.getName());
        }
        return names;
    }
}
