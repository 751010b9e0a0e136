package unnamed;

import androidx.compose.ui.graphics.vector.ImageVector;

/**
 * Lazily built Icons.Rounded icons (Replay, Link), kept once built (the inlined getters' backing
 * fields).
 */
public final class RoundedIconCache {

    private RoundedIconCache() {
    }

    public static ImageVector replay;

    public static ImageVector link;
}
