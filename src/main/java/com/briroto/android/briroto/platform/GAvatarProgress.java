package com.briroto.android.briroto.platform;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GDrawable;

/**
 * An event sink reporting avatar progress as a GC.AVATAR_STATE_* value tagged with a GC.SOURCE_*
 * value.
 */
public interface GAvatarProgress extends GEventSink {
    /**
     * A helper to determine if the progress object is busy doing something.
     *
     * @return true, if busy.
     */
    public boolean isBusy();

    public void start();

    public void stop();

    public void upload(GDrawable drawable, int source);

    public int getSource();

    public int getState();

    public void setState(int state, int source);
}
