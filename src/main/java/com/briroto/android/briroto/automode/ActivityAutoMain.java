/*
 * Acts as the auto-mode home screen: three buttons open the favorites, map and history screens,
 * and the menu offers the viewers dialog or a toast with display sizes. While the activity exists,
 * an "AutoTicketSent" local broadcast makes it open the history screen through
 * ActivityAutoMainStartHistoryReceiver. Back broadcasts EXIT_AUTOMODE locally before finishing.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.briroto.android.briroto.DialogViewers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.AutoLibraries;
import com.briroto.android.briroto.partners.IAutoLibrary;

/**
 * Main Activity Host for Auto
 */
public class ActivityAutoMain extends AutoActivityBase implements View.OnClickListener
{
    /**
     * Action of the local broadcast that onBackPressed sends when leaving auto mode.
     */
    public static final String EXIT_AUTOMODE = "ExitAutoMode";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_auto_main);

        ActionBar ab = getSupportActionBar();
        // Unless the auto library allows backing out of car mode, the action bar's home and up
        // controls are turned off.
        if(!AutoLibraries.getInstance().getBooleanOption(IAutoLibrary.AutoOption.ALLOW_BACK_OUT_OF_CAR_MODE))
        {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
        }

        ((Button)findViewById(R.id.button_favorites)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_map)).setOnClickListener(this);
        ((Button)findViewById(R.id.button_history)).setOnClickListener(this);

        setAllowUseWhileDriving(true);

        // Kept registered until onDestroy, so a sent ticket can open history even while another
        // auto screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(_ticketSentReceiver, new IntentFilter("AutoTicketSent"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_ticketSentReceiver);
    }

    private BroadcastReceiver _ticketSentReceiver = new ActivityAutoMainStartHistoryReceiver(this);

    @Override
    public void onClick(View v)
    {
        // Each button id starts its own screen on top of this one; clicks from any other view do
        // nothing.
        switch(v.getId())
        {
            case R.id.button_favorites:
                startActivity(new Intent(this, ActivityAutoFavorites.class));
                break;
            case R.id.button_map:
                startActivity(new Intent(this, ActivityAutoMap.class));
                break;
            case R.id.button_history:
                startActivity(new Intent(this, ActivityAutoHistory.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auto_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_friends:
                G.get().getWindowManager().pushDialog(DialogViewers.newInstance());
                // Both handled items return true; any other id goes to the base class.
                return true;
            case R.id.action_displayinfo:
            {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics pDisplayMetrics = new DisplayMetrics();
                display.getMetrics(pDisplayMetrics);
                // Shows the display's width and height, its density in DPI, and the metrics pixel
                // size side by side in one long toast, using the application context.
                Toast.makeText(getApplicationContext(), "Display: (" + Integer.toString(display.getWidth()) + "x" + Integer.toString(display.getHeight()) + " @ " + Integer.toString(pDisplayMetrics.densityDpi) + " DPI [" + Integer.toString(pDisplayMetrics.widthPixels) + "x" + Integer.toString(pDisplayMetrics.heightPixels) + "]", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Sent before finishing, so local receivers for EXIT_AUTOMODE learn that auto mode is
        // ending; the default back handling is not called.
        Intent intent = new Intent(EXIT_AUTOMODE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        this.finish();
    }

    /**
     * Public so the broadcast receiver can open history; each call starts a new history activity.
     */
    public void startHistoryActivity()
    {
        startActivity(new Intent(this, ActivityAutoHistory.class));
    }
}
