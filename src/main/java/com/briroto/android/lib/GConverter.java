package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Converts a value of the original type (FROM) to the converted type (TO).
 *
 * @param <FROM> The type you're converting from
 * @param <TO> The type you're converting to
 */
interface GConverter<FROM, TO> extends GCommon
{
    /**
     * Converts one way only; this interface offers no inverse.
     */
    TO convert(FROM from);
}
