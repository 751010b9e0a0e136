package com.briroto.android.briroto.automode;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.briroto.android.api.GEventListener;
import com.briroto.android.briroto.ActivityMapBase;
import com.briroto.android.briroto.DialogViewers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.AutoState;

/*
 * Full-screen map shown in auto mode.
 */
public class ActivityAutoMap extends ActivityMapBase
        implements ActionBar.OnNavigationListener, GEventListener, Runnable
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the map fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setup layout.
        setContentView(R.layout.act_auto_map);
        // Set after setContentView, and chooses the auto layout for users shown on the map.
        _layoutMapUserResID = R.layout.map_user_auto;
        setAllowUseWhileDriving(true);
    }

    /**
     * When the auto link drops, returns to the Briroto activity. CLEAR_TOP removes the screens
     * above an existing instance, and NEW_TASK allows the start from this callback.
     */
    @Override
    protected void onAutoLinkOff()
    {
        super.onAutoLinkOff();
        Intent intent = new Intent(this, Briroto.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Auto mode is set again on every resume, including a return from another screen.
        AutoState.getInstance().setAutoMode(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_friends:
            {
                G.get().getWindowManager().pushDialog(DialogViewers.newInstance());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
