/*
 * Reports a square size whose two sides both equal the larger display dimension in pixels, read
 * from the context's display metrics. Equality and hashing are both based on the wrapped context.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenSizeProvider implements SizeProvider {
    public final Context context;

    public ScreenSizeProvider(Context context) {
        this.context = context;
    }

    // Uses the larger display side for both dimensions.
    @Override
    public final Object size(Completion completion) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // For example, a 1080 by 2400 display gives 2400 for both sides, so the result stays the
        // same whichever side is longer.
        int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The same PixelDimension instance is used for both width and height.
        PixelDimension px = new PixelDimension(max);
        return new DimensionPair(px, px);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof ScreenSizeProvider) && Equality.areEqual(this.context, ((ScreenSizeProvider) obj).context)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Delegates to the context's hashCode, so two providers holding the same context hash
        // alike.
        return this.context.hashCode();
    }
}
