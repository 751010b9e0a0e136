package com.briroto.android.hal;

/**
 * Thrown when the app is not set up as the core needs, e.g. a manifest entry is missing.
 */
public class BrirotoException extends RuntimeException
{
    public BrirotoException(String message)
    {
        super(message);
    }
}
