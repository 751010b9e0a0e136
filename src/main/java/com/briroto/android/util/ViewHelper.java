package com.briroto.android.util;

/**
 * The view helpers of H under the name the map fragment uses.
 */
public abstract class ViewHelper extends H
{
}
