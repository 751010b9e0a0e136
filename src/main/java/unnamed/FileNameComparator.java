package unnamed;

import java.util.Comparator;

/**
 * Merged comparator (case number chosen by the creator); case 5 orders file names
 * alphabetically, ignoring case (debug.views.ActivityOMFiles).
 */
public final class FileNameComparator implements Comparator<String>
{
    public final int mSelector;

    public FileNameComparator(int selector)
    {
        mSelector = selector;
    }

    @Override
    public int compare(String a, String b)
    {
        switch (mSelector)
        {
            case 5:
            default:
                return a.compareToIgnoreCase(b);
        }
    }
}
