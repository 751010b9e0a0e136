// Stand-in for android.support.wearable.view.GridPagerAdapter of the Wearable Support Library
// (com.google.android.support:wearable, Google's repository only, not on Maven Central): pages in
// rows and columns for GridViewPager.
package android.support.wearable.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class GridPagerAdapter
{
    private final DataSetObservable _observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public void notifyDataSetChanged()
    {
        _observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer)
    {
        _observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        _observable.unregisterObserver(observer);
    }
}
