/*
 * Abstract base holding a numeric kind plus name, summary and label strings.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public abstract class AbstractCommonItem implements GCommon
{
    public int kind;
    public String    name;
    public String    summary;
    public String    label;
}
