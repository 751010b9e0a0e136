// Stand-in for android.support.wearable.view.DotsPageIndicator of the Wearable Support Library
// (com.google.android.support:wearable, Google's repository only, not on Maven Central): one dot
// per column of the pager's current row, the current column's dot filled. It listens to the pager
// and passes page changes on to its own listener.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View implements GridViewPager.OnPageChangeListener
{
    private GridViewPager _pager;
    private GridViewPager.OnPageChangeListener _listener;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsPageIndicator(Context context)
    {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager)
    {
        _pager = pager;
        _pager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(GridViewPager.OnPageChangeListener listener)
    {
        _listener = listener;
    }

    @Override
    public void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels)
    {
        if (null != _listener)
        {
            _listener.onPageScrolled(row, column, rowOffset, columnOffset, rowOffsetPixels, columnOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int row, int column)
    {
        invalidate();
        if (null != _listener)
        {
            _listener.onPageSelected(row, column);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (null != _listener)
        {
            _listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int dot = (int)(8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(dot * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (null == _pager || null == _pager.getAdapter() || 0 == _pager.getAdapter().getRowCount())
        {
            return;
        }
        int row = _pager.getCurrentItem().y;
        int columns = _pager.getAdapter().getColumnCount(row);
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (columns - 1)) / 2f;
        for (int column = 0; column < columns; ++column)
        {
            _paint.setColor(column == _pager.getCurrentItem().x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + column * step, getHeight() / 2f, radius, _paint);
        }
    }
}
