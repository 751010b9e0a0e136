package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;

/**
 * Uploads the self user's avatar once signed in. It parks the upload while authentication is
 * pending and otherwise falls back to a local cache copy.
 */
public class AvatarUploaderImpl implements GAvatarUploader {

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object obj) {
        switch (type) {
            case 1:
                if ((events & 4) != 0) {
                    if (this.pendingDrawable != null && this.pendingHash != null) {
                        // Retries only when both a drawable and a hash were parked. The pending
                        // state and the briroto listener are cleared either way.
                        uploadAvatarCore(this.pendingDrawable, this.pendingHash);
                    }
                    clearPending();
                    return;
                }
                return;

            case 7:
                if ((events & 1) != 0) {
                    GImagePrivate avatar = (GImagePrivate) obj;
                    switch (avatar.getState()) {
                        case 2:
                            // Stop listening first, so a later image event cannot start a second
                            // upload.
                            removeImageListener(avatar);
                            uploadAvatarCore((GDrawablePrivate) avatar.getDrawable(), avatar.getHashCode());
                            break;

                        case 1:
                            // State 1 is left alone and the next image event is awaited.
                            break;

                        default:
                            // Invalid state found!
                            uploadingComplete(false, true);
                            break;
                    }
                }
                break;

            case 11:
                if ((events & 0xc) != 0) {
                    syncAvatar();
                }
                break;
        }
    }

    @Override
    public void start(GBrirotoPrivate briroto) {
        // Calling start again is ignored once started. With no self user, started stays false and
        // no listener is added, so a later call can try again.
        if (!this.started) {
            this.briroto = briroto;
            jobQueue = ((GImageCachePrivate)briroto.getImageCache()).getJobQueue();
            selfUser = (GUserPrivate)briroto.getUserManager().getSelf();
            if (selfUser != null) {
                avatarImage = (GImagePrivate)selfUser.getAvatar();
                briroto.getConfig().addListener(Helpers.wrapThis(this));
                started = true;
            }
        }
    }

    @Override
    public void stop() {
        // Must follow a successful start, since briroto and avatarImage are dereferenced without
        // checks.
        started = false;
        GEventListener listener = Helpers.wrapThis(this);
        briroto.getConfig().removeListener(listener);
        briroto.removeListener(listener);
        avatarImage.removeListener(listener);
        pendingDrawable = null;
        pendingHash = null;
        avatarImage = null;
        selfUser = null;
        jobQueue = null;
        briroto = null;
    }

    @Override
    public boolean isAvatarSynced() {
        // Assume that if we *are* uploading our avatar, then it is not synced.
        if (isUploadingAvatar()) {
            return false;
        }

        // If URL is empty, there's nothing to sync
        String url = this.avatarImage.getUrl();
        if (Helpers.isEmpty(url)) {
            return true;
        }

        // A synced avatar URL does not start with the local avatar scheme
        return 0 != url.indexOf(AvatarUploaderImpl.avatarScheme());
    }

    @Override
    public boolean isUploadingAvatar() {
        return this.uploading;
    }

    @Override
    public void syncAvatar() {
        if (started) {
            if (!isUploadingAvatar() && !isAvatarSynced()) {
                if (canUpload()) {
                    // Setting this first makes isAvatarSynced report unsynced while the image
                    // loads.
                    uploading = true;
                    GDrawablePrivate drawable = (GDrawablePrivate)avatarImage.getDrawable();
                    if (null == drawable) {
                        // Request the avatar image
                        loadAvatarImage();
                    } else {
                        // Do it now
                        uploadAvatarCore(drawable, avatarImage.getHashCode());
                    }
                }
            }
        }
    }
    @Override
    public void sessionFailed(String sessionKey, GDrawablePrivate drawable, String hash) {
        // Auth state 2 parks the upload until authentication finishes. State 3 parks it only if
        // the failed session is the current token, and otherwise retries at once. Any other state
        // drops the upload.
        int authState = briroto.getServerPost().getAuthState();
        switch (authState) {
            case 2:
                // Need to wait for the authentication to complete
                setPending(drawable, hash);
                break;

            case 3:
                if (Helpers.safeEquals(briroto.getServerPost().getAccessToken(), sessionKey)) {
                    // Track the pending upload until authenticated
                    setPending(drawable, hash);

                    // Remove failed session
                    ((ServerPostManager)briroto.getServerPost()).removeItemById(sessionKey);
                } else {
                    // A new session, so let's try to upload now
                    uploadAvatarCore(drawable, hash);
                }
                break;
        }
    }

    @Override
    public boolean uploadAvatar(GDrawablePrivate drawable, String hash) {
        if (!started) {
            // Not started yet!
            return false;
        }

        // A null hash ends the upload as not succeeded without sending anything.
        if (hash == null) {
            uploadingComplete(false, false);
            return false;
        }

        // We only need to send the avatar to our server if it has changed
        if (Helpers.safeEquals(hash, this.avatarImage.getHashCode())) {
            // Done! (No change)
            uploadingComplete(false, false);

            // We definitely faked it, so return false
            return false;
        }

        return uploadAvatarCore(drawable, hash);
    }

    @Override
    public boolean uploadAvatar(GDrawablePrivate drawable) {
        if (!started) {
            // Not started yet!
            return false;
        }

        // The flag stays set until uploadingComplete clears it, so further calls return false.
        if (isUploadingAvatar()) {
            // Already uploading!
            return false;
        }

        // Set flag so we don't try to upload again
        uploading = true;

        AvatarUploadTask task = new AvatarUploadTask();
        task.m_briroto = briroto;
        task.m_drawable = drawable;
        jobQueue.addJob(task);
        return true;
    }

    @Override
    public void uploadingComplete(boolean succeeded, boolean fallback) {
        // A save is queued on success, and also when a fallback upload fails.
        boolean notify = succeeded;

        // Set some flags to acknowledge that we're done
        this.uploading = false;
        this.pendingDrawable = null;
        this.pendingHash = null;

        // Stop listening for events
        final GEventListener listener = Helpers.wrapThis(this);
        // Listeners are removed whether the upload succeeded or not.
        briroto.removeListener(listener);
        avatarImage.removeListener(listener);

        // If this was succesful, then set our state accordingly
        if (succeeded) {
            avatarImage.setState(2);
        }

        if (fallback) {
            // Remove avatar from the image cache
            briroto.getImageCache().remove(selfAvatarUrl());

            if (!succeeded) {
                notify = true;

                // Clear fields that were used to upload
                avatarImage.setUrl(null);
                avatarImage.setHashCode(null);

                // Trigger a refresh of the user
                ((GUserManagerPrivate) briroto.getUserManager()).refreshUser(selfUser);
            }
        }

        // Save if needed
        if (notify) {
            // Queue a save so that data can be retained
            ((GUserManagerPrivate) briroto.getUserManager()).save();
        }

        // Let interface know about success or failure
        avatarImage.eventsOccurred(briroto, 7, 1, avatarImage);

        // Regardless of success or failure retrigger this event
        int value = succeeded ? 16 : 32;
        selfUser.eventsOccurred(briroto, 3, value, selfUser);
    }

    @Override
    public boolean uploadAvatarCore(GDrawablePrivate drawable, String hash) {
        if (!started) {
            // Not started yet!
            return false;
        }

        // Anything other than auth state 3 parks the upload. The type 1 event with bit 4 retries
        // it later.
        if (3 != briroto.getServerPost().getAuthState()) {
            // Store it for now, then come back here once authenticated
            setPending(drawable, hash);
            return false;
        }

        boolean activated = canUpload();
        if (activated) {
            // Activate user if possible
            jobQueue.addJob(new AvatarUploadJob(briroto, avatarImage, drawable, hash));
        } else {
            // Otherwise, fallback to saving locally
            AvatarCacheJob job = new AvatarCacheJob();
            job.briroto = briroto;
            GImageCachePrivate imageCache = briroto.getImageCachePrivate();
            job.imageCache = imageCache;
            job.image = avatarImage;
            job.drawable = drawable;
            job.hashCode = hash;
            String url = localAvatarUrl();
            job.url = url;
            job.saved = false;
            // The drawable is cached in memory under the local URL before the job is queued.
            imageCache.getMemoryCache().cache(url, drawable);
            jobQueue.addJob(job);
        }
        return true;
    }

    public final void loadAvatarImage() {
        // Listen for image updates
        avatarImage.addListener(Helpers.wrapThis(this));

        // Request the image
        avatarImage.load();
    }

    public final boolean canUpload() {
        // We can only upload successfully if we have no avatar url *OR* if the ticket has
        // been sent or accounts are linked
        boolean activated = (null == this.selfUser.getAvatar().getUrl());
        if (!activated) {
            GConfigPrivate config = briroto.getConfigPrivate();
            if (config.hasTicketBeenSent()) {
                // Ticket has been sent
                activated = true;
            } else if (config.areAccountsLinked()) {
                // Accounts are linked
                activated = true;
            }
        }
        return activated;
    }

    public static void postToHandler(GBrirotoPrivate briroto) {
        final GHandler handler = briroto.getHandler();
        final PeriodicTask task = new PeriodicTask(2);
        task._briroto = briroto;
        handler.post(task);
    }

    public static String selfAvatarUrl() {
        // The result is the scheme followed by "://local/user/self".
        return AvatarUploaderImpl.avatarScheme() + "://local/user/self";
    }

    public static String localAvatarUrl() {
        return AvatarUploaderImpl.selfAvatarUrl();
    }

    public static String avatarScheme() {
        return Helpers.staticString("avatar");
    }

    public final void setPending(GDrawablePrivate drawable, String hash) {
        this.pendingDrawable = drawable;
        this.pendingHash = hash;
        // The listener is needed so the auth event can trigger the retry in eventsOccurred.
        briroto.addListener(Helpers.wrapThis(this));
    }

    public final void clearPending() {
        pendingDrawable = null;
        pendingHash = null;
        briroto.removeListener(Helpers.wrapThis(this));
    }

    public final void removeImageListener(GImage image) {
        // Remove ourselves as listener to avoid multiple calls to this method
        image.removeListener(Helpers.wrapThis(this));
    }

    public GBrirotoPrivate briroto;
    public GUserPrivate selfUser;
    public GImagePrivate avatarImage;
    public GDrawablePrivate pendingDrawable;
    public GJobQueue jobQueue;
    public String pendingHash;
    public boolean started = false;
    public boolean uploading = false;
}
