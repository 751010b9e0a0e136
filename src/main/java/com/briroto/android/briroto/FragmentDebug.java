/*
 * A developer settings screen that shows SDK and app switches, chooses the API server, log level
 * and XOA profile, and offers buttons that create or clear test data. onStart reads the current
 * values from preferences and the SDK config into the views, then attaches listeners. Most
 * listeners write a change back at once, but the custom endpoint and the theme text are written
 * back only in onStop. Anonymous listeners reach private instance methods through static
 * forwarding helpers. DrawableLoader supplies the avatar images for the generated group members.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GConfig;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.debug.GBrirotoHolder;
import com.briroto.android.briroto.dialogs.DialogManualLogin;
import com.briroto.android.briroto.dialogs.DialogRate;
import com.briroto.android.briroto.dialogs.DialogTellAFriend;
import com.briroto.android.briroto.dialogs.DialogViewBriroto;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.DemoMode;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.android.lib.GDrawableLoader;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GTrackPrivate;
import com.briroto.android.lib.GUserManagerPrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.lib.SineLocationProvider;
import com.briroto.android.lib.UrlParser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class FragmentDebug extends GFragment
{
    /**
     * Takes no arguments; all state is read from G.get() each time the view starts.
     */
    public static FragmentDebug newInstance()
    {
        return new FragmentDebug();
    }

    @Override
    public String getTitle()
    {
        return getContext().getString(R.string.developer_title);
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.debug, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only menuitem_view_briroto is handled here, by pushing DialogViewBriroto; every other item
     * id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menuitem_view_briroto)
        {
            G.get().getWindowManager().pushDialog(DialogViewBriroto.newInstance());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contents = inflater.inflate(R.layout.fragment_debug, container, false);

        return contents;
    }

    /**
     * The window width in pixels changes on rotation, so the side padding is computed again here
     * as well as in onViewCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        setPadding();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setPadding();
    }

    /**
     * Centres the settings column: each side gets half of the width beyond 400dp, but never less
     * than 20dp. At density 2 and 1080px wide, minWidth is 800 and (1080 - 800) / 2 = 140 beats
     * 40, so each side gets 140px. At 720px the result is -40, so 40 wins. It needs getView(), so
     * it can run only after the view exists.
     */
    public void setPadding()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = metrics.density;

        final int SMALL_HORIZONTAL_PADDING_DP = 20;
        int smallHorizontalPadding = (int)(SMALL_HORIZONTAL_PADDING_DP * scale);

        final int MIN_WIDTH_DP = 400;
        int minWidth = (int)(MIN_WIDTH_DP * scale);

        int windowWidth = metrics.widthPixels;

        int window_padding = Math.max(smallHorizontalPadding, (windowWidth - minWidth) / 2);

        View view = getView().findViewById(R.id.layout_settings);
        view.setPadding(window_padding, view.getPaddingTop(), window_padding, view.getPaddingBottom());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Hide debug-only settings unless debug mode is on
        int visibility = G.get().isDebugMode() ? View.VISIBLE : View.GONE;
        // Visibility is set only here, so turning debug mode on or off while this screen is open
        // does not show or hide these rows until onStart runs again.
        getView().findViewById(R.id.divider_debug_mode).setVisibility(visibility);
        getView().findViewById(R.id.layout_debug_mode).setVisibility(visibility);
        getView().findViewById(R.id.divider_auto_activity).setVisibility(visibility);
        getView().findViewById(R.id.layout_auto_activity).setVisibility(visibility);
        getView().findViewById(R.id.divider_theme).setVisibility(visibility);
        getView().findViewById(R.id.layout_theme).setVisibility(visibility);
        getView().findViewById(R.id.button_reset_appirater).setVisibility(visibility);
        getView().findViewById(R.id.button_dump_history).setVisibility(visibility);
        getView().findViewById(R.id.button_set_sine).setVisibility(visibility);

        ((CompoundButton)getView().findViewById(R.id.toggle_developer_mode)).setChecked(G.get().isDevMode());
        ((CompoundButton)getView().findViewById(R.id.toggle_debug_mode)).setChecked(G.get().isDebugMode());
        // The spinner position is the stored level minus one; see setLogLevel for the clamping.
        setLogLevel(R.id.spinner_debug_level, "g.dbgLog");
        ((CompoundButton)getView().findViewById(R.id.toggle_auto_activity)).setChecked(G.get().getBriroto().getDirectionsManager().isActivityRecognitionEnabled());
        ((CompoundButton)getView().findViewById(R.id.toggle_advertisements)).setChecked(G.get().areAdsEnabled());
        ((EditText)getView().findViewById(R.id.edit_theme)).setText(Helpers.safeStr(G.get().getStringPref("DebugTheme", null)));
        // The spinner positions 0, 1 and 2 match the ordinals used by getXoaProfileOrdinal and
        // setXoaProfile.
        final Spinner spinnerXoa = ((Spinner)getView().findViewById(R.id.spinner_xoa_profile));
        spinnerXoa.setSelection(getXoaProfileOrdinal());

        final TextView versionText = (TextView)getView().findViewById(R.id.sdk_version);
        final String version = G.get().getBriroto().getApiVersion();
        versionText.setText(version);

        // The endpoint and key are read with the same defaults used in the listener and in onStop,
        // so all three agree on which server counts as production.
        final String endpoint = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
        final String endpointKey = G.get().getStringPref("GlympseApiV2Key", G.API_KEY_PRODUCTION);
        final Spinner spinnerServer = (Spinner)getView().findViewById(R.id.briroto_server);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(getString(R.string.debug_server_production));
        adapter.add(getString(R.string.debug_server_sandbox));
        adapter.add(getString(R.string.debug_custom_endpoint));
        spinnerServer.setAdapter(adapter);

        // A preset is chosen only when both the endpoint and its key match. A sandbox endpoint
        // stored with the production key falls to the custom entry.
        if (endpoint.equals("api.service.example") && endpointKey.equals(G.API_KEY_PRODUCTION))
        {
            spinnerServer.setSelection(0);
        }
        else if (endpoint.equals("api.sandbox.service.example") && endpointKey.equals(G.API_KEY_SANDBOX))
        {
            spinnerServer.setSelection(1);
        }
        else
        {
            // For the custom entry, the fields are shown and filled with the stored values, so
            // onStop finds them unchanged unless the user edits them.
            spinnerServer.setSelection(2);
            setCustomEndpointVisible(true);
            final EditText endpointField = (EditText)getView().findViewById(R.id.custom_endpoint);
            final EditText keyField = (EditText)getView().findViewById(R.id.custom_endpoint_key);
            endpointField.setText(endpoint);
            keyField.setText(endpointKey);
        }

        ((CompoundButton)getView().findViewById(R.id.toggle_developer_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                G.get().setDevMode(isChecked);
            }
        });

        ((CompoundButton)getView().findViewById(R.id.toggle_debug_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                G.get().setDebugMode(isChecked);
            }
        });

        ((CompoundButton)getView().findViewById(R.id.toggle_auto_activity)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                G.get().getBriroto().getDirectionsManager().enableActivityRecognition(isChecked);
            }
        });

        ((CompoundButton)getView().findViewById(R.id.toggle_advertisements)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                G.get().setAdsEnabled(isChecked);
            }
        });

        ((Spinner)getView().findViewById(R.id.spinner_debug_level)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                onDebugLevelSelected(FragmentDebug.this, R.id.spinner_debug_level);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spinnerXoa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                applyXoaProfile(FragmentDebug.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Works out the current server from the prefs in the same way as above, so setServer runs
        // only for a real change. Choosing the custom entry only reveals the fields; that endpoint
        // is stored in onStop.
        spinnerServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int currentSelection = 0;
                final String endpoint = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
                final String endpointKey = G.get().getStringPref("GlympseApiV2Key", G.API_KEY_PRODUCTION);

                if (endpoint.equals("api.service.example") && endpointKey.equals(G.API_KEY_PRODUCTION))
                {
                    currentSelection = 0;
                }
                else if (endpoint.equals("api.sandbox.service.example") && endpointKey.equals(G.API_KEY_SANDBOX))
                {
                    currentSelection = 1;
                }
                else
                {
                    currentSelection = 2;
                }

                // Leaving the custom entry hides the fields and also clears them, so onStop then
                // sees the preset position and ignores the old text.
                applyCustomEndpointVisible(FragmentDebug.this, (2 == position));
                
                if (position != currentSelection)
                {
                    // Preset position 0 maps to setServer(1) and position 1 to setServer(2).
                    // Position 2 makes no call here.
                    if (position == 0)
                    {
                        G.get().setServer(1);
                    }
                    else if (1 == position)
                    {
                        G.get().setServer(2);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Resets the rate and tell-a-friend prompts and clears help flag 1.
        getView().findViewById(R.id.button_reset_appirater).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogRate.reset();
                DialogTellAFriend.reset();
                G.get().setHelpFlag(1, false);
            }
        });

        getView().findViewById(R.id.button_om_explorer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The debug helpers' scale is set up from this context before the explorer
                // activity starts.
                com.briroto.android.debug.Helpers.initScale(getContext());

                Intent intent = new Intent(getContext(), ActivityOMExplorer.class);
                // Intent extras carry strings, so the explorer gets the holder class name instead
                // of an object. BrirotoHolder is public, static and has a default constructor.
                intent.putExtra("BRIROTO_API_HOLDER", BrirotoHolder.class.getName());
                startActivity(intent);
            }
        });

        getView().findViewById(R.id.button_copy_id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Reads field "un" of the account stored for the current base URL. Any
                    // Throwable along this chain, or from the clipboard, is swallowed, and then no
                    // toast appears.
                    String userId = G.get().getBriroto().getConfigPrivate().getAccount(G.get().getBriroto().getBaseUrl()).getString("un");
                    ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(userId);
                    Toast.makeText(getContext(), getString(R.string.debug_sdk_user_id_copied, userId), Toast.LENGTH_SHORT).show();
                }
                catch (Throwable ignored)
                {
                }
            }
        });

        getView().findViewById(R.id.button_manual_login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                G.get().getWindowManager().pushDialog(DialogManualLogin.newInstance());
            }
        });

        getView().findViewById(R.id.button_wipe_accounts).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The accounts are wiped between stop and start, and the wipe is skipped if the
                // config is null.
                G.get().stop();
                GConfigPrivate config = (GConfigPrivate)G.get().getBriroto().getConfig();
                if (null != config)
                {
                    config.wipeAccounts();
                }
                G.get().start();
            }
        });

        getView().findViewById(R.id.button_data_rates).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentDataRateView.newInstance());
            }
        });

        getView().findViewById(R.id.button_tag_population_test).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runTagPopTest(FragmentDebug.this);
            }
        });

        getView().findViewById(R.id.button_dump_history).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugHelpers.DumpHistory();
            }
        });

        // Works as a toggle. If any favourite's name starts with "test favorite", all such
        // favourites are removed and none are created. Otherwise 50 are added, named "test
        // favorite 0" to "test favorite 49".
        getView().findViewById(R.id.button_create_many_favorites).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();

                // Remove previously created test favorites, if any.
                boolean removed = false;
                Iterator<GTicket> tickets = manager.getFavorites().iterator();
                while (tickets.hasNext())
                {
                    GTicket ticket = tickets.next();
                    if (H.getTicketName(ticket).startsWith("test favorite"))
                    {
                        removed = true;
                        manager.removeFavorite(ticket);
                    }
                }

                if (!removed)
                {
                    for (int idx=0; idx<50; ++idx)
                    {
                        // Each ticket gets a duration of 300000 and message "Test #n", plus a
                        // group invite whose address "!test_tag_n" is unique to its index.
                        GTicket ticket = BrirotoFactory.createTicket(300000L, "Test #" + String.valueOf(idx), null);
                        ticket.setName("test favorite " + String.valueOf(idx));
                        ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "A Test tag", "!test_tag_" + String.valueOf(idx)));

                        manager.addFavorite(ticket);
                    }
                }
            }
        });

        // Works as the same toggle for groups. Existing "test group" cards are left by deleting
        // the user's own member. Otherwise 50 private-group cards are created. A card with a null
        // name is skipped.
        getView().findViewById(R.id.button_create_many_groups).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GCardManager manager = G.get().getBriroto().getCardManager();

                // Leave previously created test groups, if any.
                boolean removed = false;
                Iterator<GCard> cards = manager.getCards().iterator();
                while (cards.hasNext())
                {
                    GCard card = cards.next();
                    if ((card.getName() != null) && card.getName().startsWith("test group"))
                    {
                        removed = true;
                        card.deleteMember(card.getSelfMember());
                    }
                }

                if (!removed)
                {
                    for (int idx=0; idx<50; ++idx)
                    {
                        manager.createCard(BrirotoFactory.createCard(BrirotoConstants.CARD_ID_PRIVATE_GROUP(), "test group " + String.valueOf(idx)));
                    }
                }
            }
        });

        getView().findViewById(R.id.button_set_sine).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GBriroto briroto = G.get().getBriroto();
                // Swaps the live location provider for SineLocationProvider, which runs on the SDK
                // handler.
                briroto.getLocationManager().setLocationProvider(new SineLocationProvider(briroto.getHandler()));
            }
        });

        getView().findViewById(R.id.button_send_off_route).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GBriroto briroto = G.get().getBriroto();
                // Appends an "off_route" value under the "sharing" key to each history ticket in
                // order, and stops at the first inactive one. Only the active tickets before it
                // receive the event.
                for (GTicket ticket : briroto.getHistoryManager().getTickets())
                {
                    if (!ticket.isActive())
                    {
                        break;
                    }

                    ticket.appendData(0, "sharing", CoreFactory.createPrimitive("off_route"));
                }
            }
        });
    }

    /**
     * The custom endpoint and the theme are stored here, not when they are typed, so edits made
     * anywhere on the screen are kept once it stops.
     */
    @Override
    public void onStop()
    {
        // Get info about the endpoint that was selected
        if (((Spinner)getView().findViewById(R.id.briroto_server)).getSelectedItemPosition() == 2)
        {
            String endpoint = ((EditText)getView().findViewById(R.id.custom_endpoint)).getText().toString();
            String key = ((EditText)getView().findViewById(R.id.custom_endpoint_key)).getText().toString();

            // The cleaned URL is used only to check that the address is valid. The typed endpoint
            // text is what gets compared and passed to setServer. If cleanup returns null, only a
            // warning is logged and nothing is stored.
            String cleanUrl = UrlParser.cleanupBaseUrl(endpoint);
            if (null != cleanUrl)
            {
                String currentEndpoint = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
                String currentKey = G.get().getStringPref("GlympseApiV2Key", G.API_KEY_PRODUCTION);

                // setServer(4, ...) runs only when the endpoint or the key differs from the stored
                // prefs, so stopping without edits does not switch servers again.
                if (!Helpers.safeEquals(currentEndpoint, endpoint) || !Helpers.safeEquals(currentKey, key))
                {
                    G.get().setServer(4, endpoint, key);
                }
            }
            else
            {
                Debug.log(Debug.WARNING, "FragmentDebug.onStop() - Invalid endpoint address");
            }
        }

        // Theme update...
        String theme = ((EditText)getView().findViewById(R.id.edit_theme)).getText().toString().trim();
        String current = G.get().getStringPref("DebugTheme", null);
        if (!Helpers.safeEquals(theme, current))
        {
            if (Helpers.isEmpty(theme))
            {
                G.get().removePref("DebugTheme");
            }
            else
            {
                G.get().putPref("DebugTheme", theme);
            }

            // Prefs are committed only when the theme changed.
            G.get().commitPrefs();
        }

        super.onStop();
    }

    /**
     * Loads a config log level into a spinner after clamping it to 1..7. For example, a stored 0
     * selects position 0 and a stored 9 selects position 6.
     */
    private void setLogLevel(int spinnerId, String level)
    {
        GBriroto briroto = G.get().getBriroto();
        GConfigPrivate config = (GConfigPrivate)briroto.getConfig();
        GPrimitive contents = config.getContents();
        long current = contents.getLong(level);
        current = Math.max(current, 1L);
        current = Math.min(current, 7L);

        Spinner spinnerDebug = (Spinner)getView().findViewById(spinnerId);
        spinnerDebug.setSelection((int)current - 1);
    }

    /**
     * Despite its name, this writes the spinner's value to the config: position + 1, clamped to
     * 1..7. The config is saved, the Debug levels are reloaded and the event logger is started
     * only when the value changed, so a repeated selection costs nothing.
     */
    private void getLogLevel(int spinnerId, String level)
    {
        GBriroto briroto = G.get().getBriroto();
        GConfigPrivate config = (GConfigPrivate)briroto.getConfig();
        GPrimitive contents = config.getContents();
        long current = contents.getLong(level);

        Spinner spinnerDebug = (Spinner)getView().findViewById(spinnerId);
        long selected = spinnerDebug.getSelectedItemPosition() + 1;
        selected = Math.max(selected, 1L);
        selected = Math.min(selected, 7L);

        if (current != selected)
        {
            contents.put(level, selected);
            config.save();
            Debug.updateLevels(config);

            DebugHelpers.startEventLoggerIfNeeded();
        }
    }

    /**
     * Maps the id of the first stored XOA profile to a spinner ordinal: "auto_prox" gives 1,
     * "hybrid_prox" gives 2, and "platform_prox" or any other id gives 0.
     */
    private int getXoaProfileOrdinal()
    {
        GPrimitive profiles = G.get().getBriroto().getConfig().getXoaProfile();
        GPrimitive profile = (GPrimitive)profiles.getArray().at(0);
        String id = profile.get("id").getString();

        switch (id)
        {
            case "auto_prox":
                return 1;
            case "hybrid_prox":
                return 2;
            case "platform_prox":
            default:
                return 0;
        }
    }

    /**
     * Adds a uniform random offset in [-0.001, 0.001) to a coordinate, so 47.6 becomes a value
     * between 47.599 and 47.601.
     */
    private static double locJitter(double coord)
    {
        return coord + ThreadLocalRandom.current().nextDouble(-0.001, 0.001);
    }

    /**
     * Does nothing when the view is gone. Hiding also empties both fields, so hidden custom values
     * cannot be saved later.
     */
    private void setCustomEndpointVisible(boolean show)
    {
        View view = getView();
        if (null != view)
        {
            if (show)
            {
                view.findViewById(R.id.debug_custom_endpoint_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.debug_custom_endpoint_key_layout).setVisibility(View.VISIBLE);
            }
            else
            {
                EditText endpointField = (EditText)view.findViewById(R.id.custom_endpoint);
                EditText keyField = (EditText)view.findViewById(R.id.custom_endpoint_key);
                endpointField.setText("");
                keyField.setText("");
                view.findViewById(R.id.debug_custom_endpoint_layout).setVisibility(View.GONE);
                view.findViewById(R.id.debug_custom_endpoint_key_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The static forwarders let the anonymous listeners reach private instance methods through the
     * fragment passed in.
     */
    public static void onDebugLevelSelected(FragmentDebug fragment, int spinner)
    {
        fragment.getLogLevel(spinner, "g.dbgLog");
    }

    public static void applyCustomEndpointVisible(FragmentDebug fragment, boolean yes)
    {
        fragment.setCustomEndpointVisible(yes);
    }

    public static void applyXoaProfile(FragmentDebug fragment, int ordinal)
    {
        fragment.setXoaProfile(ordinal);
    }

    public static void runTagPopTest(FragmentDebug fragment)
    {
        fragment.startTagPopTest();
    }

    /**
     * Replaces the XOA profile list with one profile for the given ordinal, the single element
     * that getXoaProfileOrdinal reads back. An ordinal outside 0..2 leaves the profile unchanged,
     * but the config is still saved.
     */
    private void setXoaProfile(int ordinal)
    {
        GConfig config = G.get().getBriroto().getConfig();
        GPrimitive allProfiles = CoreFactory.createPrimitive(1);
        GPrimitive prox = CoreFactory.createPrimitive(2);
        switch (ordinal)
        {
            case 0:
                // Explicitly select Platform
                prox.put(Helpers.staticString("id"), Helpers.staticString("platform_prox"));
                prox.put(Helpers.staticString("filter_radius"), 1000d);
                prox.put(Helpers.staticString("arrival_radius"), 60d);
                allProfiles.put(prox);
                config.setXoaProfile(allProfiles);
               break;
            case 1:
                // Select pure automatic
                prox.put(Helpers.staticString("id"), Helpers.staticString("auto_prox"));
                allProfiles.put(prox);
                config.setXoaProfile(allProfiles);
                break;
            case 2:
                // Select hybrid
                prox.put(Helpers.staticString("id"), Helpers.staticString("hybrid_prox"));
                prox.put(Helpers.staticString("timeout"), 60000d);
                prox.put(Helpers.staticString("timer_init_radius"), 1000d);
                prox.put(Helpers.staticString("timer_cancel_radius"), 1200d);
                prox.put(Helpers.staticString("timer_init_eta"), 60000d);
                prox.put(Helpers.staticString("timer_cancel_eta"), 120000d);
                allProfiles.put(prox);
                config.setXoaProfile(allProfiles);
                break;
        }
        config.save();
    }

    /**
     * Builds a local group of 30 generated members and opens it. The host activity must be a
     * Briroto, or the cast at the end throws.
     */
    private void startTagPopTest()
    {
        // The cast assumes the SDK's user manager is the private implementation, because generated
        // users are added to it directly.
        GUserManagerPrivate userMgr = (GUserManagerPrivate)G.get().getBriroto().getUserManager();

        // The group is built locally with a fixed id and 30 members, then handed to the activity
        // for display.
        GGroupPrivate group = LibFactory.createGroup();
        DrawableLoader drawables = new DrawableLoader(getContext());

        group.setId("pop-test-tag");        
        group.setName("Tag Population test");
        // The best location is computed but is not used when building the members.
        GLocation center = G.get().getBestLocation(null);
        final int MAX = 30;
        for (int idx=0; idx<MAX; ++idx)
        {
            GGroupMemberPrivate member = generateGroupMember(userMgr, center, drawables);
            group.addMember(member);
        }

        ((Briroto)getActivity()).navigate(group);
    }

    /**
     * Builds one fake user with a live ticket and a track. It registers the user with the user
     * manager and wraps the user and ticket as a group member.
     */
    private GGroupMemberPrivate generateGroupMember(GUserManagerPrivate userMgr, GLocation location, DrawableLoader drawables)
    {
        long now = Concurrent.getTime();
        GUserPrivate user = LibFactory.createUser();
        // A random UUID is both the id and the nickname, so every member is distinct and repeated
        // runs never collide.
        String realName = UUID.randomUUID().toString();
        user.setId(realName);
        user.setNicknameCore(realName);

        // Sets a random avatar drawable on the user's image and gives the image state 2.
        GDrawable avatarImg = drawables.loadRandom();
        GImagePrivate image = (GImagePrivate)user.getAvatar();
        image.setDrawable(avatarImg);
        image.setState(2);

        GTicketPrivate ticket = LibFactory.createTicket(true);
        // The ticket started 2400000 before now and expires 1440000 after now, in the time units
        // of Concurrent.getTime, so it is current when shown.
        ticket.setStartTime(now - 2400000L);
        ticket.setExpireTime(now + 1440000L, true);
        ticket.setState(16);

        int TRACK_POINTS = 2200;
        float LAT = 18.352f;
        float IN_SPREE_TIME = 120f;
        // Fills the ticket's track with 2200 points. The location that DemoMode returns becomes
        // the user's current location.
        GLocation loc = DemoMode.populateSylviaTrail(now, (GTrackPrivate)ticket.getTrack(), TRACK_POINTS, LAT, IN_SPREE_TIME);
        user.setLocation(loc);

        // Add to known group of users
        user.addTicket(ticket);
        userMgr.addUser(user);

        GGroupMemberPrivate member = LibFactory.createGroupMember(user, ticket);
        // The member's user id is set to the same UUID used for the user.
        member.setUserId(user.getId());

        return member;
    }

    /**
     * Each call returns G.get().getBriroto() at that moment, so the explorer always sees the
     * current SDK instance.
     */
    public static final class BrirotoHolder implements GBrirotoHolder
    {
        @Override
        public GBriroto getBriroto()
        {
            return G.get().getBriroto();
        }
    }

    /**
     * Loads the five demo avatars once, in the constructor, and serves them by file name or at
     * random.
     */
    public static class DrawableLoader implements GDrawableLoader
    {
        private Hashtable<String, GDrawable> _images = new Hashtable<>();
        /**
         * The keys here must match the keys put into _images below. loadRandom's multiplier of 5
         * relies on there being exactly five entries.
         */
        String[] imageKeys = {"demo_egor.png", "demo_sylvia.png", "demo_roger.png", "demo_luke.png", "demo_kelly.png"};

        public DrawableLoader(Context context)
        {
            Resources res = context.getResources();

            // populate the collection with GDrawables

            _images.put("demo_egor.png", fromResource(res, R.drawable.demo_egor));
            _images.put("demo_sylvia.png", fromResource(res, R.drawable.demo_sylvia));
            _images.put("demo_roger.png", fromResource(res, R.drawable.demo_roger));
            _images.put("demo_luke.png", fromResource(res, R.drawable.demo_luke));
            _images.put("demo_kelly.png", fromResource(res, R.drawable.demo_kelly));
        }

        private GDrawable fromResource(Resources res, int resID)
        {
            // The cast expects each demo resource to be a bitmap drawable.
            return CoreFactory.createDrawable((BitmapDrawable)res.getDrawable(resID));
        }

        /**
         * Returns null for a name that was not loaded, since Hashtable.get returns null for a
         * missing key.
         */
        @Override
        public GDrawable load(String name)
        {
            return _images.get(name);
        }

        public GDrawable loadRandom()
        {
            // Math.random() is in [0, 1), so the pick is in [0, 5) and the cast gives an index
            // from 0 to 4. For example, 0.73 * 5 = 3.65 gives 3, which is demo_luke.png.
            double pick = Math.random() * 5d;
            int ipick = (int)pick;

            String picked = imageKeys[ipick];
            return _images.get(picked);
        }
    }
}
