package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built icon, kept once built (the inlined Icons.Rounded getter's backing field).
 */
public final class SmsIconCache {

    private SmsIconCache() {
    }

    public static ImageVector cached;
}
