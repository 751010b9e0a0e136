// Stand-in for android.support.wearable.view.WatchViewStub of the Wearable Support Library
// (com.google.android.support:wearable, Google's repository only, not on Maven Central): picks the
// watch-shape layout and tells its listener once it is inflated. The stand-in inflates the layout
// named by android:layout, if any, into itself (a round/rect choice needs a watch); its own
// children count as the inflated layout.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout
{
    public interface OnLayoutInflatedListener
    {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int _layoutId;
    private boolean _inflated;
    private OnLayoutInflatedListener _listener;

    public WatchViewStub(Context context)
    {
        this(context, null);
    }

    public WatchViewStub(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout });
        _layoutId = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener)
    {
        _listener = listener;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                inflate();
            }
        });
    }

    private void inflate()
    {
        if (!_inflated)
        {
            _inflated = true;
            if (0 != _layoutId)
            {
                LayoutInflater.from(getContext()).inflate(_layoutId, this, true);
            }
            if (null != _listener)
            {
                _listener.onLayoutInflated(this);
            }
        }
    }
}
