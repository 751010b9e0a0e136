/*
 * Tracks the self user's avatar upload as a pair of state and source codes. Every change of that
 * pair is announced as an AVATAR_STATE_CHANGED event through a CommonSink, which also holds this
 * object's listeners and context. start() attaches a listener to the avatar image; upload() moves
 * to UPLOADING_AVATAR and passes the drawable on; that listener then sets SUCCESS or FAILED.
 * stop() detaches it and resets both codes.
 */
package com.briroto.android.briroto.platform;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;

import java.util.Enumeration;

import unnamed.Strings;

public class AvatarProgress implements GAvatarProgress {
    public AvatarProgress(GBriroto briroto) {
        _briroto = briroto;
    }

    @Override
    public boolean addListener(GEventListener listener) {
        return _commonSink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object context) {
        _commonSink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key) {
        _commonSink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink source) {
        _commonSink.deriveContext(source);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int e, int p0, Object p1) {
        // Hands the event, with this object wrapped by Helpers.wrapThis, to the CommonSink;
        // setState() reaches listeners this way.
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, e, p0, p1);
    }

    @Override
    public Object getContext(long key) {
        return _commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _commonSink.getListeners();
    }

    @Override
    public int getSource() {
        return _source;
    }

    @Override
    public int getState() {
        return _state;
    }

    @Override
    public boolean hasContext(long key) {
        return _commonSink.hasContext(key);
    }

    @Override
    public boolean isBusy() {
        // Only the in-between states (DOWNLOADING_URL, DOWNLOADING_IMAGE, UPLOADING_AVATAR,
        // DOWNLOADING_AVATAR) and unknown codes count as busy, while LOGGING_IN does not. Right
        // after upload() the state is 4 and this returns true; at 6 it returns false.
        return (GC.AVATAR_STATE_IDLE != _state && GC.AVATAR_STATE_LOGGING_IN != _state
            && GC.AVATAR_STATE_SUCCESS != _state
            && GC.AVATAR_STATE_FAILED != _state);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _commonSink.removeListener(listener);
    }

    @Override
    public void setState(int state, int source) {
        // Fires only when state or source really changes, so calling upload() twice with the same
        // source sends one event.
        if (_state != state || _source != source) {
            _state = state;
            _source = source;
            // The new state travels boxed in the object argument; the source is not sent, so
            // listeners read it with getSource().
            eventsOccurred(_briroto, GE.LISTENER_AVATAR, GE.AVATAR_STATE_CHANGED, state);
        }
    }

    @Override
    public void start() {
        // A non-null listener marks start() as done, so repeat calls do nothing; without a user
        // manager or self user nothing is attached and a later call can try again.
        if (null == _selfImageListener) {
            GUserManager userManager = _briroto.getUserManager();
            if (null != userManager) {
                _selfUser = userManager.getSelf();
                if (null != _selfUser) {
                    _selfImageListener = new SelfImageListener();
                    // _selfUser is kept so stop() removes the listener from the same avatar it was
                    // added to.
                    _selfUser.getAvatar().addListener(_selfImageListener);
                }
            }
        }
    }

    @Override
    public void stop() {
        // Removes only what start() attached; the fields are then reset in any case, and source 0
        // equals SOURCE_UNDEFINED.
        if (null != _selfUser && null != _selfImageListener) {
            _selfUser.getAvatar().removeListener(_selfImageListener);
        }
        _selfUser = null;
        _selfImageListener = null;
        _state = GC.AVATAR_STATE_IDLE;
        _source = 0;
    }

    /**
     * Unknown codes print as plain numbers; source 2 with state 4 gives "Source: CAMERA,  State:
     * UPLOADING_AVATAR", with two spaces after the comma.
     */
    public String toString() {
        // the source alone
        String ret;
        switch (_source) {
        case GC.SOURCE_CAMERA:
            ret = "CAMERA";
            break;
        case GC.SOURCE_CANNED:
            ret = "CANNED";
            break;
        case GC.SOURCE_GALLERY:
            ret = "GALLERY";
            break;
        case GC.SOURCE_MANUAL:
            ret = "MANUAL";
            break;
        case GC.SOURCE_UNDEFINED:
            ret = "UNDEFINED";
            break;
        default:
            ret = String.valueOf(_source);
            break;
        }

        // the state alone
        String state;
        switch (_state) {
        case GC.AVATAR_STATE_IDLE:
            state = "IDLE";
            break;
        case GC.AVATAR_STATE_LOGGING_IN:
            state = "LOGGING_IN";
            break;
        case GC.AVATAR_STATE_DOWNLOADING_URL:
            state = "DOWNLOADING_URL";
            break;
        case GC.AVATAR_STATE_DOWNLOADING_IMAGE:
            state = "DOWNLOADING_IMAGE";
            break;
        case GC.AVATAR_STATE_UPLOADING_AVATAR:
            state = "UPLOADING_AVATAR";
            break;
        case GC.AVATAR_STATE_DOWNLOADING_AVATAR:
            state = "DOWNLOADING_AVATAR";
            break;
        case GC.AVATAR_STATE_SUCCESS:
            state = "SUCCESS";
            break;
        case GC.AVATAR_STATE_FAILED:
            state = "FAILED";
            break;
        default:
            state = String.valueOf(_state);
            break;
        }
        return Strings.concat4("Source: ", ret, ",  State: ", state);
    }

    @Override
    public void upload(GDrawable drawable, int source) {
        // The state changes first, so with a null drawable or no self user nothing is sent and
        // UPLOADING_AVATAR stays until setState() or stop().
        setState(GC.AVATAR_STATE_UPLOADING_AVATAR, source);

        if (null != drawable && null != _selfUser) {
            _selfUser.setAvatar(drawable);
        }
    }

    /**
     * Its setState() calls act on the enclosing AvatarProgress, and it reacts only during
     * UPLOADING_AVATAR, so avatar changes at other times are ignored.
     */
    public class SelfImageListener implements GEventListener {
        private SelfImageListener() {}

        @Override
        public void eventsOccurred(GBriroto briroto, int e, int p0, Object p1) {
            // image event (7) while uploading, with the state-changed flag (1)
            if (7 == e && GC.AVATAR_STATE_UPLOADING_AVATAR == stateOf(AvatarProgress.this)) {
                if (((1 & p0) != 0)) {
                    // A null result from tryCast is handled like image state 3 and ends in FAILED.
                    GImage image = Helpers.tryCast(p1, GImage.class);
                    // image state 3 means the avatar could not be used
                    if (null != image && 3 != image.getState()) {
                        // The source given to upload() is kept, so only the state changes and one
                        // event is sent.
                        setState(GC.AVATAR_STATE_SUCCESS, sourceOf(AvatarProgress.this));
                    } else {
                        setState(GC.AVATAR_STATE_FAILED, sourceOf(AvatarProgress.this));
                    }
                }
            }
        }
    }

    // used by SelfImageListener
    public static int sourceOf(AvatarProgress avatarProgress) {
        return avatarProgress._source;
    }

    private GBriroto _briroto;
    private GUser _selfUser;
    private SelfImageListener _selfImageListener;
    private CommonSink _commonSink =
        new CommonSink(Helpers.staticString("AvatarProgress"));

    private int _state = GC.AVATAR_STATE_IDLE;
    private int _source = GC.SOURCE_UNDEFINED;

    // used by SelfImageListener
    public static int stateOf(AvatarProgress avatarProgress) {
        return avatarProgress._state;
    }
}
