/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.briroto.android.lib;

public class EmptyPlaceholder
{
}
