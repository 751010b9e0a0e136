package com.briroto.android.briroto;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ids from the first commit's R classes (and the controls' literal attr) name the same resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void firstCommitIdsResolveToTheirNames() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("com.briroto.android.briroto:string/route_name", res.getResourceName(2131887674));
        assertEquals("com.briroto.android.briroto:layout/activity_create_account", res.getResourceName(2131492893));
        // controls/TextView.java passes 2130772136 as its default-style attr
        assertEquals("attr", res.getResourceTypeName(2130772136));
        assertEquals("brirotoTextViewStyle", res.getResourceEntryName(2130772136));
    }

    /** A list row that filled its list's height hid every row after the first. */
    @Test
    public void listRowsWrapTheirHeight() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        int[] rows = {R.layout.card_history, R.layout.item_activity, R.layout.item_favorite, R.layout.item_linked_account,
                R.layout.item_manage_defined_route, R.layout.item_member_avatar, R.layout.item_member_simple,
                R.layout.item_member_viewer, R.layout.item_owned_tag, R.layout.item_tag_member};
        for (int row : rows) {
            ViewGroup.LayoutParams params = LayoutInflater.from(list.getContext()).inflate(row, list, false).getLayoutParams();
            assertEquals(list.getResources().getResourceEntryName(row), ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        }
    }
}
