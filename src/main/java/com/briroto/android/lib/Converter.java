package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

//! @brief Converter class
//!
//! Implement data converter interface
public interface Converter<FROM, TO> extends GCommon
{
    /**
     * Maps one FROM value to one TO value. The interface sets no rule for null input.
     */
    public TO convert(FROM from);
}
