package com.briroto.android.lib;

import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Platform;

/**
 * A job which hashes the avatar and hands it to the avatar uploader.
 */
public final class AvatarUploadTask extends BaseJob
{
    /**
     * Runs the job through a handler.
     */
    public final boolean useHandler()
    {
        return true;
    }

    /**
     * Actual amount of work to be done.  Generates SHA-1 of avatar for verification.
     */
    public final void onProcess()
    {
        GDrawablePrivate drawable = m_drawable;

        // An existing buffer is hashed as is; otherwise compress() must both succeed and produce a
        // buffer, else the job ends with m_hash unset.
        if (drawable.getBuffer() == null) {
            if (drawable.compress()) {
                if (drawable.getBuffer() == null) {
                    return;
                }
            }
            else {
                return;
            }
        }

        // Compute SHA-1 hash of the buffer.
        m_hash = Platform.sha1(drawable.getBuffer(), drawable.getLength());
    }

    /**
     * Complete the job by uploading the avatar.
     */
    public final void onComplete()
    {
        GBrirotoPrivate briroto = m_briroto;
        // If the Briroto object has stopped by completion time, nothing is uploaded.
        if (!briroto.isStarted()) {
            return;
        }

        briroto.getAvatarUploader().uploadAvatar(m_drawable, m_hash);
    }

    /**
     * Briroto object which we're associated with.
     */
    public GBrirotoPrivate m_briroto;

    /**
     * Drawable source.
     */
    public GDrawablePrivate m_drawable;

    /**
     * SHA-1 for consistency check.
     */
    public String m_hash;
}
