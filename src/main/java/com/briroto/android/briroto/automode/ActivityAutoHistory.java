/*
 * Lists the ticket history as AutoTicketDetail views in a scrolling host, rebuilt from the history
 * manager on every resume. UpdateDetailTimer refreshes each detail's time every 5 seconds between
 * onResume and onPause. An "AutoTicketSent" local broadcast, registered from onCreate to
 * onDestroy, scrolls the list back to its start through ActivityAutoHistoryScrollReceiver. The
 * friends menu item opens the viewers dialog.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.DialogViewers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

import java.util.ArrayList;

/*
 * Shows the ticket history while in auto mode.
 */
public class ActivityAutoHistory extends AutoActivityBase
{
    private LinearLayout _horzTicketHost;
    /**
     * Package-private; ActivityAutoHistoryScrollReceiver scrolls it directly.
     */
    View _scroller;
    ArrayList<AutoTicketDetail> _details = new ArrayList<>();
    /**
     * Bound to the constructing thread's looper, so timer runs happen on the thread that owns the
     * detail views.
     */
    Handler _handler = new Handler();
    private TextView _emptyText;
    private UpdateDetailTimer _timer = new UpdateDetailTimer(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create the view.
        setContentView(R.layout.act_auto_history);
        _horzTicketHost = (LinearLayout)findViewById(R.id.horizontalLayout);
        _scroller = findViewById(R.id.horizontalScroller);
        // findViewById gives null when the inflated layout lacks horizontalScroller, so the
        // vertical scroller is used instead.
        if (_scroller == null)
        {
            _scroller = findViewById(R.id.verticalScroller);
        }
        _emptyText = (TextView) findViewById(R.id.emptyText);
        setAllowUseWhileDriving(true);

        LocalBroadcastManager.getInstance(this).registerReceiver(_ticketSentReceiver, new IntentFilter("AutoTicketSent"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_ticketSentReceiver);
    }

    /**
     * Created during construction, before onCreate registers it, so registration and
     * unregistration see the same receiver.
     */
    private BroadcastReceiver _ticketSentReceiver = new ActivityAutoHistoryScrollReceiver(this);

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the pending post stops the loop, because the timer reposts only from inside
        // run.
        _handler.removeCallbacks(_timer);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateHistory();
        // The list was just rebuilt, so the first time refresh is due 5 seconds later.
        _handler.postDelayed(_timer, 5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_auto_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_friends:
                // Returning true marks the item handled; every other id falls through to the base
                // class.
                G.get().getWindowManager().pushDialog(DialogViewers.newInstance());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateHistory()
    {
        // Both the views and _details are emptied first, so repeated resumes never duplicate
        // entries.
        _horzTicketHost.removeAllViews();
        _details.clear();
        int orientation = getResources().getConfiguration().orientation;
        boolean isHorizontal = Configuration.ORIENTATION_LANDSCAPE == orientation;
        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        if (null != historyManager) {
            GArray<GTicket> pHistory = historyManager.getTickets();
            if (null != pHistory) {
                for (int k = 0; k < pHistory.length(); ++k) {
                    GTicket pCurrentTicket = pHistory.at(k);
                    AutoTicketDetail detail = new AutoTicketDetail(this);
                    detail.setId(k);
                    if (isHorizontal) {
                        // Landscape gives each detail its content width and full height; portrait
                        // makes each fill both.
                        detail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        detail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    detail.setMode(AutoTicketDetail.Mode.Mode_History);
                    // The index k is also the view id set above, so ids match history positions 0
                    // to length minus one.
                    detail.setTicket(pCurrentTicket, k);
                    _details.add(detail);
                    _horzTicketHost.addView(detail);
                }
            }
        }
        // A null manager or array leaves _details empty. For example, zero tickets hides the
        // scroller and shows the empty text; five tickets does the opposite.
        _scroller.setVisibility(0 == _details.size() ? View.GONE : View.VISIBLE);
        _emptyText.setVisibility(0 == _details.size() ? View.VISIBLE : View.GONE);
    }

    /*
     * Refreshes the time shown on every ticket detail every 5 seconds.
     */
    static class UpdateDetailTimer implements Runnable
    {
        final ActivityAutoHistory activity;

        UpdateDetailTimer(ActivityAutoHistory activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            for (AutoTicketDetail detail : activity._details)
            {
                detail.updateTime();
            }
            // Each run schedules the next one 5 seconds later, until onPause removes it.
            activity._handler.postDelayed(this, 5000);
        }
    }
}
