// Stand-in for android.support.wearable.view.FragmentGridPagerAdapter of the Wearable Support
// Library (com.google.android.support:wearable, Google's repository only, not on Maven Central):
// a GridPagerAdapter whose pages are (framework) fragments shown in the pager's container.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter
{
    private final FragmentManager _fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm)
    {
        _fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column)
    {
        Fragment fragment = getFragment(row, column);
        _fragmentManager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object)
    {
        _fragmentManager.beginTransaction().remove((Fragment)object).commitAllowingStateLoss();
    }
}
