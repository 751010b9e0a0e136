/*
 * Rebuilds the list with one "Group" row for each group from the group manager, using
 * DebugFormatter.group for the row text. A null group array leaves the list empty.
 */
package com.briroto.android.debug.views;

import com.briroto.android.api.GGroup;
import com.briroto.android.core.GArray;
import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.lib.DebugFormatter;
import com.briroto.android.lib.GGroupPrivate;

import java.util.Vector;

public class ActivityOMGroups extends ActivityOMListBase
{
    @Override
    public void update() throws Exception
    {
        final Vector items = this.items;
        items.clear();
        try
        {
            final GArray<GGroup> groups = ActivityOMExplorer._briroto.getGroupManager().getGroups();
            if (groups != null)
            {
                for (int i = 0; i < groups.length(); ++i)
                {
                    final ItemInfo item = new ItemInfo();
                    item._title = "Group";
                    // Each element must be a GGroupPrivate; otherwise the cast throws out of
                    // update after finally has notified the adapter.
                    item._data = DebugFormatter.group((GGroupPrivate)groups.at(i), ActivityOMExplorer._briroto);
                    items.add(item);
                }
            }
        }
        finally
        {
            // Runs even when fetching or formatting throws, so the cleared or partly filled list
            // is always shown.
            adapter.notifyDataSetChanged();
        }
    }
}
