/*
 * Callbacks that report a batch queue completing or failing, and a session failing.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

interface GBatchListener extends GCommon
{
    public void batchCompleted(BatchQueue queue);
    public void batchFailed(BatchQueue queue);
    public void sessionFailed(String sessionId);
}
