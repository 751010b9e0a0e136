package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built settings icon, kept once built (the inlined Icons.Rounded.Settings getter's backing
 * field).
 */
public final class ShapesAndIcons {

    private ShapesAndIcons() {
    }

    public static ImageVector settingsIcon;
}
