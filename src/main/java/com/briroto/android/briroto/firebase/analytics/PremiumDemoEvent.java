/*
 * Logs one analytics event each time a premium demo is opened, with a different event name for
 * each kind of demo. Only the preview event carries data: the color and image counts, which
 * callers must store with the setters before calling saveOpenedPreviewDemo(). Each save method
 * builds its bundle and logs inside a try block that swallows any exception, so logging failures
 * do not reach the caller.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Tracks usage of the premium feature demos
 */
public final class PremiumDemoEvent {

    private PremiumDemoEvent() {
        // Empty
    }

    /**
     * Created eagerly; the counts are static, so they are shared by the whole process no matter
     * which reference is used.
     */
    public static final PremiumDemoEvent INSTANCE = new PremiumDemoEvent();

    /**
     * No save method resets these counts; each keeps its last set value until it is set again.
     */
    private static long colorCount;
    private static long imageCount;

    public final long getColorCount() {
        return colorCount;
    }

    public final long getImageCount() {
        return imageCount;
    }

    public final void saveOpenedColorDemo() {
        try {
            Bundle bundle = new Bundle();
            // Logged with an empty bundle, so only the event name tells the demos apart.
            FirebaseAnalyticsManager.instance().logEvent("premium_demo_color_open", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void saveOpenedDemo() {
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent("premium_demo_open", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void saveOpenedImageDemo() {
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent("premium_demo_image_open", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void saveOpenedPreviewDemo() {
        try {
            Bundle bundle = new Bundle();
            // Sends whatever counts were last set, or 0 if none were, since static longs default
            // to 0.
            bundle.putLong("color_count", colorCount);
            bundle.putLong("image_count", imageCount);
            FirebaseAnalyticsManager.instance().logEvent("premium_demo_preview_open", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void saveOpenedRouteDemo() {
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent("premium_demo_route_open", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void setColorCount(long value) {
        colorCount = value;
    }

    public final void setImageCount(long value) {
        imageCount = value;
    }
}
