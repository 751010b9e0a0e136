/*
 * Lets batch requests be added, and removed either by object or by id.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface ItemSink extends GCommon
{
	void addItem(BatchRequest request);
	void removeItem(BatchRequest request);
	void removeItemById(String id);
}
