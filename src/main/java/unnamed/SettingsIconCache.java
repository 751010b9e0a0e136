package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built settings icon, kept once built (the inlined Icons.Rounded.Settings getter's backing
 * field).
 */
public final class SettingsIconCache {

    private SettingsIconCache() {
    }

    public static ImageVector icon;
}
