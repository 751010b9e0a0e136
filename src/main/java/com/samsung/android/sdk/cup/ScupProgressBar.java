/*
 * Client-side proxy for a progress bar widget (class id 8) that keeps min, max, progress, style,
 * color and two three-part image sets locally and mirrors each change as a command. Public setters
 * delegate to private update methods that validate, skip unchanged values, store the new value and
 * write a command when a stream exists. The force flag lets sendState replay everything to a
 * stream. Changing a bound pulls progress into the new range locally.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

public class ScupProgressBar extends ScupWidgetBase {
    public static final int STYLE_COLOR = 0;
    public static final int STYLE_IMAGE = 1;
    /**
     * Registered ids of the three background parts, compared with fresh ids to skip an unchanged
     * set.
     */
    private final long[] backgroundImageIds = new long[3];
    /**
     * Index 1, the middle part, is non-null only after a successful set, which sendState uses to
     * decide whether to replay.
     */
    private final Bitmap[] backgroundImages = new Bitmap[3];
    private float imageScaleX = 0.5f;
    private float imageScaleY = 0.5f;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private final long[] progressImageIds = new long[3];
    private final Bitmap[] progressImages = new Bitmap[3];
    private int maxValue = 100;
    private int minValue = 0;
    private int progress = 0;
    /**
     * -1 is opaque white as an Android ARGB int.
     */
    private int progressColor = -1;
    /**
     * Default 1 (STYLE_IMAGE), so the constructor's updateStyle call sends a command only for
     * STYLE_COLOR.
     */
    private int style = 1;

    public ScupProgressBar(ScupDialog parent, int style) {
        super(parent, 8);
        // Field initializers have already run here, so initStyle compares against the default
        // style 1.
        if (style == 0 || style == 1) {
            initStyle(style);
            return;
        }
        // The base widget built by super is destroyed before throwing on an invalid style.
        super.destroy();
        throw new IllegalArgumentException(" The progressbar style is invalid.");
    }

    @Override
    public void destroy() {
        // Only cached bitmaps are dropped; the stored ids remain.
        for (int i = 0; i < 3; i++) {
            this.progressImages[i] = null;
            this.backgroundImages[i] = null;
        }
        super.destroy();
    }

    public int getMax() {
        return this.maxValue;
    }

    public int getMin() {
        return this.minValue;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public void setMax(int max) {
        updateMaxValue(max, false);
    }

    public void setMin(int min) {
        updateMinValue(min, false);
    }

    public void setProgress(int value) {
        updateProgress(value, false);
    }

    public void setProgressBackgroundImage(Bitmap[] images) {
        updateBackgroundImages(images, false);
    }

    public void setProgressColor(int color) {
        updateProgressColor(color, false);
    }

    public void setProgressImage(Bitmap[] images) {
        updateProgressImages(images, false);
    }

    private void updateMinValue(int min, boolean force) {
        // Requires 0 <= min < maxValue; with max 100, setMin(100) throws and setMin(20) with
        // progress 10 raises progress to 20.
        if (min >= this.maxValue || min < 0) {
            throw new IllegalArgumentException("minValue has to less than maxValue and not negative");
        } else if (force || this.minValue != min) {
            this.minValue = min;
            // Only min is sent; the raised progress stays local until sendState or a later
            // setProgress sends it.
            if (min > this.progress) {
                this.progress = min;
            }
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 8, 16);
                st.putInt(min, false);
                st.flush();
            }
        }
    }

    private void updateMaxValue(int max, boolean force) {
        // Requires max > minValue and max > 0; with min 0 and progress 80, setMax(50) stores 50
        // and lowers progress to 50.
        if (max <= this.minValue || max <= 0) {
            throw new IllegalArgumentException("maxValue has to greater than minValue and zero");
        } else if (force || this.maxValue != max) {
            this.maxValue = max;
            // As with min, only max is sent; the lowered progress is not sent here.
            if (max < this.progress) {
                this.progress = max;
            }
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 8, 17);
                st.putInt(max, false);
                st.flush();
            }
        }
    }

    private void updateProgress(int value, boolean force) {
        // Progress must lie in [minValue, maxValue], inclusive at both ends.
        if (value < this.minValue || value > this.maxValue) {
            throw new IllegalArgumentException("progress is invalid.");
        } else if (force || this.progress != value) {
            this.progress = value;
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 8, 18);
                st.putInt(this.progress, false);
                st.flush();
            }
        }
    }

    public void setProgressBackgroundImage(int[] imgResIds) {
        // Exactly three ids are required; the middle-image check runs only after loading, in
        // updateBackgroundImages.
        if (imgResIds == null || imgResIds.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        }
        Bitmap[] images = new Bitmap[3];
        for (int i = 0; i < imgResIds.length; i++) {
            images[i] = loadBitmap(imgResIds[i]);
        }
        setProgressBackgroundImage(images);
    }

    public void setProgressImage(int[] imgResIds) {
        // Same three-id rule as the background variant, delegating to updateProgressImages.
        if (imgResIds == null || imgResIds.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        }
        Bitmap[] images = new Bitmap[3];
        for (int i = 0; i < imgResIds.length; i++) {
            images[i] = loadBitmap(imgResIds[i]);
        }
        setProgressImage(images);
    }

    private void initStyle(int style) {
        updateStyle(style, false);
    }

    private void updateStyle(int style, boolean force) {
        // Only STYLE_COLOR (0) and STYLE_IMAGE (1) are accepted.
        if (style == 0 || style == 1) {
            if (force || this.style != style) {
                this.style = style;
                CommandStream st = getStream();
                if (st != null) {
                    st.startCommand(getDialogId(), getId(), 8, 19);
                    st.putInt(this.style, false);
                    st.flush();
                }
            }
        } else {
            throw new IllegalArgumentException("type is invalid");
        }
    }

    private void updateProgressColor(int color, boolean force) {
        // Any int is accepted as a color; only an unchanged value is skipped when not forced.
        if (force || this.progressColor != color) {
            this.progressColor = color;
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 8, 20);
                st.putInt(this.progressColor, false);
                st.flush();
            }
        }
    }

    private void updateBackgroundImages(Bitmap[] images, boolean force) {
        if (images == null || images.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        } else if (images[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        } else {
            int[] imageIds = new int[3];
            boolean same = true;
            for (int i = 0; i < images.length; i++) {
                imageIds[i] = (int) registerBitmap(images[i]);
                if (this.backgroundImageIds[i] != ((long) imageIds[i])) {
                    same = false;
                }
            }
            // All three ids unchanged and no force means nothing is stored or sent.
            if (same && !force) {
                return;
            }
            // Cached before sending so a later sendState can replay the set.
            for (int i2 = 0; i2 < images.length; i2++) {
                this.backgroundImageIds[i2] = (long) imageIds[i2];
                this.backgroundImages[i2] = images[i2];
            }
            CommandStream st = getStream();
            if (st != null) {
                // Command 22 carries all three background ids with their bitmaps; progress images
                // use command 21.
                st.startCommand(getDialogId(), getId(), 8, 22);
                st.putImages(imageIds, images, false);
                st.flush();
            }
        }
    }

    private void updateProgressImages(Bitmap[] images, boolean force) {
        if (images == null || images.length != 3) {
            throw new IllegalArgumentException("Invalid Parameter");
        } else if (images[1] == null) {
            throw new IllegalArgumentException("The middle image can not be null");
        } else {
            int[] imageIds = new int[3];
            boolean same = true;
            for (int i = 0; i < images.length; i++) {
                imageIds[i] = (int) registerBitmap(images[i]);
                if (this.progressImageIds[i] != ((long) imageIds[i])) {
                    same = false;
                }
            }
            // Unchanged progress images are skipped unless forced.
            if (same && !force) {
                return;
            }
            for (int i2 = 0; i2 < images.length; i2++) {
                this.progressImageIds[i2] = (long) imageIds[i2];
                this.progressImages[i2] = images[i2];
            }
            CommandStream st = getStream();
            if (st != null) {
                st.startCommand(getDialogId(), getId(), 8, 21);
                st.putImages(imageIds, images, false);
                st.flush();
            }
        }
    }

    @Override
    int getClassId2() {
        return 8;
    }

    @Override
    void sendState() {
        // Replays cached state with force set; max and min are checked against stored values that
        // already satisfy 0 <= min < max, and progress lies between them, so these forced calls do
        // not throw.
        super.sendState();
        updateMaxValue(this.maxValue, true);
        updateMinValue(this.minValue, true);
        updateProgress(this.progress, true);
        updateStyle(this.style, true);
        updateProgressColor(this.progressColor, true);
        // Image sets are replayed only if one was stored, detected by a non-null middle image,
        // since the update methods reject a null middle.
        if (this.progressImages[1] != null) {
            updateProgressImages(this.progressImages, true);
        }
        if (this.backgroundImages[1] != null) {
            updateBackgroundImages(this.backgroundImages, true);
        }
    }
}
