package com.briroto.android.briroto;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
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
}
