/*
 * Handles launch intents raised for group notifications. processIntent returns false unless the
 * extras carry the group flag; otherwise it cancels the notification whose id is carried and
 * routes to the card detail or card map screen, or to the plain map when no screen is named. The
 * card screens look up the card by its id and make it the active card before navigating, doing
 * nothing if no card is found.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.api.GCard;

import androidx.core.app.NotificationManagerCompat;

public class GroupsIntentManager {

    /**
     * Intent extras:
     * Group (bool)
     * Screen (Card Map, Card Detail)
     * Card ID
     * Notification ID
     */

    public final static String IS_GROUP_KEY = "is_group";
    public final static String SCREEN_KEY = "scr";
    public final static String CARD_ID_KEY = "cid";
    public final static String NOTIFICATION_KEY = "nid";

    // Screens
    public final static String SCREEN_CARD_MAP = "scr_card_map";
    public final static String SCREEN_CARD_DETAIL = "scr_card_detail";

    public static boolean processIntent(Intent intent, Briroto briroto) {

        Bundle extras = intent.getExtras();
        if(extras == null) {
            return false;
        }

        boolean isGroup = extras.getBoolean(IS_GROUP_KEY);
        if(!isGroup) {
            return false;
        }

        // Attempt to cancel notification first.
        int nid = extras.getInt(NOTIFICATION_KEY, -1);
        // The -1 default and the > 0 test mean a missing or zero id cancels nothing.
        if (nid > 0) {
            Context context = G.get().getApplicationContext();
            NotificationManagerCompat canceller = NotificationManagerCompat.from(context);
            canceller.cancel(nid);
        }

        String screen = extras.getString(SCREEN_KEY);
        if(screen != null) {
            // A screen value matching neither case navigates nowhere, yet the intent still counts
            // as handled.
            switch(screen) {
                case SCREEN_CARD_DETAIL:
                    showCardDetail(extras, briroto);
                    break;

                case SCREEN_CARD_MAP:
                    showCardMap(extras, briroto);
                    break;
            }
        } else {
            briroto.navigate(FragmentMap.class);
        }

        // true means the intent was a group intent and was consumed, even when no card was found
        // or no navigation happened.
        return true;
    }

    //////////////////////
    // Screen Navigation
    /////////////////////
    private static void showCardDetail(Bundle extras, Briroto briroto) {

        String cid = extras.getString(CARD_ID_KEY);

        // Both card handlers set the active card before navigating, and both skip navigation
        // entirely for an unknown card id.
        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cid);
        if(card != null) {
            G.get().getActiveCardManager().setActiveCard(card);
            briroto.navigate(card);
        }
    }

    private static void showCardMap(Bundle extras, Briroto briroto) {

        String cid = extras.getString(CARD_ID_KEY);

        GCard card = G.get().getBriroto().getCardManager().findCardByCardId(cid);
        if(card != null) {
            G.get().getActiveCardManager().setActiveCard(card);
            briroto.navigate(FragmentCardMap.class);
        }
    }
}
