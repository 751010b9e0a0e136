package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GPerson;

public interface GContactsProvider extends GCommon
{
    void start(GContactsListener listener, GHandler handler);

    void stop();

    void setActive(boolean active);

    void refresh();

    GVector<GPerson> getPeople();

    GDrawable loadAvatar(long id);
}
