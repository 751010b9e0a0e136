/*
 * A job that runs an index operation on store: mode 0 loads the index and any other mode saves it.
 */
package com.briroto.android.lib;

public final class DeferredSaveTask extends BaseJob
{
    public DeferredSaveTask(int mode)
    {
        this.mode = mode;
    }

    @Override public final void onProcess()
    {
        switch (mode) {
            case 0:
                this.store.loadIndex();
                break;
            default:
                this.store.saveIndex();
                break;
        }
    }

    /**
     * Must be set before the job runs, because onProcess dereferences it.
     */
    public ImageCache store;
    public final int mode;
}
