package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built Icons.Rounded.Email, kept once built (the inlined getter's backing field).
 */
public final class EmailIconCache {

    private EmailIconCache() {
    }

    public static ImageVector icon;
}
