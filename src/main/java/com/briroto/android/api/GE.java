package com.briroto.android.api;

/**
 * Event constants; the app's platform GE adds its own on top.
 */
public class GE
{
}
