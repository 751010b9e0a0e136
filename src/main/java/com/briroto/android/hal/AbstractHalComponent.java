/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.briroto.android.hal;

public abstract class AbstractHalComponent
{
}
