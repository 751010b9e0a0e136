/*
 * Moves data from the legacy text files into the newer config, preferences and managers, once per
 * install. migrateIfNecessary looks for an "app" marker in the config contents. If the marker is
 * absent, it migrates the legacy config and, only when that file was read, the messages, places
 * and favorites. It then writes the marker and saves. The returned mode tells the caller whether
 * this was a later run, an install with nothing to migrate, or an upgrade.
 */
package com.briroto.android.briroto.legacy;

import android.content.Context;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GMessagesManager;
import com.briroto.android.lib.GPlacesManager;

public class SettingsMigration
{
    /**
     * Results of migrateIfNecessary: 1 when nothing legacy was migrated, 2 after a full legacy
     * migration, 3 when the marker shows migration already ran.
     */
    public static final int MODE_FRESH_V2_INSTALL   = 1;
    public static final int MODE_V1_UPGRADE         = 2;
    public static final int MODE_NEXT_RUN           = 3;

    public static boolean migrateConfig(GBrirotoPrivate briroto, Context context)
    {
        // Try to load the config file
        Config config = new Config();
        boolean read = config.Load(context);
        if (!read)
        {
            // No legacy config to migrate
            return false;
        }

        // Read settings
        GConfigPrivate brirotoConfig = (GConfigPrivate)briroto.getConfig();

        // The account is copied only when both the user id and the password are non-empty.
        if (!Helpers.isEmpty(config.m_strBrirotoUserId) && !Helpers.isEmpty(config.m_strBrirotoPassword))
        {
            brirotoConfig.saveAccount("api.service.example", G.API_KEY_PRODUCTION, config.m_strBrirotoUserId, config.m_strBrirotoPassword);
        }

        brirotoConfig.allowLocationSharing(config.m_fShareMyLocation);
        brirotoConfig.allowSpeedSharing(config.m_fShareSpeed);
        // A legacy value of 2 stays 2; every other value, including 0, becomes 1.
        brirotoConfig.setExpireOnArrival(2 != config.m_eExpireOnArrival ? 1 : 2);
        brirotoConfig.getContents().put("g.smsTs", config.m_lLastScannedSmsTime);

        // Read debug overrides
        G.get().setDebugMode(ConfigBase.ms_fDebug);

        // Write preferences
        G.get().putPref("Units", config.m_eUnits);
        G.get().putPref("MainMapSatellite", 1 == config.m_eMapMode);
        G.get().putPref("MainMapTraffic", config.m_fShowTraffic);
        G.get().putPref("OrigBuild", config.m_nOriginalBuild);
        G.get().putPref("OrigBuildName", config.m_strOriginalBuildName);
        // Counts this run on top of the legacy total, so 14 legacy runs are stored as 15.
        G.get().putPref("TotalRuns", config.m_nRunsTotal + 1);
        G.get().putPref("NameSource", 1);
        G.get().putPref("PhotoSource", 0);
        // All the prefs put above are committed together here.
        G.get().commitPrefs();

        // Config was read successfully
        return true;
    }

    public static void migratePlaces(GBrirotoPrivate briroto, Context context)
    {
        PlaceList placesOld = new PlaceList();
        if (placesOld.Load(context))
        {
            // Walk the old list from the end
            GPlacesManager placesManager = briroto.getPlacesManager();
            // Iterates from the last index, so the last entry in the file is handed to the manager
            // first.
            for (int ii = (placesOld.m_listPlaces.size() - 1); ii >= 0; --ii)
            {
                Place placeOld = placesOld.m_listPlaces.elementAt(ii);
                GPlace place = placeOld.toGPlace();
                placesManager.addPlace(place);
            }
            // Saved once, after every place has been added.
            placesManager.save();
        }
    }

    public static void migrateMessages(GBrirotoPrivate briroto, Context context)
    {
        MessageList messagesOld = new MessageList();
        if (messagesOld.Load(context))
        {
            // Walk the old list from the end
            GMessagesManager messagesManager = briroto.getMessagesManager();
            for (int ii = (messagesOld.m_listMessages.size() - 1); ii >= 0; --ii)
            {
                Message messageOld = messagesOld.m_listMessages.elementAt(ii);
                messagesManager.addMessage(messageOld.m_strMessage);
            }
            messagesManager.save();
        }
    }

    public static void migrateFavorites(GBrirotoPrivate briroto, Context context)
    {
        FavoriteList favoritesOld = new FavoriteList();
        if (favoritesOld.Load(context))
        {
            // Walk the old list from the end
            GFavoritesManager favoritesManager = briroto.getFavoritesManager();
            for (int ii = (favoritesOld.m_listTickets.size() - 1); ii >= 0; --ii)
            {
                Ticket ticketOld = favoritesOld.m_listTickets.elementAt(ii);
                GTicket ticket = ticketOld.toGTicket();
                favoritesManager.addFavorite(ticket);
            }
        }
    }

    public static int migrateIfNecessary(GBrirotoPrivate briroto, Context context)
    {
        // Any non-null "app" entry means migration already ran on an earlier start.
        GConfig brirotoConfig = (GConfigPrivate)briroto.getConfig();
        Object test = brirotoConfig.getContents().get("app");
        if (test != null)
        {
            return MODE_NEXT_RUN;
        }

        int mode = MODE_FRESH_V2_INSTALL;
        // Any Throwable, including a number parse failure inside the legacy config, is logged and
        // swallowed. Steps already done stay done: if migratePlaces throws, messages are already
        // migrated, yet the mode stays at fresh install because it is only raised after all steps
        // finish.
        try
        {
            if (migrateConfig(briroto, context))
            {
                migrateMessages(briroto, context);
                migratePlaces(briroto, context);
                migrateFavorites(briroto, context);
                mode = MODE_V1_UPGRADE;
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }

        // The marker is written even after a failure, so migration is not attempted again on the
        // next start.
        brirotoConfig.getContents().put("app", CoreFactory.createPrimitive(2));
        brirotoConfig.save();

        return mode;
    }
};
