/*
 * Builds the settings screen and keeps it in step with the shared application object reached
 * through G.get(). onCreate wires each control so that a change goes out at once, through config
 * setters, preference commits, or login and logout calls. onResume reads current values back into
 * the controls and registers this activity as a listener on the user and on the three social
 * managers; onPause removes those listeners again. eventsOccurred refreshes the nickname and
 * connection rows when those sources report changes. The language spinner tracks a confirmed
 * position and a pending one, so a locale switch can be confirmed with a restart or rolled back.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briroto.android.api.GConfig;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.controls.Photo;
import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary.AutoOption;
import com.briroto.android.briroto.social.GEvernoteUser;
import com.briroto.android.briroto.social.GFacebookUser;
import com.briroto.android.briroto.social.GTwitterUser;
import com.briroto.android.hal.Helpers;
import com.briroto.android.toolbox.BatteryMode;
import com.samsung.android.sdk.cup.ScupDevice;

import java.util.List;

/**
 * Implements GEventListener so the user and the social managers can push changes back; it is
 * attached only between onResume and onPause.
 */
public class ActivitySettings extends ActivityBase implements GEventListener
{
    /**
     * Name of the private SharedPreferences file that holds the sensor registration flag;
     * isFitRegistered reads it and the sensors toggle writes it.
     */
    public static final String FIT_PREFS = "com.briroto.android.v2.fit";
    /**
     * Boolean key inside FIT_PREFS; when it is absent the flag reads as registered, because
     * isFitRegistered defaults to true.
     */
    public static final String KEY_FIT_REGISTERED = "fit_is_registered";

    /**
     * Set by detectFit and left null if building the device throws; the sensors toggle checks for
     * null before calling register or unregister.
     */
    ScupDevice _fitDevice;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);
        // This must run after setContentView because it looks up the scroller view from the
        // inflated layout.
        setPadding();

        // Photo
        findViewById(R.id.photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The avatar picker is pushed onto the window manager's dialog stack rather than
                // started as an activity.
                G.get().getWindowManager().pushDialog(DialogAvatarPicker.newInstance());
            }
        });

        // Nickname
        final EditText nicknameView = (EditText)findViewById(R.id.info_nickname);
        nicknameView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Saving on focus loss, Enter, and editor action can request the same save more
                // than once; setNicknameIfChanged compares with the stored nickname, so repeats
                // after the first do nothing.
                if (false == hasFocus)
                {
                    setNicknameIfChanged();
                }
            }
        });
        if (AutoState.getInstance().isAutoMode())
        {
            // In auto mode, align the nickname field to the top.
            ViewGroup.LayoutParams params = nicknameView.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams)
            {
                ((LinearLayout.LayoutParams)params).gravity = Gravity.TOP;
                // Setting the params again is what makes the layout apply the changed gravity.
                nicknameView.setLayoutParams(params);
            }
        }
        nicknameView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event)
            {
                // Handle any editor action, such as 'Done'
                if ((actionID & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    // Update the nickname name
                    setNicknameIfChanged();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        nicknameView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so one Enter press does not save once on key down
                // and again on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            // Update the nickname name
                            setNicknameIfChanged();
                            break;
                        default:
                            break;
                    }
                }

                // Don't consume the key event
                return false;
            }
        });

        // Facebook
        ((Button)findViewById(R.id.fb_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button only starts the change; its label and status text are refreshed by
                // setFacebook when the manager reports an auth event, or on the next onResume.
                if (G.get().getFacebookManager().isLoggedIn())
                {
                    G.get().getFacebookManager().beginLogout();
                }
                else
                {
                    G.get().getFacebookManager().beginLogin(ActivitySettings.this);
                }
            }
        });

        // Twitter
        ((Button)findViewById(R.id.tw_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Twitter and Evernote follow the same pattern, refreshed through setTwitter and
                // setEvernote from eventsOccurred.
                if (G.get().getTwitterManager().isLoggedIn())
                {
                    G.get().getTwitterManager().logout();
                }
                else
                {
                    G.get().getTwitterManager().beginLogin(ActivitySettings.this);
                }
            }
        });

        // evernote
        ((Button)findViewById(R.id.en_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (G.get().getEvernoteManager().isLoggedIn())
                {
                    G.get().getEvernoteManager().logout();
                }
                else
                {
                    G.get().getEvernoteManager().beginLogin(ActivitySettings.this);
                }
            }
        });

        // Share Location
        ((ToggleButton)findViewById(R.id.tb_loc)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on)
            {
                GConfig config = G.get().getBriroto().getConfig();
                // With no config the change is dropped, and onResume will not reset the toggle
                // either, because it also skips a null config.
                if (null != config)
                {
                    config.allowLocationSharing(on);
                }
            }
        });

        // Share Speed
        ((ToggleButton)findViewById(R.id.tb_speed)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on)
            {
                GConfig config = G.get().getBriroto().getConfig();
                if (null != config)
                {
                    config.allowSpeedSharing(on);
                }
            }
        });

        // Units
        ((ToggleButton)findViewById(R.id.tb_units)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on)
            {
                // 2 = metric, 1 = imperial
                int units = on ? 2 : 1;
                // Preferences are committed only when setUnits returns true; onResume reads the
                // state back through isMetric, so checked corresponds to 2.
                if (G.get().setUnits(units))
                {
                    G.get().commitPrefs();
                }
            }
        });

        // Auto End Invites
        ((ToggleButton)findViewById(R.id.tb_auto_end)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on)
            {
                GConfig config = G.get().getBriroto().getConfig();
                if (null != config)
                {
                    // Uses the same on-to-2, off-to-1 mapping that onResume reads back with 2 ==
                    // getExpireOnArrival; any other stored value shows as off.
                    config.setExpireOnArrival(on ? 2 : 1);
                }
            }
        });

        // Battery Saver
        ((ToggleButton)findViewById(R.id.tb_battery)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on)
            {
                // Same 2 and 1 mapping; onResume shows the toggle as on only when getMode()
                // returns 2.
                G.get().getBatteryMode().setMode(on ? 2 : 1);
            }
        });

        // detect if fit is installed, and if so enable it.
        detectFit();

        // Open Sensors
        ((ToggleButton)findViewById(R.id.sensors_btn)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                // The register or unregister result decides whether the stored flag changes; if
                // the call fails or there is no device, the preference is left as it was and the
                // check below moves the toggle back.
                if (isChecked)
                {
                    // register app
                    if (_fitDevice != null && _fitDevice.register())
                    {
                        // set on
                        SharedPreferences prefs = ActivitySettings.this.getApplicationContext().getSharedPreferences(FIT_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(KEY_FIT_REGISTERED, true);
                        // commit() updates the stored value before it returns, so isFitRegistered
                        // below already sees it.
                        editor.commit();
                    }
                }
                else
                {
                    // unregister app
                    if (_fitDevice != null && _fitDevice.unregister())
                    {
                        // set off
                        SharedPreferences prefs = ActivitySettings.this.getApplicationContext().getSharedPreferences(FIT_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(KEY_FIT_REGISTERED, false);
                        editor.commit();
                    }
                }

                // keep the toggle in step with the stored registration state
                if (isChecked != isFitRegistered())
                {
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(isFitRegistered());
                    // Here this is the anonymous listener itself, so the same handler is
                    // reattached.
                    button.setOnCheckedChangeListener(this);
                }
            }
        });


        // Help
        new HelpHandler(R.id.help_1,  R.id.help_1_text,  R.id.help_1_image);
        // Each HelpHandler attaches itself to its views in its constructor, so the instances need
        // not be kept in fields.
        new HelpHandler(R.id.help_2,  R.id.help_2_text,  R.id.help_2_image);
        new HelpHandler(R.id.help_3,  R.id.help_3_text,  R.id.help_3_image);
        new HelpHandler(R.id.help_4,  R.id.help_4_text,  R.id.help_4_image);
        new HelpHandler(R.id.help_5,  R.id.help_5_text,  R.id.help_5_image);
        new HelpHandler(R.id.help_6,  R.id.help_6_text,  R.id.help_6_image);
        new HelpHandler(R.id.help_7,  R.id.help_7_text,  R.id.help_7_image);
        new HelpHandler(R.id.help_8,  R.id.help_8_text,  R.id.help_8_image);
        new HelpHandler(R.id.help_9,  R.id.help_9_text,  R.id.help_9_image);

        // Feedback
        ((Button)findViewById(R.id.feedback_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Intent feedbackIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // Feedback and Page both open the same help URL with ACTION_VIEW.
                feedbackIntent.setData(Uri.parse(G.get().getHelpUrl()));
                startActivity(feedbackIntent);
            }
        });

        // Rate
        Button rate_btn = (Button)findViewById(R.id.rate_btn);
        // This is set again in updateVisibleControls, which also hides the button when external
        // activities are not allowed.
        rate_btn.setVisibility(DialogRate.canRate() ? View.VISIBLE : View.GONE);
        rate_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogRate.rate(-2147483646);
            }
        });

        // Page
        ((Button)findViewById(R.id.page_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Intent pageIntent = new Intent(android.content.Intent.ACTION_VIEW);
                pageIntent.setData(Uri.parse(G.get().getHelpUrl()));
                startActivity(pageIntent);
            }
        });

        // Replay Intro
        ((Button)findViewById(R.id.intro_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityIntro.showIntro(ActivitySettings.this);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set controls from values
        setNickname();
        setFacebook();
        setTwitter();
        setEvernote();
        updateVisibleControls();

        GConfig config = G.get().getBriroto().getConfig();
        // With a null config the three config toggles keep whatever state they already had.
        if (null != config)
        {
            ((ToggleButton)findViewById(R.id.tb_loc)).setChecked(config.isSharingLocation());
            ((ToggleButton)findViewById(R.id.tb_speed)).setChecked(config.isSharingSpeed());
            ((ToggleButton)findViewById(R.id.tb_auto_end)).setChecked(2 == config.getExpireOnArrival());
        }
        BatteryMode batteryMode = G.get().getBatteryMode();
        ((ToggleButton)findViewById(R.id.tb_battery)).setChecked(2 == batteryMode.getMode());
        ((ToggleButton)findViewById(R.id.tb_units)).setChecked(G.get().isMetric());
        GUser user = G.get().getSelf();
        if (null != user)
        {
            // Added here and removed in onPause; keeping that pairing stops events from arriving
            // while the activity is paused.
            user.addListener(this);
            Photo photo = (Photo)findViewById(R.id.photo);
            photo.attachUser(user);
        }

        // Add all listeners
        G.get().getFacebookManager().addListener(this);
        G.get().getTwitterManager().addListener(this);
        G.get().getEvernoteManager().addListener(this);

        // The list is rebuilt on each resume, which installs a new adapter and a new selection
        // listener every time.
        populateLangaugeSpinner();
    }

    private void populateLangaugeSpinner()
    {
        _supportedLocales = Localization.getSupportedLocales();
        final View langRow = findViewById(R.id.language_row);
        // The row appears only when more than two locales are supported: three locales show it,
        // two hide it.
        if (null != _supportedLocales && _supportedLocales.size() > 2)
        {
            H.setVisibility(langRow, View.VISIBLE);
            int index = 0;
            // One label per locale in list order, so a spinner position is also an index into
            // _supportedLocales, which onItemSelected relies on.
            String[] spinnerItems = new String[_supportedLocales.size()];
            for (Localization.SupportedLocale supportedLocale : _supportedLocales)
            {
                String name = supportedLocale._languageName;
                String nameInNativeLanguage = getString(supportedLocale._nameResId);
                String nameInEnglish = supportedLocale._languageNameInEnglish;

                StringBuilder value = new StringBuilder(Helpers.safeStr(name));
                // The native name is added only if it differs from the name, ignoring case. For
                // example, name "Deutsch", native "Deutsch" and English "German" give "Deutsch,
                // German". The separator is skipped when nothing has been written yet.
                if (false == Helpers.isEmpty(nameInNativeLanguage) && false == nameInNativeLanguage.equalsIgnoreCase(Helpers.safeStr(name)))
                {
                    value.append((value.length() > 0 ? ", " : "") + nameInNativeLanguage);
                }
                // The English name is skipped when it matches either the name or the native name,
                // so a label never repeats the same word.
                if (false == Helpers.isEmpty(nameInEnglish) && false == nameInEnglish.equalsIgnoreCase(Helpers.safeStr(name)) && false == nameInEnglish.equalsIgnoreCase(Helpers.safeStr(nameInNativeLanguage)))
                {
                    value.append((value.length() > 0 ? ", " : "") + nameInEnglish);
                }
                // Preview and Debug locales get the matching resource string in parentheses after
                // the names.
                if (Localization.SupportedLocale.Mode.Preview == supportedLocale._mode)
                {
                    value.append(" (" + getString(R.string.ci_preview) + ")");
                }
                else if (Localization.SupportedLocale.Mode.Debug == supportedLocale._mode)
                {
                    value.append(" (" + getString(R.string.ci_debug) + ")");
                }

                spinnerItems[index++] = value.toString();
            }

            // this adapter determines what the selected item looks like.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivitySettings.this, android.R.layout.simple_spinner_item, spinnerItems);

            // this adapter determines what the dropdown items look like.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner)findViewById(R.id.language_spinner);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // A position equal to _spinnerPos is ignored, so the setSelection calls in
                    // setLangaugeSpinner and in the rollback below do not open the dialog again.
                    if (position != _spinnerPos && position >= 0 && position < _supportedLocales.size())
                    {
                        // _selectedPos holds the pending choice until the dialog is answered;
                        // _spinnerPos stays the last confirmed position.
                        _selectedPos = position;
                        final Localization.SupportedLocale supportedLocale = _supportedLocales.get(_selectedPos);
                        final Localization.SupportedLocale activeSupportedLocale = Localization.getActiveSupportedLocale();
                        // The restart dialog appears when the chosen and active locales differ, or
                        // either is null; otherwise the choice is applied at once without a
                        // restart.
                        if (null == supportedLocale || null == activeSupportedLocale || supportedLocale._locale != activeSupportedLocale._locale)
                        {
                            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(getString(R.string.ci_restart_title), getString(R.string.ci_restart_msg), getString(R.string.ci_restart), getString(R.string.cancel), false, new DialogMsgBox.MsgBoxListener()
                            {
                                @Override
                                public boolean onAction(DialogMsgBox msgBox, int which)
                                {
                                    // 1 = the restart button
                                    if (1 == which)
                                    {
                                        _spinnerPos = _selectedPos;
                                        // The locale is stored before restart() runs, so the new
                                        // locale is already active when it does.
                                        Localization.setActiveSupportedLocale(_supportedLocales.get(_selectedPos));
                                        restart();
                                    }
                                    else
                                    {
                                        // go back to previous selection
                                        Spinner spinner = (Spinner)findViewById(R.id.language_spinner);
                                        // Moving back to _spinnerPos fires onItemSelected again,
                                        // but the position check above ignores it.
                                        spinner.setSelection(_spinnerPos);
                                    }
                                    return true;
                                }
                            }));
                        }
                        else
                        {
                            _spinnerPos = _selectedPos;
                            Localization.setActiveSupportedLocale(_supportedLocales.get(_selectedPos));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            // Use the current locale to pick the default
            setLangaugeSpinner();
        }
        else
        {
            // hide the language row when there are too few locales
            H.setVisibility(langRow, View.GONE);
        }
    }

    private void setLangaugeSpinner()
    {
        // If the active locale is not found in the list, the position stays -1.
        _spinnerPos = -1;
        final Localization.SupportedLocale activeSupportedLocale = Localization.getActiveSupportedLocale();

        int index = 0;
        for (Localization.SupportedLocale supportedLocale : _supportedLocales)
        {
            // Matching uses reference equality; for example, with list [a, b, c] and active b,
            // _spinnerPos becomes 1.
            if (supportedLocale == activeSupportedLocale)
            {
                _spinnerPos = index;
                break;
            }
            index++;
        }

        Spinner spinner = (Spinner)findViewById(R.id.language_spinner);
        // Because _spinnerPos now equals the selection, the callback this triggers is ignored, so
        // opening the screen never asks for a restart.
        spinner.setSelection(_spinnerPos);
    }

    @Override
    protected void onPause()
    {
        // Save nickname if changed
        setNicknameIfChanged();

        // Remove all listeners
        GUser user = G.get().getSelf();
        if (null != user)
        {
            user.removeListener(this);
        }
        G.get().getFacebookManager().removeListener(this);
        G.get().getTwitterManager().removeListener(this);
        G.get().getEvernoteManager().removeListener(this);

        // Pause
        super.onPause();
    }

    // Dynamic Padding
    public void setPadding()
    {
        // Get a maximum width
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Keeps the content column at most 400 dp wide and centred. Example: density 2.0 and 1080
        // px wide gives maxWidth 800 and (1080 - 800) / 2 = 140, above the 40 px minimum, so 140
        // px on each side.
        int maxWidth = (int)(400 * metrics.density);
        int pixels = metrics.widthPixels;

        // Determine pad size
        int pad_size = Math.max((int)(20 * metrics.density), (pixels - maxWidth) / 2);
        View scroller = findViewById(R.id.scroller);
        scroller.setPadding(pad_size, scroller.getPaddingTop(), pad_size, scroller.getPaddingBottom());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // widthPixels changes with orientation, so the padding is recomputed whenever this
        // callback runs.
        setPadding();
    }

    protected void updateVisibleControls()
    {
        // One option controls the photo's text and enabled state and the link and social buttons;
        // the rate button also needs DialogRate.canRate().
        boolean isVisible = AutoLibraries.getInstance().getBooleanOption(AutoOption.ALLOW_EXTERNAL_ACTIVITIES);
        int visibility = isVisible ? View.VISIBLE : View.GONE;

        Photo photo = (Photo)findViewById(R.id.photo);
        photo.setTextVisibility(visibility);
        photo.setEnabled(isVisible);

        ((Button)findViewById(R.id.rate_btn)).setVisibility(false == isVisible || false == DialogRate.canRate() ? View.GONE : View.VISIBLE);
        ((Button)findViewById(R.id.fb_button)).setVisibility(visibility);
        ((Button)findViewById(R.id.tw_button)).setVisibility(visibility);
        ((Button)findViewById(R.id.en_button)).setVisibility(visibility);
        ((Button)findViewById(R.id.feedback_btn)).setVisibility(visibility);
        ((Button)findViewById(R.id.page_btn)).setVisibility(visibility);
        ((Button)findViewById(R.id.intro_btn)).setVisibility(visibility);
    }

    @Override
    protected void handleAutoLink()
    {
        super.handleAutoLink();
        // The auto-link state can change the option read by updateVisibleControls, so visibility
        // is evaluated again.
        updateVisibleControls();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int param1, Object object2)
    {
        switch(eventType)
        {
        // user changes
        case 3:
            // param1 is read as bit flags: only bit 1 refreshes the nickname, while for the social
            // events any of the low four bits triggers a refresh. For example, param1 0x10 is
            // ignored.
            if (0 != (param1 & 1))
            {
                setNickname();
            }
            break;

        // facebook auth changes
        case 2147419536:
            if (0 != (param1 & 0xf))
            {
                setFacebook();
            }
            break;

        // twitter auth changes
        case 2147419537:
            if (0 != (param1 & 0xf))
            {
                setTwitter();
            }
            break;

        // evernote auth changes
        case 2147419538:
            if (0 != (param1 & 0xf))
            {
                setEvernote();
            }
            break;
        }
    }

    void setNickname()
    {
        GUser user = G.get().getSelf();
        if (null != user)
        {
            // This replaces whatever is in the field with the stored nickname; it runs on resume
            // and on user-change events.
            H.setText((TextView)findViewById(R.id.info_nickname), Helpers.safeStr(user.getNickname()));
        }
    }

    void setFacebook()
    {
        TextView fbText = (TextView)findViewById(R.id.fb_connection);
        Button fbButton = (Button)findViewById(R.id.fb_button);
        if (G.get().getFacebookManager().isLoggedIn())
        {
            H.setText(fbButton, R.string.disconnect);
            GFacebookUser user = G.get().getFacebookManager().getSelf();
            // The name is trimmed, and a missing user or a blank name shows the social_unknown
            // string instead of an empty label.
            String name = Helpers.safeStr(null == user ? null : Helpers.safeTrim(user.getName()));
            if (Helpers.isEmpty(name))
            {
                H.setText(fbText, R.string.social_unknown);
            }
            else
            {
                H.setText(fbText, name);
            }
        }
        else
        {
            H.setText(fbButton, R.string.connect);
            H.setText(fbText, R.string.disconnected);
        }
    }

    void setTwitter()
    {
        // This mirrors setFacebook; the local names keep the fb prefix but refer to the Twitter
        // views.
        TextView fbText = (TextView)findViewById(R.id.tw_connection);
        Button fbButton = (Button)findViewById(R.id.tw_button);
        if (G.get().getTwitterManager().isLoggedIn())
        {
            H.setText(fbButton, R.string.disconnect);
            GTwitterUser user = G.get().getTwitterManager().getSelf();
            String name = Helpers.safeStr(null == user ? null : Helpers.safeTrim(user.getName()));
            if (Helpers.isEmpty(name))
            {
                H.setText(fbText, R.string.social_unknown);
            }
            else
            {
                H.setText(fbText, name);
            }
        }
        else
        {
            H.setText(fbButton, R.string.connect);
            H.setText(fbText, R.string.disconnected);
        }
    }

    void setEvernote()
    {
        // Same as setFacebook, with the fb-prefixed locals bound to the Evernote views.
        TextView fbText = (TextView)findViewById(R.id.en_connection);
        Button fbButton = (Button)findViewById(R.id.en_button);
        if (G.get().getEvernoteManager().isLoggedIn())
        {
            H.setText(fbButton, R.string.disconnect);
            GEvernoteUser user = G.get().getEvernoteManager().getSelf();
            String name = Helpers.safeStr(null == user ? null : Helpers.safeTrim(user.getName()));
            if (Helpers.isEmpty(name))
            {
                H.setText(fbText, R.string.social_unknown);
            }
            else
            {
                H.setText(fbText, name);
            }
        }
        else
        {
            H.setText(fbButton, R.string.connect);
            H.setText(fbText, R.string.disconnected);
        }
    }

    void setNicknameIfChanged()
    {
        GUser user = G.get().getSelf();
        if (null != user)
        {
            TextView nicknameView = (TextView)findViewById(R.id.info_nickname);
            // Trimming means whitespace-only edits count as unchanged: "  Bob " against a stored
            // "Bob" does nothing. A cleared field against "Bob" does call setNickname with an
            // empty string.
            String new_nickname = nicknameView.getText().toString().trim();
            if (false == Helpers.safeEquals(new_nickname, user.getNickname()))
            {
                G.get().setNickname(new_nickname, 1);
            }
        }
    }

    /**
     * Toggles one help text and swaps its indicator image; both the header and the text react, so
     * tapping an expanded text collapses it.
     */
    private class HelpHandler implements View.OnClickListener
    {
        int _textResId;
        int _imageResId;
        HelpHandler(int clickerResId, int textResId, int imageResId)
        {
            _textResId = textResId;
            _imageResId = imageResId;

            findViewById(clickerResId).setOnClickListener(this);
            findViewById(textResId).setOnClickListener(this);
        }

        public void onClick(View view)
        {
            // show/hide help
            View help = findViewById(_textResId);
            // Any state other than VISIBLE, whether GONE or INVISIBLE, counts as collapsed, so the
            // first tap expands.
            boolean expand = View.VISIBLE != help.getVisibility();
            H.setVisibility(help, expand ? View.VISIBLE : View.GONE);

            // set image
            ImageView image = (ImageView)findViewById(_imageResId);
            image.setImageResource(expand ? R.drawable.help_expand : R.drawable.help_collapse);
        }
    }

    private void detectFit()
    {
        // Any exception from the constructor is swallowed, which leaves _fitDevice null and the
        // fit rows at their layout visibility.
        try
        {
            // hooks into listeners for device status events.
            _fitDevice = new ScupDevice(getApplicationContext(), new ScupDevice.ConnectionListener()
            {
                @Override
                public void onConnect() {}

                @Override
                public void onReady()
                {
                    // if fit is installed show fit options.
                    findViewById(R.id.fit_toggle).setVisibility(View.VISIBLE);
                    findViewById(R.id.fit_description).setVisibility(View.VISIBLE);

                    ((ToggleButton)findViewById(R.id.sensors_btn)).setChecked(isFitRegistered());
                }

                @Override
                public void onDisconnect()
                {
                    // if fit is not installed remove all fit options.
                    findViewById(R.id.fit_toggle).setVisibility(View.GONE);
                    findViewById(R.id.fit_description).setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e) {}
    }

    final boolean isFitRegistered()
    {
        // stored registration state, registered by default
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(FIT_PREFS, Context.MODE_PRIVATE);
        // With the default of true, the sensors read as registered until the toggle has stored a
        // value.
        return prefs.getBoolean(KEY_FIT_REGISTERED, true);
    }

    /**
     * Filled by populateLangaugeSpinner; spinner positions index into this list.
     */
    List<Localization.SupportedLocale> _supportedLocales;
    /**
     * Pending spinner choice, waiting for the restart dialog's answer.
     */
    int _selectedPos;
    /**
     * Last confirmed spinner position, or -1 when the active locale is not in the list.
     */
    int _spinnerPos;
}
