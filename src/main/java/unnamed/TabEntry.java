package unnamed;

import android.content.Intent;

/**
 * One tab of debug.tab.TabActivity: its caption and the intent of the activity it shows.
 */
public final class TabEntry
{
    public String name;
    public Intent intent;
}
