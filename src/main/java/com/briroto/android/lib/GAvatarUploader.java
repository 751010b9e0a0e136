package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.hal.GDrawablePrivate;

public interface GAvatarUploader extends GEventListener
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public boolean isAvatarSynced();
    public boolean isUploadingAvatar();
    public void syncAvatar();
    public void sessionFailed(String sessionKey, GDrawablePrivate drawable, String hash);
    public boolean uploadAvatar(GDrawablePrivate drawable, String hash);
    public boolean uploadAvatar(GDrawablePrivate drawable);
    public void uploadingComplete(boolean succeeded, boolean fallback);
    public boolean uploadAvatarCore(GDrawablePrivate drawable, String hash);
}
