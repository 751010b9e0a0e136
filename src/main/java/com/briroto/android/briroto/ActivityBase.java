package com.briroto.android.briroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.coreui.ActionBarActivityBase;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.IAutoLibrary;
import com.briroto.android.briroto.dialogs.DialogAvatarPicker;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.lib.Debug;

import java.util.HashMap;

public class ActivityBase extends ActionBarActivityBase {
    public static final int DEBUG_LEVEL = 1;

    public static final String ACTIVITY_OBJECT_INDEX = "ActivityObjectIndex";

    public static int getStartCount() {
        return _startCount;
    }

    private static int _startCount = 0;

    private static int _locationCount = 0;

    private static boolean _exit = false;

    private static boolean _restart = false;

    private static HashMap<Integer, Object> _activityObjectMap = new HashMap<Integer, Object>();

    private static int _activityObjectIndexLast = 0;

    private int _activityObjectIndex;

    private Object _activityObject;

    private LocalEventListener _listener;

    MenuItem _menuItemBroadcasting;

    private boolean _restartingActivity;

    private boolean _startedPlatform;

    private boolean _resumed;

    // Whether this activity may be used while the user is driving
    private boolean _allowUseWhileDriving = false;

    private boolean _production = true;

    View _viewRoot;

    boolean _keyboardUp;

    // Override to react to soft keyboard visibility changes
    public void onSoftKeyboardVisibilityChanged(boolean visible) {
    }
    
    public ActivityBase() {
        // The shared G instance is started before any lifecycle callback uses it.
        G.get().start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onCreate(" + savedInstanceState + ")");

        BoschUtils.registerApplication(getApplication());        
        
        // Load activity object index from saved instance state.
        if (savedInstanceState != null) {
            // A saved index is nonzero, so getActivityObjectIndex returns it instead of reading
            // the intent.
            _activityObjectIndex = savedInstanceState.getInt(ACTIVITY_OBJECT_INDEX, _activityObjectIndex);
        } else {
            // A fresh launch clears an earlier exit request.
            _exit = false;
        }

        //  Set the title of the activity.
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (Throwable t) {
            // ignore
        }

        super.onCreate(savedInstanceState);

        // The return value records whether this push started the platform; see didStartPlatform.
        _startedPlatform = G.get().getWindowManager().pushActivity(this);
    }

    @Override
    protected void onStart() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onStart()");

        super.onStart();

        // Every onStart is paired with the decrement in onStop, so the static counts reflect how
        // many activities are currently started.
        updateCounts(1, wantLocation() ? 1 : 0);

        // Listen for events indicating that there were changes to locations or tickets so we can animate the 'broadcasting' icon.
        if (_menuItemBroadcasting != null) {
            // The menu can be created before or after onStart, so both places register. The null
            // check prevents adding a second listener.
            if (_listener == null) {
                _listener = new LocalEventListener(this);
                G.get().getBriroto().addListener(_listener);
            }
            refreshBroadcastingAnimation(false);
        }
        // Exit and restart flags are static, so each activity that starts, restarts or resumes
        // finishes itself until the stack is gone.
        exitOrRestartIfNeeded();
    }

    @Override
    protected void onRestart() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onRestart()");

        super.onRestart();

        exitOrRestartIfNeeded();
    }

    @Override
    protected void onResume() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onResume()");

        _resumed = true;
        _restartingActivity = false;

        super.onResume();

        setActionBarTitle(null);

        // Pushed again on every resume, in addition to the push in onCreate.
        G.get().getWindowManager().pushActivity(this);
        G.get().getFacebookManager().extendAccessTokenIfNeeded(this);

        // Registered here and unregistered in onPause, so auto link and parking changes are only
        // handled while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(_linkChangedReceiver,
                new IntentFilter("AutoStateLinkChanged"));
        LocalBroadcastManager.getInstance(this).registerReceiver(_parkingChangedReceiver,
                new IntentFilter("AutoStateParkingChanged"));

        // Applies the current link state directly, since changes broadcast while paused were not
        // received.
        handleAutoLink();

        G.get().hideKeyboard(this);

        exitOrRestartIfNeeded();
        
        // Runs last in onResume, after handleAutoLink.
        AutoState.getInstance().setAutoMode(false);
    }

    @Override
    protected void onPause() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onPause()");

        _resumed = false;

        G.get().hideKeyboard(this);
        
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(_linkChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_parkingChangedReceiver);
    }

    @Override
    protected void onStop() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onStop()");

        super.onStop();

        // This must mirror the increment in onStart. If wantLocation() returns a different value
        // between onStart and onStop, the location count drifts and updates never stop, or stop
        // early.
        updateCounts(-1, wantLocation() ? -1 : 0);

        // Removes the listener added in onStart or onCreateOptionsMenu. The forced refresh then
        // stops any running animation.
        if (_listener != null) {
            G.get().getBriroto().removeListener(_listener);
            _listener = null;
        }
        refreshBroadcastingAnimation(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onSaveInstanceState(" + outState + ")");
        // Marks this instance as being recreated, so onDestroy keeps its activity object in the
        // static map for the new instance.
        _restartingActivity = true;

        // If we have an activity object index and we have something that can be used to write out its value, then write it out.
        if (_activityObjectIndex > 0 && outState != null) {
            outState.putInt(ACTIVITY_OBJECT_INDEX, _activityObjectIndex);
        }
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onRetainCustomNonConfigurationInstance()");
        // A retained non-configuration instance also means recreation, so the map entry must
        // survive onDestroy.
        _restartingActivity = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onDestroy() {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onDestroy(), restarting: " + _restartingActivity);

        super.onDestroy();

        G.get().getWindowManager().popActivity(this);

        // If we have an activity object index associated with this activity,
        // then when the activity has actually been completely destroyed, remove its association to the activity object.
        if( !_restartingActivity && getActivityObjectIndex( ) > 0 ) {
            _activityObjectMap.remove(_activityObjectIndex);
        }

        // Restarts only after the last started activity is gone and no exit was requested. The
        // flag is cleared first so the relaunched activity is not finished by
        // exitOrRestartIfNeeded.
        if (!_exit && _restart && _startCount == 0) {
            _restart = false;
            startActivity(new Intent(this, Briroto.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onConfigurationChanged(" + newConfig + ")");

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _menuItemBroadcasting = menu.findItem(R.id.menu_broadcasting);
        if (_menuItemBroadcasting != null) {
            // ok, we may have a menu item for the broadcasting icon.  yippee!
            ImageView image = (ImageView)getLayoutInflater().inflate(R.layout.menu_broadcasting, null);
            MenuItemCompat.setActionView(_menuItemBroadcasting, image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clicks on the custom action view are routed to the same handler as the menu
                    // item itself.
                    onOptionsItemSelected(_menuItemBroadcasting);
                }
            });
            // Listen for events indicating that there were changes to locations or tickets so we can animate the 'broadcasting' icon.
            if (_listener == null) {
                _listener = new LocalEventListener(this);
                G.get().getBriroto().addListener(_listener);
            }
            refreshBroadcastingAnimation(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;
        switch (item.getItemId())
        {
            // Up/home finishes this activity instead of navigating to a parent.
            case android.R.id.home:
            {
                finish();
                ret = true;
                break;
            }

            default:
            {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log(DEBUG_LEVEL, getClass().getSimpleName() + ".onActivityResult(requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + data + ")");

        switch (requestCode) {
            case 555:
                G.get().getFacebookManager().authorizeResult(requestCode, resultCode, data);
                break;
            case 14390:
                G.get().getEvernoteManager().authorizeResult(requestCode, resultCode, data);
                break;
            case 556:
                DialogAvatarPicker.onPickFromCameraComplete(data);
                break;
            case 557:
                DialogAvatarPicker.onPickFromGalleryComplete(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Checked after the switch, whichever branch ran. Backing out of the driver distraction
        // screen closes this activity.
        if (requestCode == AutoLibraries.DRIVER_DISTRACTION_CODE &&
                resultCode == AutoLibraries.DRIVER_DISTRACTION_END_CAUSE_BACK) {
            this.finish();
        }
        
        exitOrRestartIfNeeded();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        listenForSoftKeyboardChanges();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int opts = actionBar.getDisplayOptions();
            // The home button is enabled only when the layout already shows the up affordance.
            if ((opts & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                // Enable the 'up' button to be pressed.
                actionBar.setHomeButtonEnabled(true);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Plain starts go through startActivityForResult with request code 0, so onActivityResult
        // is called for them too. CLEAR_TOP is added here as in the override below.
        super.startActivityForResult(intent, 0);
    }

    public boolean isActivityResumed() {
        return _resumed;
    }

    static public int attachActivityObject( Intent intent, Object activityObject ) {
        // Store the activity object away for later.
        int activityObjectIndex = ++_activityObjectIndexLast;
        _activityObjectMap.put(activityObjectIndex, activityObject);

        // Attach it to the activity intent.
        intent.putExtra(ACTIVITY_OBJECT_INDEX, activityObjectIndex);

        // Return the key in case anyone needs it.
        return activityObjectIndex;
    }

    public int getActivityObjectIndex()
    {
        // 0 means "not looked up yet" and -1 means "looked up, none attached". The lookup runs at
        // most once per instance.
        if (_activityObjectIndex == 0) {
            // Get the index.
            _activityObjectIndex = -1;
            Intent intent = getIntent();
            if( intent != null )
            {
                _activityObjectIndex = intent.getIntExtra(ACTIVITY_OBJECT_INDEX, _activityObjectIndex);
            }
        }
        return _activityObjectIndex;
    }

    public Object getActivityObject( ) {
        if (_activityObject == null) {
            // Use the index to retrieve the activity object.
            int activityObjectIndex = getActivityObjectIndex( );
            // Without a positive index the result stays null, and the lookup repeats on each call.
            if( activityObjectIndex > 0 )
            {
                _activityObject = _activityObjectMap.get(activityObjectIndex);
            }
        }
        return _activityObject;
    }

    /**
     * Called when an Activity is about to be launched.
     * 
     * @param intent
     *            The intent used to create the activity.
     * @param requestCode
     *            The request code for this activity. This code is returned in the Activity.onActivityResult method when the
     *            activity has completed.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivityForResult(intent, requestCode);
    }

    protected boolean wantLocation() {
        return false;
    }

    /**
     * Counts are static and shared by every activity. The platform is turned on when the start
     * count goes from 0 to 1 and off when it returns to 0. For example, A starts (0→1,
     * setActive(true)), B starts (1→2), A stops (2→1) and B stops (1→0, setActive(false)).
     * Location works the same way.
     */
    private void updateCounts(int deltaStartCount, int deltaLocationCount) {
        int startCount = _startCount;
        int locationCount = _locationCount;

        _startCount += deltaStartCount;
        _locationCount += deltaLocationCount;

        Debug.log(DEBUG_LEVEL, "updateCounts(" + deltaStartCount + ", " + deltaLocationCount + "): " + _startCount + ", " + _locationCount);

        // If the start count just went to 1, then this is the first activity to start,
        // therefore activate the platform.
        if (startCount <= 0 && _startCount > 0) {
            Debug.log(DEBUG_LEVEL, "GBriroto.setActive(true)");
            G.get().setActive(true);
        }
        // If the start count was 1 and just went to 0, the app is shutting down
        // therefore deactivate the platform.
        else if (startCount > 0 && _startCount <= 0) {
            // Cleared when the last started activity stops, so the next launch handles its intent
            // again.
            Briroto._processedIntent = false;
            Debug.log(DEBUG_LEVEL, "GBriroto.setActive(false)");
            G.get().setActive(false);
        }

        // If the location count just went to 1, we want to start location updates.
        if (locationCount <= 0 && _locationCount > 0) {
            Debug.log(DEBUG_LEVEL, "GLocationManager.startLocation()");
            G.get().getBriroto().getLocationManager().startLocation();
        }
        // If the location count was 1 and just went to 0, it's time to stop location updates.
        else if (locationCount > 0 && _locationCount <= 0) {
            Debug.log(DEBUG_LEVEL, "GLocationManager.stopLocation(false)");
            G.get().getBriroto().getLocationManager().stopLocation(false);
        }
    }

    protected void setActionBarTitle(int stringId)
    {
        setActionBarTitle(getString(stringId));
    }

    protected void setActionBarTitle(String title)
    {
        // Set the title of the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (null == title) {
                // No title provided, so get current title.
                CharSequence cleanTitle = actionBar.getTitle();
                if (cleanTitle != null) {
                    title = cleanTitle.toString();
                    
                    // If the title contained an old serverDesc, strip it off.
                    int idx = title.indexOf(" [");
                    if (idx >= 0) {
                        title = title.substring(0, idx);
                    }
                }
            }
            
            // Update title to indicate server we are pointing at.
            String serverUrl = G.get().getStringPref("GlympseApiV2Server", "api.service.example");
            // _production starts true, so the background drawable is only replaced when the server
            // switches between the default host and another host.
            if (serverUrl.equals("api.service.example")) {
                if (!_production) {
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbarbackgrounding));
                    _production = true;
                }
            } else {
                if (_production) {
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbarbackgrounding_purple));
                    _production = false;
                }
                String serverDesc;
                if (serverUrl.equals("sandbox.service.example")) {
                    serverDesc = "[SANDBOX]";
                }
                else if (serverUrl.equals("dev.service.example")) {
                    serverDesc = "[DEV]";
                }
                else {
                    serverDesc = "[" + serverUrl + "]";
                }
                title += " " + serverDesc;
            }
            actionBar.setTitle(title);
        }
    }

    protected boolean didStartPlatform() {
        return _startedPlatform;
    }

    public boolean exitOrRestartIfNeeded()
    {
        // If we need to exit or restart, then do so.
        if (_exit || _restart) {
            finish();
            return true;
        }
        return false;
    }

    public void exit()
    {
        // Flag that we need to exit and finish the current activity.
        _exit = true;
        finish();
    }

    public void restart()
    {
        // Flag that we need to restart the application and
        // finish the current activity.
        _restart = true;
        finish();
    }

    static class StartAnimation implements Runnable
    {
        private AnimationDrawable _animationDrawable;

        StartAnimation(AnimationDrawable animationDrawable)
        {
            _animationDrawable = animationDrawable;
        }

        @Override
        public void run()
        {
            _animationDrawable.start();
        }
    }

    static class LocalEventListener implements GEventListener
    {
        final ActivityBase activity;

        LocalEventListener(ActivityBase activity)
        {
            this.activity = activity;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object r)
        {
            // Refresh the broadcasting icon on location related ticket events.
            if (1 == type && (code & 0x1e0080) != 0) {
                activity.refreshBroadcastingAnimation(false);
            }
        }
    }

    final void refreshBroadcastingAnimation(boolean suppress)
    {
        if (_menuItemBroadcasting != null) {
            // Update animation with latest counts.
            boolean hasActive = false;
            // A true suppress skips the history lookup and forces the inactive state. onStop uses
            // this to stop the animation.
            if (!suppress) {
                // Use GHistoryManager to determine if any invites are active or not.
                GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
                hasActive = historyManager != null ? historyManager.anyActive() : false;
            }
    
            // Get the drawable.
            ImageView image = (ImageView)MenuItemCompat.getActionView(_menuItemBroadcasting);
            Drawable drawable = image.getDrawable();
    
            // If have active tickets and drawable isn't already set to the broadcasting animation, then make it so.
            if (hasActive) {
                AnimationDrawable animationDrawable = null;
                if (drawable instanceof AnimationDrawable) {
                    animationDrawable = (AnimationDrawable)drawable;
                } else {
                    // Replaced only when the current drawable is not already an animation, so a
                    // running animation is not restarted.
                    animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.broadcasting_animation);
                    image.setImageDrawable(animationDrawable);
                }
                if (!animationDrawable.isRunning()) {
                    // Start is deferred through the image's message queue rather than called
                    // inline.
                    image.post(new StartAnimation(animationDrawable));
                }
            }
            // If there are no active tickets and the drawable is the broadcasting animation, then make it the regular 'broadcasting' menu item image.
            else if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                // Stopped before being replaced, so the old animation does not keep running after
                // it is swapped out.
                image.setImageDrawable(getResources().getDrawable(R.drawable.broadcasting));
            }
        }
    }
    
    private void listenForSoftKeyboardChanges() {
        _viewRoot = findViewById(android.R.id.content);
        if (_viewRoot != null) {
            _viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect rectangle = new Rect();
                    _viewRoot.getWindowVisibleDisplayFrame(rectangle);
                    int screenHeight = _viewRoot.getRootView().getHeight();
                    // A visible frame more than 100 px shorter than the root view counts as
                    // keyboard up. For example, 1920 − 1100 = 820 gives "up".
                    int keypadHeight = screenHeight - (rectangle.bottom - rectangle.top);

                    if (keypadHeight > 100) {
                        // The callback fires only on a change of state, not on every layout pass.
                        if (!_keyboardUp) {
                            _keyboardUp = true;
                            onSoftKeyboardVisibilityChanged(_keyboardUp);
                        }
                    } else {
                        if (_keyboardUp) {
                            _keyboardUp = false;
                            onSoftKeyboardVisibilityChanged(_keyboardUp);
                        }
                    }
                }
            });
        }
    }

    public boolean allowUseWhileDriving()
    {
        return _allowUseWhileDriving;
    }

    public void setAllowUseWhileDriving(boolean allowUseWhileDriving)
    {
        this._allowUseWhileDriving = allowUseWhileDriving;
    }

    protected void onAutoLinkOff()
    {
        handleAutoLink();
    }

    protected void onAutoLinkOn()
    {
        handleAutoLink();
    }

    private BroadcastReceiver _linkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AutoState.getInstance().isLink()) {
                // Auto mode is started before the subclass hook runs.
                AutoLibraries.getInstance().startAutoMode(context);
                onAutoLinkOn();
            } else {
                onAutoLinkOff();
            }
        }
    };

    private BroadcastReceiver _parkingChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAutoLink();
        }
    };

    protected void handleAutoLink()
    {
        if (AutoState.getInstance().isLink()) {
            // While linked, the activity is forced into landscape. The driver distraction screen
            // shows if the library option asks for it, or if the activity is not allowed during
            // driving and the car is not parked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            boolean showDialog = AutoLibraries.getInstance().getBooleanOption(
                    IAutoLibrary.AutoOption.DRIVER_DISTRACTION_ON_LINK);
            boolean parking = AutoState.getInstance().isParking();
            // Driving without permission to use the app always shows the driver distraction screen.
            if (!_allowUseWhileDriving && !parking) {
                showDialog = true;
            }
            if (showDialog) {
                AutoLibraries.getInstance().doDriverDistraction(this, this);
            }

        } else {
            // Unlinking releases the forced orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
