/*
 * Tracks when one user last viewed an invite; the stored time can only move forward.
 */
package com.briroto.android.lib;

public class InviteViewerImpl implements GInviteViewerPrivate {
    public String userId;
    public long lastViewedTime;

    public InviteViewerImpl(String id, long lastViewedTime) {
        this.userId = id;
        this.lastViewedTime = lastViewedTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public long getLastViewedTime() {
        return this.lastViewedTime;
    }

    public void setLastViewedTime(long lastViewedTime) {
        // Times that are not newer are ignored: with 100 stored, 90 or 100 leave it at 100, while
        // 150 replaces it.
        if (lastViewedTime <= this.lastViewedTime) {
            return;
        }
        this.lastViewedTime = lastViewedTime;
    }
}
