package com.briroto.android.debug.views;

/**
 * Contract for an explorer page: refresh its content, and optionally consume the back key.
 */
public interface ActivityOMBase
{
    void        update() throws Exception;
    boolean     canProcessBackKey();
    void        processBackKey();
}
