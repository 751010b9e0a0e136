package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.GContextHolder;

/**
 * GBriroto plus what partner code (and lib) reaches on the core object beyond the public api.
 */
public interface GBrirotoPartner extends GBriroto
{
    public GContextHolder getContextHolder();
    public int getDebugLoggingLevel();
    public void overrideDebugLoggingLevel(int level);
    public GDefaultMessagesManager getDefaultMessagesManager();
    public GDiagnosticsManager getDiagnosticsManager();
    public GImageCache getImageCache();
    public GMessagesManager getMessagesManager();
    public GPlacesManager getPlacesManager();
    public GRecipientsManager getRecipientsManager();
    public void applyInitialProfile(String nickname, String avatarUrl);
}
