/*
 * Passes request outcomes to SiteConfigurationManager, with behaviour fixed by type at
 * construction. On failure it forwards event 128 for type 0, or 2048 for any other type, ignoring
 * the error text. On success, type 0 clears the site and any other type restores user site info
 * from the response.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class FlagCallback implements HandoffSink {
    public FlagCallback(int i) {
        this.type = i;
    }

    @Override
    public final void send(String error) {
        switch (this.type) {
            case 0:
                SiteConfigurationManager.forwardEvent(this.manager, 128, null);
                return;
            default:
                SiteConfigurationManager.forwardEvent(this.manager, 2048, null);
                return;
        }
    }

    @Override
    public final void dispatch(JsonCommand request, GPrimitive response, GPrimitive headers) {
        switch (this.type) {
            case 0:
                SiteConfigurationManager.forwardClearSite(this.manager, false);
                return;
            default:
                SiteConfigurationManager.forwardRestoreUserSiteInfo(this.manager, response);
                return;
        }
    }

    public SiteConfigurationManager manager;
    public final int type;
}
