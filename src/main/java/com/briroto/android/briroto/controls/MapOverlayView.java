/*
 * Fades in a clickable overlay that holds a pager of map action fragments in one row of two
 * columns, with a dots indicator tied to the pager. The constructor inflates the layout, starts
 * fully transparent and gives the pager an adapter built on the hosting activity's fragment
 * manager. show() later animates alpha to 1 over 400 ms. The adapter reads actionListener each
 * time it builds a fragment, so fragments built before setActionListener get a null listener.
 */
package com.briroto.android.briroto.controls;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ui.MapActionFragment;

/**
 * Overlay with paged map actions.
 */
public class MapOverlayView extends FrameLayout {

    private GridViewPager pager;
    private DotsPageIndicator pageIndicator;
    private MapPagerAdapter adapter;
    private MapActionFragment.MapActionListener actionListener;

    public MapOverlayView(Context context) {
        this(context, null, 0);
    }

    public MapOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_map_overlay_pager, this, true);

        setBackgroundResource(R.color.dismiss_overlay_bg);
        // A clickable view consumes the touches it receives, so taps on the overlay do not fall
        // through to the views behind it.
        setClickable(true);

        pager = (GridViewPager) findViewById(R.id.pager);
        pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);

        // Laid out but invisible until show() fades it in.
        setAlpha(0.0f);

        pageIndicator.setPager(pager);
        // Only a FragmentActivity host is accepted; any other context throws while the view is
        // being constructed. getFragmentManager here is the platform Activity method, which
        // returns the android.app manager type the adapter takes.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            adapter = new MapPagerAdapter(activity.getFragmentManager());
            pager.setAdapter(adapter);
        } else {
            throw new RuntimeException("MapOverlayView should live inside a FragmentActivity.");
        }
    }

    public void setActionListener(MapActionFragment.MapActionListener listener) {
        actionListener = listener;
    }

    /**
     * Shows the overlay with a fade-in animation.
     */
    public void show() {
        animate().alpha(1).setDuration(400).start();
    }

    /**
     * Supplies MapActionFragments to MapOverlayView's pager.
     */
    private class MapPagerAdapter extends FragmentGridPagerAdapter {
        public MapPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getRowCount() {
            return 1;
        }
        @Override
        public int getColumnCount(int row) {
            return 2;
        }
        @Override
        public Fragment getFragment(int row, int column) {
            // Columns 0 and 1 each get a new fragment with their column index and the listener
            // held at that moment.
            return MapActionFragment.newInstance(column, actionListener);
        }
    }
}
