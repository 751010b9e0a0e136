package com.briroto.android.lib;

/**
 * Adds nothing to AbstractCommonItem, and being final it cannot be extended.
 */
public final class NoOpApiJob extends AbstractCommonItem {
}
