/*
 * Base activity that ties each screen's lifecycle to shared app state, a fragment stack and the
 * Auto link state. Static start and location counters count started instances; the first start and
 * the last stop switch G.get() active state and location updates on or off. Each instance keeps a
 * stack of fragments mirrored into R.id.fragment_container; every push, pop or replace goes
 * through one transaction method, which also sends hide and show notices and refreshes the title
 * and screen-on flag. The static exit and restart flags make every instance finish at its next
 * lifecycle check. Auto link and parking broadcasts, registered from onResume to onPause, drive
 * orientation and the driver distraction screen.
 */
package com.briroto.android.briroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.briroto.dialogs.DialogUpgradeRequired;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.Set;
import java.util.Stack;

/**
 * Base activity.
 */
public abstract class GActivity
    extends AppCompatActivity
{
    /**
     * Runs once for every instance, before onCreate and before any lifecycle method, so G.get()
     * has been started by the time onCreate uses its window manager.
     */
    public GActivity()
    {
        // Start the API (but don't go active)
        G.get().start();
    }

    /**
     * Log level passed to every Debug.log call in this class.
     */
    public static final int DEBUG_LEVEL = 1;

    /**
     * Number of GActivity instances between onStart and onStop, across all instances; updateCounts
     * acts when it crosses zero.
     */
    private static int _startCount;
    /**
     * Number of started instances whose wantLocation() returned true; location updates run while
     * it is above zero.
     */
    private static int _locationCount;
    /**
     * Both flags are shared by all instances. Once set, every GActivity finishes itself at its
     * next onStart, onRestart, onResume or onActivityResult check. A fresh launch clears _exit
     * in onCreate.
     */
    private static boolean _restart;
    private static boolean _exit;

    /**
     * Language resource value captured in onCreate, compared in onConfigurationChanged to detect a
     * locale switch.
     */
    private String _languageId;
    /**
     * Result of pushActivity in onCreate; the second pushActivity in onResume does not change it.
     */
    private boolean _startedPlatform;
    private boolean _allowUseWhileDriving = false;
    /**
     * Records which action bar background setActionBarTitle last applied. It starts true, so the
     * production drawable is only set after a non-production background has been shown.
     */
    private boolean _production = true;

    /**
     * Mirrors the fragments this activity added to the container, with the visible one on top;
     * only addRemoveFragment changes it.
     */
    protected Stack<Fragment> _fragments = new Stack<Fragment>();

    /**
     * Remove entries saved by the framework (keys starting with "android:") from the bundle.
     */
    private void cleanBundle(Bundle bundle)
    {
        if (null != bundle)
        {
            Set<String> keys = bundle.keySet();
            if ((null != keys) && keys.size() > 0)
            {
                // The keys are copied to an array first because removing entries while iterating
                // the live key set would throw ConcurrentModificationException.
                String[] keyArray = keys.toArray(new String[keys.size()]);
                for (String key : keyArray)
                {
                    if ((null != key) && key.startsWith("android:"))
                    {
                        bundle.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Returns the shared count of started instances, not a count for this activity.
     */
    public static int getStartCount()
    {
        return _startCount;
    }

    /**
     * Check if keyboard is up
     *
     * @param instance activity
     * @return True if keyboard is up, false otherwise
     */
    public static boolean isKeyboardUp(GActivity instance)
    {
        return instance._keyboardUp;
    }

    /**
     * Root content view.
     */
    private View _viewRoot;

    public static View getViewRoot(GActivity instance)
    {
        return instance._viewRoot;
    }

    /**
     * Whether the soft keyboard is currently shown.
     */
    private boolean _keyboardUp;

    public static void setKeyboardUp(GActivity instance, boolean up)
    {
        instance._keyboardUp = up;
    }

    /**
     * Track soft keyboard visibility through layout changes of the content view.
     */
    private void listenForSoftKeyboardChanges()
    {
        // Listen for layout changes
        _viewRoot = findViewById(android.R.id.content);
        if ((null != _viewRoot)) {
            _viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Get view layout bounds
                    Rect rect = new Rect();
                    getViewRoot(GActivity.this).getWindowVisibleDisplayFrame(rect);
                    // The height hidden from the visible frame is taken as the keyboard height.
                    // For example, a root view 1920 high with a visible frame 1100 high gives 820,
                    // which is over 100, so the keyboard counts as up.
                    int height = getViewRoot(GActivity.this).getRootView().getHeight() - (rect.bottom - rect.top);
                    // Bars and insets below 100 pixels are not counted as a keyboard. The listener
                    // reports only changes of state, so repeated layouts with the same result
                    // raise no callback.
                    if (height > 100) {
                        if (!isKeyboardUp(GActivity.this)) {
                            // Keyboard was not shown, now is.
                            setKeyboardUp(GActivity.this, true);
                            onSoftKeyboardVisibilityChanged(true);
                        }
                    } else {
                        if (isKeyboardUp(GActivity.this)) {
                            // Keyboard was shown, now is hidden.
                            setKeyboardUp(GActivity.this, false);
                            onSoftKeyboardVisibilityChanged(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Start cropping a picked image in {@link CropImageActivity}.
     *
     * @param requestCode identifier of the request
     * @param data        intent including the image URI
     */
    private void startCropImage(int requestCode, Intent data)
    {
        // Request codes not listed below, such as 561 and 564, keep the AD shape.
        CropImageActivity.ShapeMode shape = CropImageActivity.ShapeMode.AD;
        switch (requestCode) {
            case 559:
            case 562:
                shape = CropImageActivity.ShapeMode.LOGO;
                break;
            case 560:
            case 563:
                shape = CropImageActivity.ShapeMode.AVATAR;
                break;
            default:
                break;
        }

        // The caller must pass a non-null intent; onActivityResult returns before reaching here
        // when it is null.
        Uri uri = data.getData();
        Intent i = new Intent(this, CropImageActivity.class);
        i.putExtra("requestCode", requestCode);
        i.putExtra("shape", shape);
        i.putExtra("uri", uri);
        startActivity(i);
    }

    /**
     * Callers pass +1 or -1 deltas, and each counter acts only when it crosses zero. For example,
     * with one activity started (1), a second onStart gives 2 and its partner's onStop gives 1, so
     * nothing is switched; only the stop that brings the count from 1 to 0 deactivates.
     */
    private void updateCounts(int startDiff, int locationDiff)
    {
        int startCount = _startCount;
        int locationCount = _locationCount;
        _startCount += startDiff;
        _locationCount += locationDiff;
        Debug.log(DEBUG_LEVEL, "updateCounts(" + startDiff + ", " + locationDiff + "): " + _startCount + ", " + _locationCount);
        if (startCount <= 0 && _startCount > 0)
        {
            Debug.log(DEBUG_LEVEL, "GBriroto.setActive(true)");
            G.get().setActive(true);
        }
        else if (startCount > 0 && _startCount <= 0)
        {
            // Cleared when the last started instance stops, so the next start handles Briroto's
            // incoming intent again.
            Briroto._processedIntent = false;
            Debug.log(DEBUG_LEVEL, "GBriroto.setActive(false)");
            G.get().setActive(false);
        }
        if (locationCount <= 0 && _locationCount > 0)
        {
            Debug.log(DEBUG_LEVEL, "GLocationManager.startLocation()");
            G.get().getBriroto().getLocationManager().startLocation();
        }
        else if (locationCount > 0 && _locationCount <= 0)
        {
            Debug.log(DEBUG_LEVEL, "GLocationManager.stopLocation(false)");
            G.get().getBriroto().getLocationManager().stopLocation(false);
        }
    }

    private void updateWakeLock()
    {
        GFragment frag = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);
        // The screen is kept on only when the top fragment is a GFragment asking for it and
        // G.get() reports wake lock enabled; any other top fragment, or an empty stack, clears the
        // flag.
        if ((null != frag) && (frag.wantKeepAwake()))
        {
            if (G.get().isWakeLockEnabled())
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * Add or remove a Fragment.
     * 
     * @param newCount Number of Fragments that should remain behind.
     * @param frag Fragment to push. null if you just want to pop until there are newCount left.
     */
    public void addRemoveFragment(int newCount, final Fragment frag)
    {
        // Does nothing when there is nothing to pop and nothing to push. For example, with one
        // fragment, popFragment() asks for a count of 1 and returns here unchanged.
        if ((newCount < _fragments.size()) || (frag != null))
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // noMore ends up true when the top has been removed or the stack was empty, meaning no
            // old top is left to hide.
            boolean noMore = _fragments.isEmpty();

            while (_fragments.size() > newCount)
            {
                noMore = true;
                
                Fragment f = _fragments.pop();
                ft.remove(f);
            }

            if (frag != null)
            {
                // The old top is told it is hidden only when nothing was popped, because a popped
                // fragment is removed rather than hidden.
                if (!noMore)
                {
                    _fragments.peek().onHiddenChanged(true);
                }

                _fragments.push(frag);

                // Tag is the class name plus the new depth, so the same fragment class pushed
                // twice gets distinct tags such as FragmentMap_2 and FragmentMap_3.
                String fragName = frag.getClass().getSimpleName() + "_" + _fragments.size();
                ft.setCustomAnimations(R.anim.translate_up, R.anim.translate_down, R.anim.translate_up, R.anim.translate_down);
                ft.add(R.id.fragment_container, frag, fragName);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);

                noMore = false;
            }

            // Reached only when fragments were popped and none pushed. For example, with [A, B, C]
            // and newCount 1, C and B are removed and A is told it is visible again.
            if (noMore && !_fragments.isEmpty())
            {
                _fragments.peek().onHiddenChanged(false);
            }

            // State loss is allowed, so a change made after onSaveInstanceState still commits;
            // _fragments is already updated before the commit.
            ft.commitAllowingStateLoss();

            handleFragmentChange();
        }
    }

    /**
     * Is this activity allowed to be used while driving?
     * 
     * @return if yes.
     */
    public boolean allowUseWhileDriving()
    {
        return _allowUseWhileDriving;
    }

    /**
     * Did this activity start the platform?
     * 
     * @return if yes.
     */
    public boolean didStartPlatform()
    {
        return _startedPlatform;
    }

    /**
     * Exit the application.
     */
    public void exit()
    {
        _exit = true;
        finish();
    }

    /**
     * If we need to exit or restart, call finish() and return true.
     *
     * @return true if finish() was called.
     */
    public boolean exitOrRestartIfNeeded()
    {
        boolean ret = (_exit || _restart);
        if (ret)
        {
            finish();
        }
        return ret;
    }

    /**
     * Handle what the app should do when Android Auto linked
     */
    public void handleAutoLink() {
        if (AutoState.getInstance().isLink()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            boolean canUse = AutoLibraries.getInstance().getBooleanOption(IAutoLibrary.AutoOption.DRIVER_DISTRACTION_ON_LINK);
            boolean parking = AutoState.getInstance().isParking();

            // With driving use disallowed and the vehicle not parked, the distraction screen is
            // always shown. Otherwise the DRIVER_DISTRACTION_ON_LINK option decides. For example,
            // allowed with parking false shows it only if the option is true.
            if ((!_allowUseWhileDriving && !parking) ? true : canUse) {
                AutoLibraries.getInstance().doDriverDistraction(this, this);
            }
        } else {
            // go back to normal if this is no longer the case.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Handle change to Fragment stack.
     */
    public void handleFragmentChange()
    {
        updateTitleText();

        G.get().hideKeyboard(this);
        
        updateWakeLock();
    }

    /**
     * Go up one Fragment or finish Activity if no Fragments remain.
     */
    public void navigateUp()
    {
        // With one fragment or none, going up closes the activity instead, because popFragment()
        // never removes the last fragment.
        if (1 < _fragments.size())
        {
            popFragment();
        } else {
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Activity Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onActivityResult(requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + intent + ")");

        switch (requestCode)
        {
            case 556:
                DialogAvatarPicker.onPickFromCameraComplete(intent);
                break;
            case 557:
                DialogAvatarPicker.onPickFromGalleryComplete(intent);
                break;
            case 559:
            case 560:
            case 561:
            case 562:
            case 563:
            case 564:
                // A null intent returns at once, before the driver distraction check and
                // exitOrRestartIfNeeded below run.
                if (null == intent)
                {
                    return;
                }
                startCropImage(requestCode, intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }

        // Check for driver distraction.
        if (requestCode == AutoLibraries.DRIVER_DISTRACTION_CODE) {
            // User hit back driver distraction screen
            if (resultCode == AutoLibraries.DRIVER_DISTRACTION_END_CAUSE_BACK) {
                finish();
            }
        }

        // Runs after every handled result, so a screen returning from a child activity finishes if
        // exit or restart was requested meanwhile.
        exitOrRestartIfNeeded();
    }

    /**
     * Called when Auto has unlinked when the activity is visible.
     */
    public void onAutoLinkOff() {
        handleAutoLink();
    }

    /**
     * Called when Auto has linked when the activity is visible.
     */
    public void onAutoLinkOn() {
        handleAutoLink();
    }

    /**
     * Called if the configuration has changed. If the language has changed, the default
     * messages are reloaded and the app is relaunched.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // _languageId is read in onCreate. A changed language resource means the locale changed,
        // so messages are reloaded and the launch intent with CLEAR_TOP restarts the task.
        if (!this.isFinishing() && !Helpers.safeEquals(this._languageId, this.getString(R.string.language_id)))
        {
            G.get().initDefaultMessages(true, getResources());
            Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.finish();
            this.startActivity(intent);
        }
    }

    @Override
    public void onCreate(final Bundle state)
    {
        // Remove framework-saved entries from the bundle
        cleanBundle(state);

        // A fresh launch clears an earlier exit request.
        if (null == state)
        {
            _exit = false;
        }

        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onCreate(" + state + ")");

        // Set activity label
        try
        {
            // A labelRes of 0 means the manifest gives this activity no resource label, so the
            // default title stays. Any lookup failure is swallowed for the same result.
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            int labelRes = activityInfo.labelRes;
            if (labelRes != 0)
            {
                setTitle(labelRes);
            }
        }
        catch (Throwable e)
        {
        }

        // The bundle was cleaned before this call, so the superclass never sees the removed
        // android: entries.
        super.onCreate(state);

        _languageId = this.getString(R.string.language_id);

        // Register with the window manager
        _startedPlatform = G.get().getWindowManager().pushActivity(this);
    }

    @Override
    public void onDestroy()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onDestroy()");

        super.onDestroy();

        // Unregisters after the superclass is destroyed, pairing with the pushActivity calls made
        // in onCreate and onResume.
        G.get().getWindowManager().popActivity(this);

        // Relaunches Briroto only when restart was requested without exit and no instance is still
        // started. _restart is cleared first, because the new activity would otherwise finish
        // itself at its own onStart.
        if (!_exit && _restart && (_startCount == 0))
        {
            _restart = false;
            startActivity(new Intent(this, Briroto.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The home button finishes the activity whatever the fragment stack holds; it does not
        // call navigateUp.
        if (itemId == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onPause()");
        
        G.get().hideKeyboard(this);

        super.onPause();
        // Both receivers are registered in onResume, so they only get broadcasts while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_linkChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_parkingChangedReceiver);
    }

    @Override
    public void onRestart()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onRestart()");

        super.onRestart();

        exitOrRestartIfNeeded();
    }

    @Override
    public void onResume()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onResume()");

        super.onResume();

        // Update action bar title.
        GFragment frag = Helpers.tryCast(_fragments.isEmpty() ? null : _fragments.peek(), GFragment.class);
        if (null != frag)
        {
            setActionBarTitle(frag.getTitle(),frag);
        }
        else
        {
            setActionBarTitle(null,null);
        }

        // Reregister if needed
        G.get().getWindowManager().pushActivity(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(_linkChangedReceiver, new IntentFilter("AutoStateLinkChanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver(_parkingChangedReceiver, new IntentFilter("AutoStateParkingChanged"));

        handleAutoLink();

        G.get().hideKeyboard(this);

        // Its result is ignored, so the steps below still run even when finish() has just been
        // called.
        exitOrRestartIfNeeded();

        AutoState.getInstance().setAutoMode(false);

        // Send any pending SMS.
        if (null != G.get().getClientSmsManager())
        {
            G.get().getClientSmsManager().sendNextSmsIfNeeded();
        }

        // Check if version is out of date
        if (G.get().isUpdateRequired()) {
            G.get().getWindowManager().pushDialog(DialogUpgradeRequired.newInstance());
        }
    }

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();
        
        // Give dialogs the chance to display
        G.get().getWindowManager().resumeDialogs();
    }

    public void onSoftKeyboardVisibilityChanged(final boolean visible)
    {
    }

    @Override
    public void onStart()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onStart()");
        
        super.onStart();
        
        // wantLocation() is read again in onStop, so a subclass must return the same value in both
        // calls or _locationCount drifts.
        updateCounts(1, wantLocation() ? 1 : 0);
        exitOrRestartIfNeeded();
    }

    @Override
    public void onStop()
    {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onStop()");
        
        super.onStop();

        updateCounts(-1, wantLocation() ? -1 : 0);
    }

    /**
     * Reacts to changes of the Auto link state.
     */
    private BroadcastReceiver _linkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On link, Auto mode is started before the subclass hook, so onAutoLinkOn runs with it
            // already started.
            if (AutoState.getInstance().isLink()) {
                AutoLibraries.getInstance().startAutoMode(context);
                GActivity.this.onAutoLinkOn();
            } else {
                GActivity.this.onAutoLinkOff();
            }
        }
    };

    private BroadcastReceiver _parkingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Parking changes the outcome of the driver distraction condition, so the whole link
            // check is rerun.
            handleAutoLink();
        }
    };

    public void popFragment(Fragment frag)
    {
        // Stack.search gives the 1-based distance from the top, or -1 when absent. With [A, B, C],
        // popping B gives idx 2 and newCount 1, removing B and C. Popping A gives 3, so newCount
        // is 0 and is clamped to 1, and the bottom fragment is never popped this way.
        int idx = _fragments.search(frag);
        if (idx > 0)
        {
            int newCount = _fragments.size() - idx;
            if (newCount <= 0) {
                newCount = 1;
            }
            addRemoveFragment(newCount, null);
        }
        else if (-1 == idx)
        {
            // A fragment not tracked in the stack is removed directly if attached, without hide or
            // show notices or a title refresh.
            if (frag.isAdded())
            {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(frag);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Subclasses return true to keep location updates running while started; the value must stay
     * constant between onStart and onStop.
     */
    public boolean wantLocation()
    {
        return false;
    }

    /**
     * Pop the current Fragment off the stack.
     */
    public void popFragment()
    {
        // Never asks for fewer than one fragment, so the bottom fragment stays; with one or zero
        // fragments addRemoveFragment does nothing.
        int newCount = _fragments.size();
        if (newCount > 1) {
            newCount--;
        } else {
            newCount = 1;
        }
        addRemoveFragment(newCount, null);
    }

    /**
     * Push a new Fragment onto the stack.
     * 
     * @param frag fragment.
     */
    public void pushFragment(final Fragment frag)
    {
        addRemoveFragment(_fragments.size(), frag);
    }

    /**
     * Replace top-most fragment, but do not clear out others.
     *
     * @param frag new fragment.
     */
    public void replaceFragment(final Fragment frag, final boolean pop)
    {
        // With two or more fragments the top is swapped. With one, pop true replaces it, while pop
        // false keeps it and pushes frag above it. For example, [A] with pop false becomes [A,
        // frag].
        int newCount = _fragments.size();
        if (newCount > 1) {
            newCount--;
        } else if (pop) {
            newCount = 0;
        } else {
            newCount = 1;
        }
        addRemoveFragment(newCount, frag);
    }

    public void restart()
    {
        _restart = true;
        finish();
    }

    /**
     * Set the action bar title, marking non-production servers and applying custom branding.
     */
    public void setActionBarTitle(String text, GFragment frag)
    {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            // A null text reuses the current title with any " [...]" suffix cut off, so calling
            // this again does not stack suffixes. For example, "Map [SANDBOX]" becomes "Map".
            if (null == text) {
                CharSequence title = actionBar.getTitle();
                if (null != title) {
                    text = title.toString();

                    // Clean off any brand add-ons we have applied.
                    int pos = text.indexOf(" [");
                    if (pos >= 0) {
                        text = text.substring(0, pos);
                    }
                }
            }

            String apiServer = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
            String apiKey = G.get().getStringPref("GlympseApiV2Key", G.API_KEY_PRODUCTION);
            // The environment is chosen by the saved server preference alone; any value other than
            // the default counts as non-production.
            boolean production = apiServer.equals("api.service.example");
            if (production) {
                // The background drawable is replaced only when the environment differs from the
                // one last applied, tracked in _production.
                if (!_production) {
                    // Production environment - use standard background color
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
                    _production = true;
                }
            } else {
                if (_production) {
                    // Non-Production environment - use background color which
                    // is visually different so we know we aren't in production.
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_dev_bg));
                    _production = false;
                }

                // The SANDBOX label needs both the sandbox server and the sandbox key; any other
                // pairing shows the server name instead.
                if (apiServer.equals("api.sandbox.service.example") && apiKey.equals(G.API_KEY_SANDBOX)) {
                    // Sandbox
                    text = text + " [SANDBOX]";
                } else {
                    // Other test environment
                    text = text + " [" + apiServer + "]";
                }
            }

            // The tag icon appears only for a FragmentMap while the groups manager reports a
            // non-null active group; every other case removes the icon.
            if ((frag != null) && (frag instanceof FragmentMap) && !G.get().getGroupsManager().isNullGroup(G.get().getGroupsManager().getActiveGroup())) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setIcon(R.drawable.ic_tag_white_24dp);
            } else {
                actionBar.setIcon(null);
            }

            String color = (frag != null) ? frag.getCustomBrandingColor() : null;
            if (color == null) {
                actionBar.setTitle(text);
            } else {
                boolean isDark = H.isDarkColor(Color.parseColor(color));
                // Text is white on a dark branding color and black on a light one, for contrast.
                int textColor = isDark ? 0xffffffff : 0xff000000;
                // Masking drops the alpha byte, so the font color comes out as "#FFFFFF" or
                // "#000000".
                actionBar.setTitle(Html.fromHtml("<font color=\"" + String.format("#%06X", (0xFFFFFF & textColor)) + "\">" + text + "</font>"));
            }
        }
    }

    public void setAllowUseWhileDriving(boolean allow)
    {
        _allowUseWhileDriving = allow;
    }

    @Override
    public void setContentView(final int resId)
    {
        super.setContentView(resId);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            // Adjust the bar when home-as-up (display option 4) is set.
            if (( actionBar.getDisplayOptions() & 4 ) != 0)
            {
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Every plain launch becomes a result request with code 0 and CLEAR_TOP. Its result
        // reaches onActivityResult's default branch and then the exit and restart check. The
        // caller's intent object gets the flag added.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivityForResult(intent, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int i)
    {
        // CLEAR_TOP is added here too, so a GActivity launch always brings an existing instance of
        // the target to the top rather than stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivityForResult(intent, i);
    }

    public void updateTitleText()
    {
        GFragment frag = Helpers.tryCast(!_fragments.isEmpty() ? _fragments.peek() : null, GFragment.class);
        if (null != frag)
        {
            // Update action bar bubble and title
            String title = frag.getTitle();
            // A fragment with a null or empty title leaves the action bar title as it is.
            if (!Helpers.isEmpty(title))
            {
                ActionBar actionBar = getSupportActionBar();
                if (null != actionBar)
                {
                    actionBar.setDisplayShowTitleEnabled(true);
                }
                setActionBarTitle(title, frag);
            }
        }
    }
}
