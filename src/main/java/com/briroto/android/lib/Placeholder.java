/*
 * Empty class with no members or behaviour.
 */
package com.briroto.android.lib;

public class Placeholder
{
}
