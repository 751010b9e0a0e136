// Stand-in for android.support.wearable.view.GridViewPager of the Wearable Support Library
// (com.google.android.support:wearable, Google's repository only, not on Maven Central): shows one
// page of a GridPagerAdapter at a time; a horizontal fling moves between columns, a vertical one
// between rows (column 0 of the new row).
package android.support.wearable.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout
{
    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnPageChangeListener
    {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private GridPagerAdapter _adapter;
    private OnPageChangeListener _listener;
    private int _row;
    private int _column;
    private Object _current;
    private final GestureDetector _gestures;
    private final DataSetObserver _observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            setCurrentItem(Math.min(_row, Math.max(0, _adapter.getRowCount() - 1)), 0);
        }
    };

    public GridViewPager(Context context)
    {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (View.NO_ID == getId())
        {
            setId(View.generateViewId());
        }
        _gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                if (Math.abs(velocityX) > Math.abs(velocityY))
                {
                    setCurrentItem(_row, _column + (velocityX < 0 ? 1 : -1));
                }
                else
                {
                    setCurrentItem(_row + (velocityY < 0 ? 1 : -1), 0);
                }
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter adapter)
    {
        if (null != _adapter)
        {
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = adapter;
        _current = null;
        _row = 0;
        _column = 0;
        if (null != _adapter)
        {
            _adapter.registerDataSetObserver(_observer);
            setCurrentItem(0, 0);
        }
    }

    public GridPagerAdapter getAdapter()
    {
        return _adapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        _listener = listener;
    }

    //! x is the column, y the row.
    public Point getCurrentItem()
    {
        return new Point(_column, _row);
    }

    public void setCurrentItem(int row, int column)
    {
        if (null == _adapter || row < 0 || row >= _adapter.getRowCount()
                || column < 0 || column >= _adapter.getColumnCount(row))
        {
            return;
        }
        if (null != _current)
        {
            _adapter.destroyItem(this, _row, _column, _current);
        }
        _row = row;
        _column = column;
        _current = _adapter.instantiateItem(this, row, column);
        if (null != _listener)
        {
            _listener.onPageSelected(row, column);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        _gestures.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return _gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
