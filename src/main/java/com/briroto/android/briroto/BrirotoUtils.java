package com.briroto.android.briroto;

import com.briroto.android.api.GGroupManager;
import com.briroto.android.lib.Debug;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class BrirotoUtils {

    /**
     * Plain int addition, so a sum beyond Integer.MAX_VALUE wraps around silently.
     */
    public static int sumInts(int a, int b, int c, int d, int e) {
        return a + b + c + d + e;
    }

    /**
     * Utility to grab the current time.
     */
    public static long currentTime() {
        // Reads the Briroto platform clock rather than the system clock.
        return G.get().getBriroto().getTime();
    }

    public static CreationExtras ownerDefaultExtras(ViewModelStoreOwner owner, ViewModelStore store, ViewModelProvider.Factory factory) {
        return (owner instanceof HasDefaultViewModelProviderFactory) ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
    }

    public static CreationExtras activityDefaultExtras(GActivity activity, ViewModelStore store, ViewModelProvider.Factory factory) {
        return activity.getDefaultViewModelCreationExtras();
    }

    /// Quick helper for getting the group manager.
    public static GGroupManager getGroupManager() {
        return G.get().getBriroto().getGroupManager();
    }

    /**
     * Returns the current activity known to the window manager.
     */
    public static GActivity requireCurrentActivity() {
        // Returns null when no activity is tracked, so callers must check.
        return G.get().getWindowManager().getCurrentActivity();
    }

    public static void log(int level, String tag, String msg) {
        logDebug(level, tag, msg);
    }

    /**
     * Logs the tag followed by the message at the given level.
     */
    public static void logDebug(int level, String tag, String msg) {
        // Tag and message are joined with no separator: tag "Map:" and message " ready" log "Map:
        // ready".
        Debug.log(level, new StringBuilder(tag).append(msg).toString());
    }
}
