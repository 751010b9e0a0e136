// Stand-in for com.viewpagerindicator.PageIndicator of Jake Wharton's ViewPagerIndicator library
// (no registry serves it): only the members the app's member and user panels call.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
