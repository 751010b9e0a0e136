/*
 * Client-side proxy for a media-control widget with four buttons (previous, play, pause, next).
 * Each button is drawn from a two-image pair indexed by button state. Setters validate input,
 * cache the value and, when a command stream exists, write a command tagged with class id 9 and a
 * command code. The private update methods take a force flag so that sendState can replay every
 * cached value. A click listener is identified to the other side by its hashCode, which
 * filterResult checks before calling the listener with the button type.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public class ScupMediaController extends ScupWidgetBase {
    public static final int BUTTON_STATE_MAX = 2;
    public static final int BUTTON_STATE_NORMAL = 0;
    public static final int BUTTON_STATE_PUSH = 1;
    public static final int BUTTON_TYPE_MAX = 4;
    public static final int BUTTON_TYPE_NEXT = 3;
    public static final int BUTTON_TYPE_PAUSE = 2;
    public static final int BUTTON_TYPE_PLAY = 1;
    public static final int BUTTON_TYPE_PREV = 0;
    public static final int MEDIA_STATE_MAX = 2;
    public static final int MEDIA_STATE_PAUSE = 1;
    public static final int MEDIA_STATE_PLAY = 0;
    private static final String TAG = "ScupMediaController";
    private int alignment;
    private final long[] buttonIds;
    private final Bitmap[] buttonBitmaps;
    private ClickListener clickListener;
    private int mediaState;
    private float marginX;
    private float marginY;
    private float scaleX;
    private float scaleY;
    /**
     * Registered id of each state image, with the row as button type (0–3) and the column as
     * button state (0 normal, 1 push); compared with fresh ids to skip resending an unchanged
     * pair.
     */
    private final long[][] stateImageIds;
    /**
     * Bitmaps matching stateImageIds, kept so sendState can register and resend them; destroy
     * clears them.
     */
    private final Bitmap[][] stateBitmaps;

    public interface ClickListener {
        /**
         * buttonType is the int read from the click response, passed on without any range check.
         */
        void onClick(ScupMediaController controller, int buttonType);
    }

    @Override
    int getClassId2() {
        return 9;
    }

    public ScupMediaController(ScupDialog parent) {
        super(parent, 9);
        // Array.newInstance builds a 4-by-2 array, that is BUTTON_TYPE_MAX rows by
        // BUTTON_STATE_MAX columns.
        this.stateImageIds = (long[][]) Array.newInstance(Long.TYPE, 4, 2);
        this.stateBitmaps = (Bitmap[][]) Array.newInstance(Bitmap.class, 4, 2);
        this.scaleX = 0.0f;
        this.scaleY = 0.0f;
        this.marginX = 0.0f;
        this.marginY = 0.0f;
        // 48 is one of the three values updateAlignment accepts (16, 32, 48); nothing is sent
        // here, only through setters or sendState.
        this.alignment = 48;
        // Starts as MEDIA_STATE_PAUSE.
        this.mediaState = 1;
        this.buttonIds = new long[4];
        this.buttonBitmaps = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                this.stateImageIds[i][j] = 0;
                this.stateBitmaps[i][j] = null;
            }
            this.buttonIds[i] = 0;
            this.buttonBitmaps[i] = null;
        }
    }

    @Override
    public void destroy() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                // Only the bitmap references are dropped before the base class tears the widget
                // down.
                this.stateBitmaps[i][j] = null;
            }
        }
        super.destroy();
    }

    public int getAlignment() {
        return this.alignment;
    }

    public int getMediaState() {
        return this.mediaState;
    }

    public void setAlignment(int align) {
        updateAlignment(align, false);
    }

    public void setButtonImage(int type, Bitmap[] images) {
        updateButtonImages(type, images, false);
    }

    public void setClickListener(ClickListener listener) {
        if (listener != null) {
            this.clickListener = listener;
            CommandStream st = getStream();
            if (st != null) {
                // Command 18 carries only the listener's hashCode; filterResult later ignores
                // clicks whose id differs from the current listener's hashCode.
                st.startCommand(getDialogId(), getId(), 9, 18);
                st.putInt(listener.hashCode(), false);
                st.flush();
                return;
            }
            // With no stream the listener is only stored; sendState registers it later.
            return;
        }
        throw new IllegalArgumentException("listener can not be null");
    }

    public void setMediaState(int state) {
        updateMediaState(state, false);
    }

    private void updateButtonImages(int type, Bitmap[] images, boolean force) {
        if (type < 0 || type >= 4) {
            throw new IllegalArgumentException("type is invalid");
        } else if (images == null || images.length != 2) {
            throw new IllegalArgumentException("Array size of images must be 2");
        } else {
            int[] imageIds = new int[2];
            boolean same = true;
            for (int i = 0; i < images.length; i++) {
                // registerBitmap's long id is narrowed to int because putImages takes an int
                // array.
                imageIds[i] = (int) registerBitmap(images[i]);
                if (this.stateImageIds[type][i] != ((long) imageIds[i])) {
                    same = false;
                }
            }
            // If every new id equals the cached id for this type and the call is not forced,
            // nothing is stored or sent.
            if (!force && same) {
                return;
            }
            // The cache is updated before sending, so even without a stream sendState can replay
            // this pair later.
            for (int i2 = 0; i2 < images.length; i2++) {
                this.stateImageIds[type][i2] = (long) imageIds[i2];
                this.stateBitmaps[type][i2] = images[i2];
            }
            CommandStream st = getStream();
            if (st != null) {
                // Command 16 payload is the button type, then both image ids with their bitmaps.
                st.startCommand(getDialogId(), getId(), 9, 16);
                st.putInt(type, false);
                st.putImages(imageIds, images, false);
                st.flush();
            }
        }
    }

    public void setButtonImage(int type, int[] imgResIds) {
        if (imgResIds == null || imgResIds.length != 2) {
            throw new IllegalArgumentException("Array size of imgResIds must be 2");
        }
        Bitmap[] images = new Bitmap[imgResIds.length];
        for (int i = 0; i < imgResIds.length; i++) {
            // Bitmaps are loaded before the overload runs, so an invalid type is only rejected
            // after loading.
            images[i] = loadBitmap(imgResIds[i]);
        }
        setButtonImage(type, images);
    }

    @Override
    void sendState() {
        // Replays the whole cached state with force set, so each command is sent even when
        // unchanged: all four image pairs, alignment, media state and, if set, the listener.
        super.sendState();
        for (int i = 0; i < 4; i++) {
            // stateBitmaps[i] is always a two-element row, so the length check passes even for
            // types never given images.
            updateButtonImages(i, this.stateBitmaps[i], true);
        }
        updateAlignment(this.alignment, true);
        updateMediaState(this.mediaState, true);
        if (this.clickListener != null) {
            setClickListener(this.clickListener);
        }
    }

    private void updateMediaState(int state, boolean force) {
        // Only 0 (play) and 1 (pause) are valid.
        if (state < 0 || state >= 2) {
            throw new IllegalArgumentException("state is invalid.");
        } else if (force || this.mediaState != state) {
            this.mediaState = state;
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 9, 20);
                st.putShort((short) this.mediaState, true);
                st.flush();
            }
        }
    }

    private void updateAlignment(int align, boolean force) {
        // Any value other than 16, 32 or 48 throws before state changes.
        if (align == 16 || align == 32 || align == 48) {
            if (force || this.alignment != align) {
                this.alignment = align;
                CommandStream st = getStream();
                if (st != null) {
                    st.startCommand(getDialogId(), getId(), 9, 19);
                    st.putShort((short) this.alignment, true);
                    st.flush();
                }
            }
        } else {
            throw new IllegalArgumentException("align is invalid.");
        }
    }

    // Click payload: tagged int listener id, tagged byte flag, tagged int button type.
    @Override
    int filterResult(int instanceId, int classId, int command, ByteBuffer responseData, int index) {
        // Each guard failure returns index unchanged, so the caller sees that nothing was
        // consumed.
        if (classId != 9) {
            Log.e(TAG, "Dispatch failed. classId = 9, dispatch classId = " + classId);
            return index;
        } else if (instanceId != getId()) {
            Log.e(TAG, "Dispatch failed. instanceId = " + ((int) getId()) + ", dispatch classId = " + instanceId);
            return index;
        } else if (command != 2) {
            return index;
        } else {
            if (this.clickListener == null) {
                Log.e(TAG, "Invalid command. ClickListener is not set.");
                return index;
            } else if (CommandStream.readType(responseData, index) != 3) {
                Log.e(TAG, "Command interpreter error. " + classId + ", " + command);
                return index + 1;
            } else {
                int id = CommandStream.readInt(responseData, index + 1);
                // Tag byte plus four int bytes: for index 0 the id is read at 1 and the next tag
                // sits at 5.
                int index2 = index + 5;
                if (CommandStream.readType(responseData, index2) != 1) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + command);
                    return index2 + 1;
                }
                byte flag = CommandStream.readByte(responseData, index2 + 1);
                // Tag plus one byte: for index 0 the flag is read at 6 and index3 becomes 7.
                int index3 = index2 + 2;
                // A click reaches the listener only when the id matches its hashCode and the flag
                // is 0; otherwise the flag is consumed and the button type is left unread.
                if (!(this.clickListener.hashCode() == id && flag == 0)) {
                    Log.i(TAG, "Button Click ClickListener : Id isn't equal. " + this.clickListener.hashCode() + "/" + id);
                    return index3;
                } else if (CommandStream.readType(responseData, index3) != 3) {
                    Log.e(TAG, "Command interpreter error. " + classId + ", " + command);
                    return index3 + 1;
                } else {
                    int buttonType = CommandStream.readInt(responseData, index3 + 1);
                    Log.i(TAG, "Button type : " + buttonType);
                    this.clickListener.onClick(this, buttonType);
                    // Offset just past the button type int; starting from index 0 this is 12.
                    return index3 + 5;
                }
            }
        }
    }
}
