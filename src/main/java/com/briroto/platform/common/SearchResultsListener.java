/*
 * Callback that receives a finished search job's result list.
 */
package com.briroto.platform.common;

import com.briroto.platform.GVector;

public interface SearchResultsListener
{
    void Complete(GVector.SearchResults listSearchResults);
}
