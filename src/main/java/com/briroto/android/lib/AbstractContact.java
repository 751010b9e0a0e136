/*
 * Empty abstract base that implements GContact and declares no members of its own.
 */
package com.briroto.android.lib;

public abstract class AbstractContact implements GContact
{
}
