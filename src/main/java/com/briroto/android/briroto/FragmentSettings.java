/*
 * Settings screen fragment that shows and edits the user's profile, account link, home and work
 * places, language, dark mode, navigation app and a set of on/off preferences. onViewCreated wires
 * click, focus, key and toggle listeners, and loads home and work places into two TicketBuilder
 * objects. onResumeEx refreshes the account texts, nickname, spinners and navigation button, then
 * saves and reloads the places. onPauseEx saves an edited nickname unless a logout was confirmed,
 * drops the listeners added on resume and stores the analytics summary. The static helpers at the
 * end expose private state and the private setters to any code holding an instance.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.SettingItem;
import com.briroto.android.briroto.components.SwitchSettingView;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.dialogs.DialogAbout;
import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogNavigationAppSelection;
import com.briroto.android.briroto.dialogs.DialogRate;
import com.briroto.android.briroto.dialogs.DialogTellAFriend;
import com.briroto.android.briroto.dialogs.DialogViewBriroto;
import com.briroto.android.briroto.firebase.analytics.SettingSummaryEvent;
import com.briroto.android.briroto.firebase.analytics.VerificationEvent;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.briroto.navigation.NavigationApp;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;

import java.util.List;

/**
 * Fragment representation of settings page
 */
public class FragmentSettings extends GFragment implements GEventListener {

    /**
     * Supported languages
     */
    private List<Localization.SupportedLocale> _supportedLocales;

    /**
     * Home POI
     */
    private GPoi _homePoi;

    /**
     * Ticket builder for home POI
     */
    private TicketBuilder _homeTicketBuilder;

    /**
     * Work POI
     */
    private GPoi _workPoi;

    /**
     * Ticket builder for work POI
     */
    private TicketBuilder _workTicketBuilder;

    /**
     * Posn of selected item
     */
    private int _selectedPos;

    /**
     * Current position of the language spinner
     */
    private int _spinnerPos;

    /**
     * True once logout has been confirmed; the nickname is then not saved on pause
     */
    private boolean _isLoggingOut;

    /**
     * Confirm log out
     */
    private void confirmLogout() {
        // Whether the user is verified picks the wording of the title, message and confirm button:
        // sign-out texts when verified, clear-all-settings texts when not. The action taken on
        // confirm is the same either way.
        boolean verified = G.get().isUserVerified();

        String title = G.getStr(verified ? R.string.sign_out : R.string.clear_all_settings);
        String msg = G.getStr(verified ? R.string.log_out_confirmation_msg : R.string.clear_all_settings_confirmation_msg);
        String yes = G.getStr(verified ? R.string.sign_out : R.string.clear_settings);
        String no = G.getStr(R.string.common_cancel);

        // The dialog reports the button pressed as an int; only 1 confirms, and any other value
        // closes the dialog without a change.
        DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener()
        {
            @Override
            public boolean onAction(DialogMsgBox dialog, int value)
            {
                if (1 == value)
                {
                    // Set before clearing settings so that onPauseEx skips setNicknameIfChanged
                    // and does not write the old nickname back after the reset.
                    FragmentSettings.this._isLoggingOut = true;

                    SettingSummaryEvent.instance().setLogoutClicked(true);
                    G.get().clearSettingsAndRelogin();
                }
                return true;
            }
        };
        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title, msg, yes, no, false, listener));
    }

    /**
     * Update home-work display
     */
    private void displayMyPlaces()
    {
        // Both builders must exist, so initializeMyPlaces has to run before this. A null
        // destination means no place is stored, and the row then shows the add prompt and an Add
        // button.
        PlaceBuilder h = _homeTicketBuilder._destination;
        PlaceBuilder w = _workTicketBuilder._destination;


        if (null != h)
        {
            // Text falls back from address to name to coordinates. Coordinates are shown only when
            // both are nonzero; for example latitude 0 and longitude 12.5 match no branch, and the
            // text view keeps whatever it showed before.
            if (!Helpers.isEmpty(h._address))
            {
                ((TextView) getView().findViewById(R.id.text_home_address)).setText(h._address);
            }
            else if (!Helpers.isEmpty(h.getName()))
            {
                ((TextView) getView().findViewById(R.id.text_home_address)).setText(h.getName());
            }
            else if ((0 != h._latitude) && (0 != h._longitude))
            {
                ((TextView) getView().findViewById(R.id.text_home_address)).setText(G.getStr(R.string.location_1f_2f,
                        h._latitude, h._longitude));
            }

            ((Button) getView().findViewById(R.id.button_home)).setText(R.string.history_button_modify);
        }
        else
        {
            ((TextView) getView().findViewById(R.id.text_home_address)).setText(R.string.add_an_address);
            ((Button) getView().findViewById(R.id.button_home)).setText(R.string.add);
        }

        // Same fallback as the home row, applied to the work place and its own text view and
        // button.
        if (null != w)
        {
            if (!Helpers.isEmpty(w._address))
            {
                ((TextView) getView().findViewById(R.id.text_work_address)).setText(w._address);
            }
            else if (!Helpers.isEmpty(w.getName()))
            {
                ((TextView) getView().findViewById(R.id.text_work_address)).setText(w.getName());
            }
            else if ((0 != w._latitude) && (0 != w._longitude))
            {
                ((TextView) getView().findViewById(R.id.text_work_address)).setText(G.getStr(R.string.location_1f_2f,
                        w._latitude, w._longitude));
            }

            ((Button) getView().findViewById(R.id.button_work)).setText(R.string.history_button_modify);
        }
        else
        {
            ((TextView) getView().findViewById(R.id.text_work_address)).setText(R.string.add_an_address);
            ((Button) getView().findViewById(R.id.button_work)).setText(R.string.add);
        }
    }

    /**
     * Load home and work places from the POI manager
     */
    private void initializeMyPlaces()
    {
        // Fresh builders are made on each call, so any destination from an earlier run is dropped.
        // _homePoi and _workPoi are only assigned here, never cleared, so they keep older values
        // when no valid match is found.
        _homeTicketBuilder = new TicketBuilder();
        _workTicketBuilder = new TicketBuilder();

        // POIs are matched by their label, "home" or "work"; when several share a label, each
        // later match overwrites the destination from an earlier one.
        for (GPoi poi : Helpers.emptyIfNull(G.get().getBriroto().getPoiManager().getPois()))
        {
            if(Helpers.safeEquals("home", poi.getLabel()))
            {
                _homeTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                // A place whose latitude or longitude is NaN is treated as having no location: the
                // destination is cleared and the POI is not remembered.
                if (Double.isNaN(_homeTicketBuilder._destination._latitude) || Double.isNaN(_homeTicketBuilder._destination._longitude))
                {
                    _homeTicketBuilder._destination = null;
                }
                else
                {
                    // Remembering the POI lets onResumeEx pass it to PoiHelpers.savePlace together
                    // with the edited destination.
                    _homePoi = poi;
                }
            }
            else if(Helpers.safeEquals("work", poi.getLabel()))
            {
                _workTicketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                if (Double.isNaN(_workTicketBuilder._destination._latitude) || Double.isNaN(_workTicketBuilder._destination._longitude))
                {
                    _workTicketBuilder._destination = null;
                }
                else
                {
                    _workPoi = poi;
                }
            }
        }
    }

    /**
     * Writes the sharing flag to the config and saves it at once; when there is no config, nothing
     * is changed.
     */
    private static void setLocationSharing(boolean isChecked) {
        GConfig config = G.get().getBriroto().getConfig();
        if (null != config)
        {
            config.allowLocationSharing(isChecked);
            config.save();
        }
    }

    /**
     * Like setLocationSharing, and it also marks the speed toggle in the settings summary event,
     * but only when a config exists.
     */
    private static void setSpeedSharing(boolean isChecked) {
        GConfig config = G.get().getBriroto().getConfig();
        if (null != config)
        {
            config.allowSpeedSharing(isChecked);
            config.save();
            SettingSummaryEvent.instance().setBroadcastSpeedToggled(true);
        }
    }

    /**
     * A checked switch maps to 2 and an unchecked one to 1. Prefs are committed and the toggle
     * recorded only when setUnits returns true.
     */
    private static void setUnitsPref(boolean isChecked) {
        if (G.get().setUnits(isChecked ? 2 : 1))
        {
            G.get().commitPrefs();
            SettingSummaryEvent.instance().setUnitsToggled(true);
        }
    }

    /**
     * Checked maps to 2 and unchecked to 1; the toggle in onViewCreated reads its initial state
     * back by comparing the config value with 2.
     */
    private static void setExpireOnArrivalConfig(boolean isChecked) {
        GConfig config = G.get().getBriroto().getConfig();
        if (null != config)
        {
            config.setExpireOnArrival( isChecked ? 2 : 1 );
            config.save();
            SettingSummaryEvent.instance().setXoaToggled(true);
        }
    }

    /**
     * Checked maps to 1 and unchecked to 0, matching the comparison with 1 used to set the
     * toggle's initial state.
     */
    private static void setDeleteAfterCompleteConfig(boolean isChecked) {
        GConfig config = G.get().getBriroto().getConfig();
        if (null != config)
        {
            config.setDeleteAfterComplete(isChecked ? 1 : 0);
            config.save();
            SettingSummaryEvent.instance().setDeleteAfterArrivalToggled(true);
        }
    }

    /**
     * Passes the switch state straight to the app object; unlike the config setters, this and the
     * next few write no summary event.
     */
    private static void setSoundEnabledPref(boolean isChecked) {
        G.get().setSoundEnabled(isChecked);
    }

    private static void setWakeLockPref(boolean checked) {
        G.get().setWakeLockEnabled(checked);
    }

    private static void setGTimerPref(boolean checked) {
        G.get().setGTimerEnabled(checked);
    }

    /**
     * Checked maps to 2 and unchecked to 1; the battery toggle shows checked only when the mode
     * reads back as 2.
     */
    private static void setBatteryModePref(boolean isChecked) {
        G.get().getBatteryMode().setMode(isChecked ? 2 : 1);
    }

    private static void setQuickSharePref(boolean checked) {
        G.get().setQuickShareEnabled(checked);
    }

    // region GEventListener interface
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Only events of type 3 whose code has its lowest bit set refresh the name field; for
        // example code 5 (binary 101) refreshes it and code 4 (binary 100) does not.
        if (3 == type)
        {
            if (0 != (code & 1))
            {
                setNickname();
            }
        }
    }
    // endregion

    // region GFragment overrides
    @Override
    public String getTitle() {
        return getContext().getString(R.string.settings_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates this screen's own items before the base class adds its own.
        inflater.inflate(R.menu.settings,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The developer item is consumed even outside dev or debug mode, so the base class never
        // sees it; it just opens nothing.
        if (item.getItemId() == R.id.menuitem_developer_options)
        {
            if(G.get().isDevOrDebugMode()) {
                FragmentDebug fragment = FragmentDebug.newInstance();
                pushFragment(fragment);
            }

            return true;
        }
        else if(item.getItemId() == R.id.menuitem_view_briroto)
        {
            G.get().getWindowManager().pushDialog(DialogViewBriroto.newInstance());
            return true;
        }
        else if (item.getItemId() == R.id.menuitem_about)
        {
            G.get().getWindowManager().pushDialog(DialogAbout.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPauseEx()
    {
        // Skipped after a confirmed logout so the name typed before the reset is not saved again.
        if (!_isLoggingOut)
        {
            setNicknameIfChanged();
        }

        // Removes the listener that onResumeEx adds to the current user; if there is no user now,
        // no removal is needed.
        GEventSink sink = G.get().getSelf();
        if (null != sink)
        {
            sink.removeListener(this);
        }
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
        // Stores the settings summary built up by the toggles and buttons while the screen was
        // shown.
        SettingSummaryEvent.instance().saveEvent();
        super.onPauseEx();
    }

    /**
     * Keeps the developer item in step with the current mode each time the menu is prepared: it is
     * added when missing in dev or debug mode and removed when present outside it, so it is never
     * added twice.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Determine if developer option menu is currently created
        MenuItem debugItem = menu.findItem(R.id.menuitem_developer_options);

        // In dev or debug mode, show developer menu
        if (G.get().isDevOrDebugMode())
        {
            // Create developer option menu if not found
            if(debugItem == null) {
                // Order 50 and SHOW_AS_ACTION_NEVER place the item in the overflow menu rather
                // than on the toolbar.
                debugItem = menu.add(Menu.NONE, R.id.menuitem_developer_options, 50, R.string.menu_developer_options);
                debugItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        else
        {
            // Remove developer option menu only if found
            if(debugItem != null) {
                menu.removeItem(R.id.menuitem_developer_options);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResumeEx()
    {
        // The base class runs first, and the steps below then rebuild all dynamic content from
        // current state.
        super.onResumeEx();

        // Reloads the stored nickname into the field, replacing any unsaved text left in it.
        setNickname();
        setLoginButtonText();
        setLogoutText();
        updateVisibleControls();

        // Change self's avatar image
        GUser self = G.get().getSelf();
        // Registers for user events so eventsOccurred can refresh the name; onPauseEx removes this
        // registration again.
        if (null != self)
        {
            self.addListener(this);
            ((ImageViewEx)getView().findViewById(R.id.photo)).attachUser(self);
        }
        G.get().getBriroto().getLinkedAccountsManager().addListener(this);

        // Populate list of languages
        populateLangaugeSpinner();

        // Populate list of dark modes
        populateDarkModeSpinner();

        // Populate the navigation app button
        populateNavigationButton();

        // The builders are the same objects handed to FragmentDestination, so any destination set
        // through them is saved here under the "home" or "work" label together with the POI found
        // earlier.
        PoiHelpers.savePlace(_homeTicketBuilder._destination, _homePoi, "home");
        PoiHelpers.savePlace(_workTicketBuilder._destination, _workPoi, "work");

        // A remembered POI whose destination is now null is forgotten. Only one of the two checks
        // can run, and when either matches, the places are not reloaded from the POI manager on
        // this pass.
        if( (null != _homePoi) && (null == _homeTicketBuilder._destination) )
        {
            _homePoi = null;
        }
        else if( (null != _workPoi) && (null == _workTicketBuilder._destination) )
        {
            _workPoi = null;
        }
        else
        {
            // Otherwise both builders are rebuilt from the POI manager so the display matches what
            // was stored.
            initializeMyPlaces();
        }

        // Update controls to show this information
        displayMyPlaces();

        // Premium members get the viewer notification section; nothing in this class hides it
        // again once shown.
        if ( H.isPremiumMember() )
        {
            getView().findViewById(R.id.viewer_notification_header).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.viewer_notification_section).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Once we've gotten this far, set this to false
        _isLoggingOut = false;

        getView().findViewById(R.id.photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without consent, the avatar picker opens only after consent is granted; on
                // denial the tap does nothing.
                if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                    G.get().showConsentDialog(new FragmentConsent.ConsentListener() {
                        @Override
                        public void onConsentDenied() {
                            // No op
                        }

                        @Override
                        public void onConsentGranted() {
                            G.get().getWindowManager().pushDialog(DialogAvatarPicker.newInstance());
                        }
                    });
                    return;
                }
                G.get().getWindowManager().pushDialog(DialogAvatarPicker.newInstance());
            }
        });

        EditText editText = (EditText) getView().findViewById(R.id.edit_name);
        // Losing focus is one of the points where an edited name is saved.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    setNicknameIfChanged();
                }
            }
        });

        // Gravity can only be set on LinearLayout params, so other parent layouts leave the field
        // as it is.
        if (AutoState.getInstance().isAutoMode()) {
            // In auto mode, align the name field to the top
            ViewGroup.LayoutParams _lp = editText.getLayoutParams();
            if (_lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) _lp).gravity = Gravity.TOP;
                editText.setLayoutParams(_lp);
            }
        }

        // The low byte of actionId holds the IME action; any nonzero action, such as Done, saves
        // the name. Returning false keeps the default editor handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // On any editor action
                if ((actionId & 0xff) != 0)
                {
                    setNicknameIfChanged();
                }
                return false;
            }
        });
        // Enter on key down also saves. Returning false lets the event continue, so saves here and
        // in the editor listener may overlap, which is harmless because only a changed name is
        // written.
        editText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On Enter key down
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (KeyEvent.KEYCODE_ENTER == keyCode))
                {
                    setNicknameIfChanged();
                }
                return false;
            }
        });

        getView().findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unverified users go to the account decision screen. Verified users go to a
                // screen chosen by their linked accounts: email takes precedence over phone, and
                // with neither linked the tap does nothing.
                if (!G.get().isUserVerified()) {
                    FragmentSettings.this.pushFragment(FragmentAccountDecision.newInstance());
                    VerificationEvent.instance().setAction(VerificationEvent.ACTION_SETTINGS);
                } else {
                    GLinkedAccount phone = G.get().getBriroto().getLinkedAccountsManager().getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
                    GLinkedAccount email = G.get().getBriroto().getLinkedAccountsManager().getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());

                    // A hashed email opens the hashed-account screen with that account; otherwise
                    // a verified-email screen is built from the email's display name.
                    if (email != null) {
                        if (email.isHashed()) {
                            FragmentFixHashedAccount fragment = FragmentFixHashedAccount.newInstance();
                            fragment.setAccount(email);
                            FragmentSettings.this.pushFragment(fragment);
                        } else {
                            GFragment _fragment = FragmentVerificationVerified.newInstance(BrirotoFactory.createEmailAccountProfile(email.getDisplayName()),
                                    false, null);
                            FragmentSettings.this.pushFragment(_fragment);
                        }
                    } else if (phone != null) {
                        // A verified user with only a phone account is sent to the same decision
                        // screen as an unverified one.
                        FragmentSettings.this.pushFragment(FragmentAccountDecision.newInstance());
                    }
                }
            }
        });

        getView().findViewById(R.id.button_subscriptions).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GFragment fragment = FragmentSubscriptionsCompose.newInstance();
                pushFragment(fragment);
            }
        });

        getView().findViewById(R.id.button_home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The shared home builder is passed by reference, so changes made through it reach
                // onResumeEx when this screen is resumed.
                GFragment fragment = FragmentDestination.newInstance(_homeTicketBuilder, getString(R.string.home), false);
                pushFragment(fragment);
            }
        });

        getView().findViewById(R.id.button_work).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GFragment fragment = FragmentDestination.newInstance(_workTicketBuilder, getString(R.string.work), false);
                pushFragment(fragment);
            }
        });

        getView().findViewById(R.id.button_custom_poi).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GFragment fragment = FragmentPlaces.newInstance();
                pushFragment(fragment);
            }
        });

        getView().findViewById(R.id.button_navigation_app).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback refreshes the button text once a navigation app has been chosen in
                // the dialog.
                G.get().getWindowManager().pushDialog(DialogNavigationAppSelection.newInstance(() -> populateNavigationButton()));
            }
        });

        // Same premium check as in onViewCreated's counterpart on resume, so the section shows
        // from the first layout.
        if (H.isPremiumMember())
        {
            getView().findViewById(R.id.viewer_notification_header).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.viewer_notification_section).setVisibility(View.VISIBLE);
        }

        // Each switch is built with its current stored value and bound to a static setter, so a
        // toggle writes through at once rather than on leaving the screen.
        SwitchSettingView shareMyLocation = (SwitchSettingView) getView().findViewById(R.id.toggle_share_my_location);
        shareMyLocation.setSettingItem(new SettingItem(R.string.settings_share_my_location, R.string.settings_share_my_location_help,
                G.get().getBriroto().getConfig().isSharingLocation(), false));
        shareMyLocation.setOnToggleChangeListener(isChecked -> setLocationSharing(isChecked));

        SwitchSettingView broadcastSpeed = (SwitchSettingView) getView().findViewById(R.id.toggle_settings_broadcast_speed);
        broadcastSpeed.setSettingItem(new SettingItem(R.string.settings_broadcast_speed, R.string.settings_broadcast_speed_help,
                G.get().getBriroto().getConfig().isSharingSpeed(), false));
        broadcastSpeed.setOnToggleChangeListener(isChecked -> setSpeedSharing(isChecked));

        SwitchSettingView metricUnits = (SwitchSettingView) getView().findViewById(R.id.toggle_metric_units);
        metricUnits.setSettingItem(new SettingItem(R.string.settings_metric_units, R.string.settings_metric_units_help,
                G.get().isMetric(), false));
        // The initial state comes from isMetric, while the setter writes units 2 for checked, so
        // the checked state corresponds to units value 2.
        metricUnits.setOnToggleChangeListener(isChecked -> setUnitsPref(isChecked));

        SwitchSettingView xoa = (SwitchSettingView) getView().findViewById(R.id.toggle_expire_on_arrival);
        // Checked when the config's expire-on-arrival value equals 2, the same value
        // setExpireOnArrivalConfig writes for checked.
        xoa.setSettingItem(new SettingItem(R.string.settings_expire_on_arrival, R.string.settings_expire_on_arrival_help,
                G.get().getBriroto().getConfig().getExpireOnArrival() == 2, false));
        xoa.setOnToggleChangeListener(isChecked -> setExpireOnArrivalConfig(isChecked));

        SwitchSettingView del = (SwitchSettingView) getView().findViewById(R.id.toggle_delete_after_expire);
        del.setSettingItem(new SettingItem(R.string.settings_delete_after_expire, R.string.settings_delete_after_expire_help,
                G.get().getBriroto().getConfig().getDeleteAfterComplete() == 1, false));
        del.setOnToggleChangeListener(isChecked -> setDeleteAfterCompleteConfig(isChecked));

        SwitchSettingView soundsToggle = (SwitchSettingView) getView().findViewById(R.id.toggle_notification_sounds);
        soundsToggle.setSettingItem(new SettingItem(R.string.settings_notification_sounds, R.string.settings_notification_sounds_help,
                G.get().isSoundEnabled(), false));
        soundsToggle.setOnToggleChangeListener(isChecked -> setSoundEnabledPref(isChecked));

        SwitchSettingView wakeLockToggle = (SwitchSettingView) getView().findViewById(R.id.toggle_wake_lock);
        wakeLockToggle.setSettingItem(new SettingItem(R.string.wake_lock_on_map, R.string.wake_lock_help,
                G.get().isWakeLockEnabled(), false));
        wakeLockToggle.setOnToggleChangeListener(isChecked -> setWakeLockPref(isChecked));

        SwitchSettingView quickShareToggle = (SwitchSettingView) getView().findViewById(R.id.toggle_quick_share);
        quickShareToggle.setSettingItem(new SettingItem(R.string.setting_show_quick_share, R.string.settings_quick_share_help,
                G.get().isQuickShareEnabled(), false));
        quickShareToggle.setOnToggleChangeListener(isChecked -> setQuickSharePref(isChecked));

        SwitchSettingView gTimerToggle = (SwitchSettingView) getView().findViewById(R.id.toggle_g_timer);
        gTimerToggle.setSettingItem(new SettingItem(R.string.settings_g_timer, R.string.settings_g_timer_help,
                G.get().isGTimerEnabled(), false));
        gTimerToggle.setOnToggleChangeListener(isChecked -> setGTimerPref(isChecked));

        SwitchSettingView batteryModeToggle = (SwitchSettingView) getView().findViewById(R.id.toggle_battery_mode);
        batteryModeToggle.setSettingItem(new SettingItem(R.string.settings_battery_mode, R.string.settings_battery_mode_help,
                G.get().getBatteryMode().getMode() == 2, false));
        batteryModeToggle.setOnToggleChangeListener(isChecked -> setBatteryModePref(isChecked));

        // Creates the two builders here; onResumeEx and displayMyPlaces rely on them already
        // existing.
        initializeMyPlaces();

        getView().findViewById(R.id.button_data_privacy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentPrivacy.newInstance());
            }
        });
        getView().findViewById(R.id.button_reset_intro).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Briroto) getActivity()).resetAndShowIntro();
            }
        });

        getView().findViewById(R.id.button_show_whats_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.get().getWindowManager().pushDialog(DialogFeatureShowcase.newInstance());
            }
        });

        TextView rateButton = (TextView) getView().findViewById(R.id.button_rate);
        // Shown only when DialogRate allows rating now; updateVisibleControls also hides it when
        // external activities are not allowed.
        rateButton.setVisibility(DialogRate.canRate() ? View.VISIBLE : View.GONE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rating and tell-a-friend are called with the same constant argument.
                DialogRate.rate(Integer.MIN_VALUE + 2);
            }
        });

        getView().findViewById(R.id.button_tell_a_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTellAFriend.tellAFriend(Integer.MIN_VALUE + 2);
            }
        });

        getView().findViewById(R.id.button_help).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the help URL with whatever app handles ACTION_VIEW, then marks the help
                // click in the summary event.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(G.get().getHelpUrl())));
                SettingSummaryEvent.instance().setHelpClicked(true);
            }
        });

        getView().findViewById(R.id.button_log_out).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout always asks for confirmation first.
                confirmLogout();
            }
        });
    }
    // endregion

    /**
     * Set appropriate text of "Sign In/Sign Out" button
     */
    public void setLoginButtonText()
    {
        // Label priority is email, then phone, then a sign-in prompt. An account counts only if
        // its display name is not empty.
        TextView view = (TextView) getView().findViewById(R.id.button_sign_in);

        GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        GLinkedAccount phoneAccount = linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE());
        GLinkedAccount emailAccount = linkedAccountsManager.getAccount(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL());

        if(emailAccount != null && !Helpers.isEmpty(emailAccount.getDisplayName()))
        {
            // A hashed email shows the address, a reconfirm hint on a second line and an error
            // icon.
            if (emailAccount.isHashed())
            {
                String text = emailAccount.getDisplayName() + "\n" + "(" + getString(R.string.tap_to_reconfirm) + ")";
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0);
                H.setText(view, text);
            }
            else
            {
                H.setText(view, emailAccount.getDisplayName());
            }
        }

        else if (phoneAccount != null && !Helpers.isEmpty(phoneAccount.getDisplayName())) {
            // A phone-only account also shows the error icon, with the number formatted by
            // PhoneNumberUtils.
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_icon, 0, 0, 0);
            H.setText(view, PhoneNumberUtils.formatNumber(phoneAccount.getDisplayName()));
        }
        else
        {
            // With no usable linked account, the button invites the user to create an account or
            // sign in.
            H.setText(view, R.string.create_or_sign_in);
        }
    }

    /**
     * Set correct text of "Log out" button
     */
    public void setLogoutText()
    {
        TextView view = (TextView) getView().findViewById(R.id.button_log_out);

        // Uses the same verified check as confirmLogout, so the button label matches the dialog it
        // opens.
        if (G.get().isUserVerified())
        {
            H.setText(view, R.string.sign_out);
        }
        else
        {
            H.setText(view, R.string.clear_all_settings);
        }
    }

    /**
     * Set nick name
     */
    public void setNickname()
    {
        // Does nothing when there is no current user; a null nickname becomes an empty string
        // through safeStr.
        GUser self = G.get().getSelf();
        if (null != self)
        {
            H.setText((TextView) getView().findViewById(R.id.edit_name), Helpers.safeStr(self.getNickname()));
        }
    }

    /**
     * Update nickname of user if it's changed
     */
    public void setNicknameIfChanged()
    {
        final GUser self = G.get().getSelf();
        if (null != self)
        {
            // Trimmed before comparing, so names that differ only by surrounding spaces count as
            // unchanged.
            final String nickname = ((TextView)getView().findViewById(R.id.edit_name)).getText().toString().trim();
            // Only a changed name is written, which makes repeated triggers from focus, editor
            // action, Enter and pause harmless.
            if(!Helpers.safeEquals(nickname,self.getNickname())) {
                // Without consent, the name is saved only after consent is granted. If consent is
                // denied, nothing is saved, so the next trigger still finds the text different and
                // asks again.
                if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                    G.get().showConsentDialog(new FragmentConsent.ConsentListener() {
                        @Override
                        public void onConsentDenied() {
                            // No op
                        }

                        @Override
                        public void onConsentGranted() {
                            G.get().setNickname(nickname, 1);
                            SettingSummaryEvent.instance().setNameChanged(true);
                        }
                    });
                    return;
                }
                // Writes the new name and records the change in the settings summary.
                G.get().setNickname(nickname,1);
                SettingSummaryEvent.instance().setNameChanged(true);
            }
        }
    }

    // region GFragment overrides
    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }
    // endregion

    /**
     * Update initial visible controls state
     */
    public void updateVisibleControls()
    {
        // Photo, rate and help are the only controls tied to the external-activities option; they
        // are disabled or hidden together when it is off.
        boolean allow = AutoLibraries.getInstance().getBooleanOption(IAutoLibrary.AutoOption.ALLOW_EXTERNAL_ACTIVITIES);
        int vis = allow ? View.VISIBLE : View.GONE;

        ((ImageViewEx)getView().findViewById(R.id.photo)).setEnabled(allow);
        ((TextView)getView().findViewById(R.id.button_rate)).setVisibility(allow && DialogRate.canRate() ? View.VISIBLE : View.GONE);

        View view = getView().findViewById(R.id.button_help);
        view.setVisibility(vis);
    }

    private void populateLangaugeSpinner()
    {
        // Rebuilt on each resume; the list kept in _supportedLocales is what the selection
        // listener indexes into.
        _supportedLocales = Localization.getSupportedLocales();
        String[] languages = new String[_supportedLocales.size()];
        int i = 0;
        for (Localization.SupportedLocale supportedLocale : _supportedLocales)
        {
            String languageName = supportedLocale._languageName;

            String localizedName = getString(supportedLocale._nameResId);
            languageName = Helpers.safeStr(languageName);

            String englishName = supportedLocale._languageNameInEnglish;

            // The display name starts with the language's own name and adds other forms only when
            // they differ, ignoring case.
            StringBuilder languageDisplayName = new StringBuilder(languageName);

            // For example own name "Deutsch" and localized name "German" give "Deutsch, German"; a
            // localized name equal to the own name is skipped.
            if (!Helpers.isEmpty(localizedName) && !localizedName.equalsIgnoreCase(languageName))
            {
                languageDisplayName.append(languageDisplayName.length() > 0 ? ", " : "");
                languageDisplayName.append(localizedName);
            }

            // The English name is added only when it differs from both earlier names, so "Deutsch"
            // with localized and English both "German" stays "Deutsch, German".
            if(!Helpers.isEmpty(englishName) && !englishName.equalsIgnoreCase(languageName) && !englishName.equalsIgnoreCase(localizedName)) {
                languageDisplayName.append(languageDisplayName.length() > 0 ? ", " : "");
                languageDisplayName.append(englishName);
            }

            // Preview and debug locales get a bracketed suffix so they stand apart from normal
            // ones.
            if (Localization.SupportedLocale.Mode.Preview == supportedLocale._mode)
            {
                languageDisplayName.append(" (");
                languageDisplayName.append(getString(R.string.settings_language_preview));
                languageDisplayName.append(")");
            }
            else if (Localization.SupportedLocale.Mode.Debug == supportedLocale._mode)
            {
                languageDisplayName.append(" (");
                languageDisplayName.append(getString(R.string.settings_language_debug));
                languageDisplayName.append(")");
            }

            languages[i++] = languageDisplayName.toString();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_language);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Ignores reselecting the current position, which stops the programmatic
                // setSelection calls in setLangaugeSpinner and in the cancel branch from prompting
                // again. The range check keeps the index inside the list.
                if (position != _spinnerPos && position >= 0 && position < _supportedLocales.size())
                {
                    SettingSummaryEvent.instance().setLanguageClicked(true);

                    _selectedPos = position;
                    Localization.SupportedLocale newLocale = _supportedLocales.get(_selectedPos);
                    // When the locale's resource language matches the language already loaded, it
                    // is switched without a restart and without the confirmation dialog.
                    if (Helpers.safeEquals(Localization.getResourceLanguageId(newLocale), FragmentSettings.this.getString(R.string.language_id)))
                    {
                        _spinnerPos = _selectedPos;
                        Localization.setActiveSupportedLocale(newLocale);
                    }
                    else
                    {
                        // Other languages need a restart, so the change is confirmed first;
                        // _selectedPos holds the pending choice until the dialog answers.
                        DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener()
                        {
                            @Override
                            public boolean onAction(DialogMsgBox dialog, int value)
                            {
                                // Value 1 applies the locale, records it, reloads default messages
                                // with the new resources and restarts; any other value puts the
                                // spinner back on _spinnerPos.
                                if (1 == value)
                                {
                                    _spinnerPos = _selectedPos;
                                    Localization.setActiveSupportedLocale(_supportedLocales.get(_selectedPos));
                                    SettingSummaryEvent.instance().setLanguageSelected(_supportedLocales.get(_selectedPos));

                                    // Default messages are rebuilt with the new locale's resources
                                    // before the restart.
                                    G.get().initDefaultMessages(true, Localization.getResources(_supportedLocales.get(_selectedPos)));

                                    // Restart activity to show new changes
                                    if (!getActivity().isFinishing())
                                    {
                                        // Restarts from the package's launch intent with
                                        // CLEAR_TOP; the current activity is finished first so the
                                        // restarted app comes up in the new language. This is
                                        // skipped when the activity is already finishing.
                                        Intent intent = G.get().getBaseContext().getPackageManager()
                                                .getLaunchIntentForPackage( G.get().getBaseContext().getPackageName() );
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        getActivity().finish();
                                        startActivity(intent);
                                    }
                                }
                                else
                                {
                                    // Restore previous position
                                    ((Spinner) getView().findViewById(R.id.spinner_language)).setSelection(_spinnerPos);
                                }
                                return true;
                            }
                        };
                        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(getString(R.string.change_language_title), getString(R.string.change_language_message), getString(R.string.change_language_button), getString(R.string.common_cancel), false, listener));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                // No op
            }
        });

        // Runs after the listener is attached; because _spinnerPos is set before the selection,
        // the listener sees an equal position and ignores it.
        setLangaugeSpinner();
    }

    private void setLangaugeSpinner()
    {
        // Stays -1 when the active locale is not in the list.
        _spinnerPos = -1;

        int posn = 0;

        // Set choice to previous choice
        Localization.SupportedLocale currentLocale = Localization.getActiveSupportedLocale();
        for (Localization.SupportedLocale supportedLocale : _supportedLocales)
        {
            // Matches by reference, so the active locale must be the same object the list holds.
            if (supportedLocale == currentLocale)
            {
                _spinnerPos = posn;
                break;
            }
            ++posn;
        }
        ((Spinner) getView().findViewById(R.id.spinner_language)).setSelection(_spinnerPos);
    }

    /**
     * Spinner positions 0, 1 and 2 stand for default, off and on.
     */
    private void populateDarkModeSpinner()
    {
        final Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_dark_mode);
        String[] darkModes = {
                G.get().getString(R.string.language_name_default),
                G.get().getString(R.string.toggle_off),
                G.get().getString(R.string.toggle_on)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, darkModes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Stored night mode NO and YES select positions 1 and 2; any other stored value selects
        // position 0.
        int pref = G.get().getNightModePref();
        switch (pref) {
            case AppCompatDelegate.MODE_NIGHT_NO:
                spinner.setSelection(1);
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
                spinner.setSelection(2);
                break;
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
            default:
                spinner.setSelection(0);
                break;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int pref = G.get().getNightModePref();
                int mode;
                // Position 1 maps to MODE_NIGHT_NO, position 2 to MODE_NIGHT_YES, and position 0
                // or any other position to 0.
                switch (position) {
                    case 1:
                        mode = AppCompatDelegate.MODE_NIGHT_NO;
                        break;
                    case 2:
                        mode = AppCompatDelegate.MODE_NIGHT_YES;
                        break;
                    case 0:
                    default:
                        mode = 0;
                        break;
                }

                // A dialog appears only when the chosen mode differs from the stored preference.
                if ( pref != mode )
                {
                    final int newMode = mode;
                    DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener()
                    {
                        @Override
                        public boolean onAction(DialogMsgBox dialog, int value)
                        {
                            // On cancel, the stored preference is used directly as the spinner
                            // index. This works because AppCompatDelegate defines MODE_NIGHT_NO as
                            // 1 and MODE_NIGHT_YES as 2, matching positions 1 and 2; any other
                            // value returns to position 0.
                            if (1 == value)
                            {
                                // The preference is stored, applied app-wide, then the activity is
                                // restarted so the new theme takes effect.
                                G.get().setNightModePref(newMode);
                                AppCompatDelegate.setDefaultNightMode(newMode);
                                ((GActivity) getActivity()).restart();
                            }
                            else
                            {
                                // Restore previous position
                                spinner.setSelection((AppCompatDelegate.MODE_NIGHT_NO == pref || AppCompatDelegate.MODE_NIGHT_YES == pref) ? pref : 0);
                            }
                            return true;
                        }
                    };
                    G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(
                            getString(R.string.change_language_title),
                            getString(R.string.change_dark_mode_message),
                            getString(R.string.change_language_button),
                            getString(R.string.common_cancel), false, listener));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the selected navigation app's name, or the none text when no app is selected.
     */
    void populateNavigationButton()
    {
        TextView button = ((TextView) getView().findViewById(R.id.button_navigation_app));
        NavigationApp app = Navigation.instance().getSelectedApp();
        if (null != app)
        {
            H.setText(button, app.getName());
        }
        else
        {
            H.setText(button, R.string.common_none);
        }
    }

    /**
     * Toggles a help text and its expand/collapse icon
     */
    public class HelpHandler implements View.OnClickListener {

        /**
         * Resource ids of the help text and the icon whose image shows its expanded or collapsed
         * state.
         */
        int _textResId;
        int _imageResId;

        /**
         * Tapping either the help label or the help text itself toggles the text.
         */
        private HelpHandler(int helpName, int textResId, int imageResId) {
            _textResId = textResId;
            _imageResId = imageResId;
            getView().findViewById(helpName).setOnClickListener(this);
            getView().findViewById(textResId).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            View textView = getView().findViewById(_textResId);
            // The text is expanded when it was not visible; the icon is switched to the expand
            // drawable when expanded and to the collapse drawable when collapsed.
            boolean expanded = textView.getVisibility() != View.VISIBLE;
            H.setVisibility(textView, expanded ? View.VISIBLE: View.GONE);
            ((ImageView) getView().findViewById(_imageResId)).setImageResource(expanded ? R.drawable.help_expand : R.drawable.help_collapse);
        }
    }

    /**
     * Static accessors that read or write the private fields of the given instance directly, with
     * no checks or side effects.
     */
    public static List getSupportedLocales(FragmentSettings settings) {
        return settings._supportedLocales;
    }

    public static TicketBuilder getWorkTicketBuilder(FragmentSettings settings) {
        return settings._workTicketBuilder;
    }

    public static void markLoggingOut(FragmentSettings settings) {
        settings._isLoggingOut = true;
    }

    public static void setSelectedPos(FragmentSettings settings, int pos) {
        settings._selectedPos = pos;
    }

    public static void setSpinnerPos(FragmentSettings settings, int pos) {
        settings._spinnerPos = pos;
    }

    /**
     * These trigger wrappers run the private methods on the given instance, so the fragment's view
     * must exist for them.
     */
    public static void triggerConfirmLogout(FragmentSettings settings) {
        settings.confirmLogout();
    }

    public static void triggerPopulateNavigationButton(FragmentSettings settings) {
        settings.populateNavigationButton();
    }

    public static TicketBuilder getHomeTicketBuilder(FragmentSettings settings) {
        return settings._homeTicketBuilder;
    }

    public static int getSelectedPos(FragmentSettings settings) {
        return settings._selectedPos;
    }

    public static int getSpinnerPos(FragmentSettings settings) {
        return settings._spinnerPos;
    }

    /**
     * These apply wrappers forward to the private static setters, with the same value mapping and
     * the same config null checks.
     */
    public static void applyBatteryMode(boolean isChecked) {
        setBatteryModePref(isChecked);
    }

    public static void applyDeleteAfterComplete(boolean isChecked) {
        setDeleteAfterCompleteConfig(isChecked);
    }

    public static void applyExpireOnArrival(boolean isChecked) {
        setExpireOnArrivalConfig(isChecked);
    }

    /**
     * Creates a fragment with no arguments; all its state is built from the app's current data
     * during view creation and resume.
     */
    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    public static void applyQuickShare(boolean isChecked) {
        setQuickSharePref(isChecked);
    }

    public static void applyLocationSharing(boolean isChecked) {
        setLocationSharing(isChecked);
    }

    public static void applySoundEnabled(boolean isChecked) {
        setSoundEnabledPref(isChecked);
    }

    public static void applyWakeLock(boolean isChecked) {
        setWakeLockPref(isChecked);
    }

    public static void applyGTimerEnabled(boolean isChecked) {
        setGTimerPref(isChecked);
    }

    public static void applySpeedSharing(boolean isChecked) {
        setSpeedSharing(isChecked);
    }

    public static void applyUnits(boolean isChecked) {
        setUnitsPref(isChecked);
    }
}
