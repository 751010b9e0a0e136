/*
 * Extends the public card metadata with persistence and server sync: version and pending-commit
 * queries, applying server data, recording commits, and binding a card id and Briroto instance.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMetadata;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

public interface GCardMetadataPrivate extends GCardMetadata, GPersistable
{
    boolean             hasCommits();
    String              getVersion();
    String              getUpdateUrlSuffix();
    boolean             updateFromServer(GPrimitive data, String version);
    void                committedToServer(String commitId, String newVersion);
    void                setCardId(String cardId, String version);
    void                setBriroto(GBrirotoPrivate briroto);
}
