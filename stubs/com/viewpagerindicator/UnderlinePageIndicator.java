// Stand-in for com.viewpagerindicator.UnderlinePageIndicator of Jake Wharton's ViewPagerIndicator
// library (no registry serves it): a line under the current page of a ViewPager, one page's width
// long, that follows the scrolling. Only the members the app's member and user panels call.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class UnderlinePageIndicator extends View implements PageIndicator
{
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager _viewPager;
    private ViewPager.OnPageChangeListener _listener;
    private int _currentPage;
    private float _positionOffset;

    public UnderlinePageIndicator(Context context)
    {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _paint.setColor(Color.WHITE);
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        if (_viewPager != null)
        {
            _viewPager.removeOnPageChangeListener(this);
        }
        _viewPager = view;
        _viewPager.addOnPageChangeListener(this);
        _currentPage = _viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        _listener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = ((_viewPager == null) || (_viewPager.getAdapter() == null)) ? 0 : _viewPager.getAdapter().getCount();
        if (count == 0)
        {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (_currentPage + _positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), _paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        _currentPage = position;
        _positionOffset = positionOffset;
        invalidate();
        if (_listener != null)
        {
            _listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        _currentPage = position;
        _positionOffset = 0;
        invalidate();
        if (_listener != null)
        {
            _listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (_listener != null)
        {
            _listener.onPageScrollStateChanged(state);
        }
    }
}
