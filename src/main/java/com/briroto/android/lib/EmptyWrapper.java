/*
 * Declares a final subclass of ChainedCommon that adds no members of its own.
 */
package com.briroto.android.lib;

public final class EmptyWrapper extends ChainedCommon
{
}
