package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built Icons.Rounded.Email, kept once built (the inlined getter's backing field).
 */
public final class UiHelpers {

    private UiHelpers() {
    }

    public static ImageVector cachedEmailIcon;
}
