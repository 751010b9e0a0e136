/*
 * Pairs a GCommon reference with a list node for chaining.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public abstract class ChainedCommon implements GCommon
{
    public GCommon common;
    public ListNode listNode;
}
