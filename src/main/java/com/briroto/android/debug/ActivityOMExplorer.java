package com.briroto.android.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.debug.tab.TabActivity;
import com.briroto.android.debug.views.ActivityOMBase;
import com.briroto.android.debug.views.ActivityOMFiles;
import com.briroto.android.debug.views.ActivityOMGeneral;
import com.briroto.android.debug.views.ActivityOMGroups;
import com.briroto.android.debug.views.ActivityOMTickets;
import com.briroto.android.debug.views.ActivityOMUsers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.Timer;

/**
 * Developer tool: browses the core's object model (general state, users, tickets, groups and the
 * core's files) in tabs, refreshing the shown tab every few seconds. The core comes from the
 * GBrirotoHolder class named by extra "BRIROTO_API_HOLDER".
 */
public class ActivityOMExplorer extends TabActivity
{
    //! The explorer that is open, and the core it shows; the tab screens read both.
    public static ActivityOMExplorer _this;
    public static GBrirotoPrivate _briroto;

    private static final long REFRESH_PERIOD_MS = 3000;

    private static final NamedClassRef[] TABS = {
        new NamedClassRef(ActivityOMGeneral.class, "General"),
        new NamedClassRef(ActivityOMUsers.class, "Users"),
        new NamedClassRef(ActivityOMTickets.class, "Tickets"),
        new NamedClassRef(ActivityOMGroups.class, "Groups"),
        new NamedClassRef(ActivityOMFiles.class, "Files"),
    };

    public final Handler handler = new Handler(Looper.getMainLooper());
    //! Refreshes the shown tab: updateActivity(getCurrentActivity()).
    public final Runnable refreshRunnable = new TaskDispatcher(0, this);
    private Timer _timer;

    //! Fills a tab screen from the core; tabs call it once their views exist.
    public void updateActivity(Activity activity)
    {
        if (activity instanceof ActivityOMBase)
        {
            try
            {
                ((ActivityOMBase)activity).update();
            }
            catch (Exception e)
            {
                Debug.ex(e, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _this = this;
        try
        {
            String holderClass = getIntent().getStringExtra("BRIROTO_API_HOLDER");
            GBrirotoHolder holder = (GBrirotoHolder)Class.forName(holderClass).getDeclaredConstructor().newInstance();
            _briroto = (GBrirotoPrivate)holder.getBriroto();
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
            finish();
            return;
        }

        for (NamedClassRef tab : TABS)
        {
            addTab(tab.name, new Intent(this, tab.type));
        }
        commit();
        restoreTabState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _timer = new Timer();
        _timer.schedule(new ExplorerRefreshTask(this), REFRESH_PERIOD_MS, REFRESH_PERIOD_MS);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (null != _timer)
        {
            _timer.cancel();
            _timer = null;
        }
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (this == _this)
        {
            _this = null;
            _briroto = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // A tab that is inside something (e.g. an open file) goes back there first.
        Activity current = getCurrentActivity();
        if ((current instanceof ActivityOMBase) && ((ActivityOMBase)current).canProcessBackKey())
        {
            ((ActivityOMBase)current).processBackKey();
            return;
        }
        super.onBackPressed();
    }
}
