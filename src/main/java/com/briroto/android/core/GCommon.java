package com.briroto.android.core;

/**
 * Base of the core's object interfaces. It declares no members.
 */
public interface GCommon
{
}
