/*
 * Lists the favorite tickets as AutoTicketDetail views in a scrolling host. The list is rebuilt
 * from the favorites manager on every resume. UpdateDetailTimer then refreshes each detail's time
 * every 5 seconds until onPause cancels it. An "AutoTicketSent" local broadcast, registered from
 * onCreate to onDestroy, closes the screen through ActivityAutoFavoritesFinishReceiver.
 */
package com.briroto.android.briroto.automode;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

import java.util.ArrayList;

/*
 * Shows the favorite tickets while in auto mode.
 */
public class ActivityAutoFavorites extends AutoActivityBase
{
    private LinearLayout _horzTicketHost;
    private View _scroller;
    ArrayList<AutoTicketDetail> _details = new ArrayList<>();
    /**
     * Built with no looper argument, so it posts to the thread that constructs the activity, and
     * the timer runs on that thread, where it can touch the detail views.
     */
    Handler _handler = new Handler();
    private TextView _emptyText;
    private UpdateDetailTimer _timer = new UpdateDetailTimer(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create the view.
        setContentView(R.layout.act_auto_favorites);
        _horzTicketHost = (LinearLayout)findViewById(R.id.horizontalLayout);
        _scroller = findViewById(R.id.horizontalScroller);
        // findViewById returns null when the inflated layout has no horizontalScroller, so the
        // vertical one is used instead; whichever is found is what updateFavorites shows or hides.
        if (_scroller== null)
        {
            _scroller = findViewById(R.id.verticalScroller);
        }
        _emptyText = (TextView)findViewById(R.id.emptyText);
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
     * A field initializer, so the receiver exists before onCreate registers it and is the same
     * object onDestroy unregisters.
     */
    private BroadcastReceiver _ticketSentReceiver = new ActivityAutoFavoritesFinishReceiver(this);

    @Override
    public void onPause()
    {
        super.onPause();
        // Removes the pending post; the timer only reposts itself when it runs, so this ends the
        // 5-second loop while paused.
        _handler.removeCallbacks(_timer);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateFavorites();
        _handler.postDelayed(_timer, 5000);
    }

    public void updateFavorites()
    {
        // Clearing both the host and _details first makes each resume rebuild the list instead of
        // appending to it.
        _horzTicketHost.removeAllViews();
        _details.clear();
        int orientation = getResources().getConfiguration().orientation;
        boolean isHorizontal = Configuration.ORIENTATION_LANDSCAPE == orientation;
        GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
        if (null != favoritesManager) {
            GArray<GTicket> pFavorites = favoritesManager.getFavorites();
            if (null != pFavorites) {
                for (int k = 0; k < pFavorites.length(); ++k) {
                    GTicket pCurrentTicket = pFavorites.at(k);
                    AutoTicketDetail detail = new AutoTicketDetail(this);
                    detail.setId(k);
                    if (isHorizontal) {
                        // In landscape each detail is only as wide as its content and fills the
                        // height; otherwise it fills both directions.
                        detail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        detail.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    detail.setMode(AutoTicketDetail.Mode.Mode_Favorite);
                    // k serves as both the view id and the ticket position, so ids run from 0 to
                    // length minus one.
                    detail.setTicket(pCurrentTicket, k);
                    _details.add(detail);
                    _horzTicketHost.addView(detail);
                }
            }
        }
        // A null manager or array leaves _details empty. With zero favorites the scroller is
        // hidden and the empty text shows; with three, the reverse.
        _scroller.setVisibility(0 == _details.size() ? View.GONE : View.VISIBLE);
        _emptyText.setVisibility(0 == _details.size() ? View.VISIBLE : View.GONE);
    }

    /*
     * Refreshes the time shown on every ticket detail every 5 seconds.
     */
    static class UpdateDetailTimer implements Runnable
    {
        final ActivityAutoFavorites activity;

        UpdateDetailTimer(ActivityAutoFavorites activity)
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
            // Reposting itself keeps the refresh going every 5 seconds until onPause removes it.
            activity._handler.postDelayed(this, 5000);
        }
    }
}
