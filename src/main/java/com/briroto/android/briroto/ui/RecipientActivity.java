/*
 * Shows a watch grid of share recipients, one row per contact list, and hands the chosen ticket to
 * a confirmation screen. Views, adapter and banner animations are wired only after the stub
 * inflates its layout, so those fields stay null until then. On resume the activity registers for
 * connection events and then either starts the connection or requests six lists at once. Each list
 * result is stored in TicketCache and counted by the adapter, which reports back through
 * GridReadyListener to swap the loading view for the pager. A change of pager row triggers the
 * category banner.
 */
package com.briroto.android.briroto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.briroto.util.TicketCache;
import com.briroto.android.rpc.RpcMethods;

import java.util.concurrent.TimeUnit;

public class RecipientActivity extends Activity implements GridViewPager.OnPageChangeListener, GEventListener {

    /**
     * Request code matched in onActivityResult; a successful confirmation carrying this code
     * closes the activity.
     */
    public static final int CONFIRM_CODE = 701;

    private View loadingLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private GridViewPager pager;
    private RecipientViewPagerAdapter pagerAdapter;
    private DotsPageIndicator pageIndicator;

    /**
     * Row last shown in the category banner; it starts at -1 so the first selected row, row 0
     * included, always triggers the banner.
     */
    private int currentRowIndex = -1;

    private TextView categoryBanner;
    private Animation bannerFadeOutAnimation;
    private Animation bannerHoldAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_activity_share_grid);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                loadingLayout = stub.findViewById(R.id.loading_layout);
                progressBar = (ProgressBar) stub.findViewById(R.id.progress_bar);
                progressText = (TextView) stub.findViewById(R.id.progress_text);

                pageIndicator = (DotsPageIndicator) stub.findViewById(R.id.page_indicator);

                pager = (GridViewPager) stub.findViewById(R.id.pager);
                pagerAdapter = new RecipientViewPagerAdapter(getFragmentManager());
                pagerAdapter.setContext(RecipientActivity.this);
                // The adapter calls rowChangeBanner from displayRowCategory, so the banner's text
                // and icon come from the adapter's row mapping.
                pagerAdapter.setRowChangeListener(rowChangeBanner);
                pager.setAdapter(pagerAdapter);

                //Attach the page change listener to the page indicator
                pageIndicator.setOnPageChangeListener(RecipientActivity.this);
                pageIndicator.setPager(pager);

                categoryBanner = (TextView) findViewById(R.id.category_banner);

                // Fades from full to zero opacity over one second; fill-after keeps the banner
                // invisible once the fade ends.
                bannerFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                bannerFadeOutAnimation.setDuration(1000);
                bannerFadeOutAnimation.setFillEnabled(true);
                bannerFadeOutAnimation.setFillAfter(true);

                // Holds the banner at full opacity for two seconds, and its end listener then
                // starts the fade, so each row change shows the banner for about three seconds in
                // total.
                bannerHoldAnimation = new AlphaAnimation(1.0f, 1.0f);
                bannerHoldAnimation.setDuration(2000);
                bannerHoldAnimation.setFillEnabled(true);
                bannerHoldAnimation.setFillAfter(true);
                bannerHoldAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        categoryBanner.startAnimation(bannerFadeOutAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Clear the flag to stop the briroto from staying awake indefinitely
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Mirrors the addListener in onResume, so events are handled only while the activity is in
        // the foreground.
        ConnectionHolder.instance().getEventsProxy().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Set the flag so that the briroto won't go to sleep automatically, will re-clear it when this activity is paused
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ConnectionHolder.instance().getEventsProxy().addListener(this);

        // Without a connection, init starts one and the lists are requested later, when a
        // connection event with bit 1 arrives in eventsOccurred.
        if (!ConnectionHolder.instance().hasRpcConnection()) {
            ConnectionHolder.instance().init(this);
        } else {
            //Start the rpc timeout on first call
            ConnectionHolder.instance().startRpcTimeout();

            RpcMethods.getFavorites(ConnectionHolder.getConsumer());
            RpcMethods.getRecentTickets(ConnectionHolder.getConsumer(), true, false);
            // The call log request gets a 24-hour span expressed as 86,400,000 milliseconds.
            RpcMethods.getCallLog(ConnectionHolder.getConsumer(), TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));
            RpcMethods.getCalendarEvents(ConnectionHolder.getConsumer());
            RpcMethods.getPhoneFavorites(ConnectionHolder.getConsumer());
            RpcMethods.getSocialTokens(ConnectionHolder.getConsumer());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (CONFIRM_CODE == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    public void onRecipientClick(View view) {
        // getCurrentItem gives x as the column and y as the row, so the coordinates are swapped
        // into the adapter's (row, column) order.
        Point cell = pager.getCurrentItem();
        // Reads through the adapter's static row mapping, so no adapter instance is needed here.
        GTicket ticket = RecipientViewPagerAdapter.getTicketForCoordinate(cell.y, cell.x);

        // The intent below carries no extras; the chosen ticket is left in TicketCache's pending
        // list instead.
        TicketCache.pushPendingSentTickets(ticket);

        Intent confirmIntent = new Intent(RecipientActivity.this, ConfirmActivity.class);
        // SINGLE_TOP keeps a second confirm screen from being created if one is already on top.
        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(confirmIntent, CONFIRM_CODE);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type0, int type1, Object obj) {
        //cancel connection timeout runnable
        ConnectionHolder.instance().cancelRpcTimeout();

        //Connection state changes: request all lists when ready, leave on error
        if (type0 == 1) {
            // When bit 1 is set, the same six requests as in onResume are sent; otherwise, if bit
            // 4 is set, a toast is shown and the activity closes.
            if ((type1 & 1) != 0) {
                RpcMethods.getFavorites(ConnectionHolder.getConsumer());
                RpcMethods.getRecentTickets(ConnectionHolder.getConsumer(), true, false);
                RpcMethods.getCallLog(ConnectionHolder.getConsumer(), TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));
                RpcMethods.getCalendarEvents(ConnectionHolder.getConsumer());
                RpcMethods.getPhoneFavorites(ConnectionHolder.getConsumer());
                RpcMethods.getSocialTokens(ConnectionHolder.getConsumer());
            } else if ((type1 & 4) != 0) {
                Toast.makeText(this, "Handset connection unavailable", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        //Results of the list requests
        if (type0 == 2) {
            // Only the first matching bit is handled per event, tested in the order 8, 0x800, 2,
            // 1, 0x10, 4. Each result is stored in TicketCache before the adapter recounts that
            // list.
            if ((type1 & 8) != 0) {
                TicketCache.setFavorites((GArray<GTicket>)obj);
                pagerAdapter.setupFavorites(gridReadyListener);
            }
            else if ((type1 & 0x800) != 0) {
                GArray<GTicket> recents = (GArray<GTicket>) obj;
                // Null, empty or checkForStats-positive recents are dropped; the old count stays
                // and the grid-ready callback is skipped for this event.
                if (recents != null && recents.length() > 0 && !ActivityHelpers.checkForStats(recents)) {
                    TicketCache.setRecents(recents);
                    pagerAdapter.setupRecents(gridReadyListener);
                }
            }
            else if ((type1 & 2) != 0) {
                TicketCache.setCallLog((GArray<GInvite>)obj);
                pagerAdapter.setupCallLogs(gridReadyListener);
            }
            else if ((type1 & 1) != 0) {
                TicketCache.setCalendarEvents((GArray<GTicket>)obj);
                pagerAdapter.setupCalendar(gridReadyListener);
            }
            else if ((type1 & 0x10) != 0) {
                TicketCache.setSocial((GPrimitive)obj);
                pagerAdapter.setupSocial(gridReadyListener);
            }
            else if ((type1 & 4) != 0) {
                TicketCache.setPhoneFavorites((GArray<GTicket>)obj);
                pagerAdapter.setupPhoneFavorites(gridReadyListener);
            }
        }
    }

    /**
     * Runs after each list result the adapter accepts, so it can fire several times, and it
     * decides between pager and empty message from the rows present so far.
     */
    public class GridReadyListener {

        public void onGridReady() {
            // A zero row count hides only the spinner and shows the no-contacts text. A later list
            // with entries still switches to the pager, because loadingLayout is hidden only in
            // this branch.
            if (0 != pagerAdapter.getRowCount()) {
                loadingLayout.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
                // Shows the banner for row 0 each time the grid is reported ready with rows.
                pagerAdapter.displayRowCategory(0);
            } else {
                progressBar.setVisibility(View.GONE);
                progressText.setText(getString(R.string.no_contacts));
            }
        }
    }

    //The GridReadyListener call back object
    private GridReadyListener gridReadyListener = new GridReadyListener();

    //Row change listener in charge of mostly triggering
    //the alert-style row change category banner.
    //It has callbacks that are called in page change callbacks
    private class RowChangeBanner implements RecipientViewPagerAdapter.RowChangeListener {
        /**
         * Social rows pass a null drawable, which leaves the banner without a left icon.
         */
        public void onRowChange(String formattedRowTitle, Drawable drawable) {
            categoryBanner.setText(formattedRowTitle);
            categoryBanner.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Starting the hold animation replaces any running banner animation, so a quick second
            // row change restarts the full three-second show.
            categoryBanner.startAnimation(bannerHoldAnimation);
        }
    }

    private RowChangeBanner rowChangeBanner = new RowChangeBanner();

    /*
    * Page change callback
    * */

    @Override
    public void onPageScrollStateChanged(int scrollState) {
    }

    @Override
    public void onPageScrolled(int i, int i2, float v, float v2, int i3, int i4) {
    }

    /**
     * Called when the grid view pager page changes; used to restart the text animations
     *
     * @param originRow    origin row
     * @param originColumn origin column
     */
    @Override
    public void onPageSelected(int originRow, int originColumn) {
        ((RecipientFragment) pagerAdapter.getFragment(originRow, originColumn)).onFocus();

        // Moving between columns within a row leaves the banner alone; only a change of row
        // updates it.
        if (originRow != currentRowIndex) {
            currentRowIndex = originRow;
            pagerAdapter.displayRowCategory(currentRowIndex);
        }
    }
}
