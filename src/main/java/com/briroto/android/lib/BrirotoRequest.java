/*
 * Final batch job that adds nothing of its own and passes the briroto and request to BatchJob.
 */
package com.briroto.android.lib;

public final class BrirotoRequest extends BatchJob
{
    public BrirotoRequest(GBrirotoPrivate briroto, BatchRequest request)
    {
        super(briroto, request);
    }
}
