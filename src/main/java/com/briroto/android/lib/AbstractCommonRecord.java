/*
 * Abstract base that gives GCommon implementers three public string fields: key, label and value.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public abstract class AbstractCommonRecord implements GCommon
{
    public String key;
    public String label;
    public String value;
}
