package com.alvatec.map.android;

import android.graphics.Bitmap;

/**
 * A pin image together with the position of its tip.
 *
 * @see Pin
 */
public class PinImage {
    /**
     * The bitmap is held by reference: the constructor and setImage store the caller's object as
     * given, so later changes to that bitmap show through. It may be null.
     */
    private Bitmap image;
    private int tipX;
    private int tipY;

    /**
     * Creates a new <code>PinImage</code> object with no image and the tip at 0, 0.
     */
    public PinImage() {
        // The tip defaults to 0, 0, the image's top-left corner, and the bitmap is left null until
        // setImage is called.
        this(0, 0, null);
    }

    /**
     * Creates a new <code>PinImage</code> object.
     *
     * @param tipX The X-coordinate of the tip in the pin image
     * @param tipY The Y-coordinate of the tip in the pin image
     * @param image the new image.
     */
    public PinImage(int tipX, int tipY, Bitmap image) {
        this.tipX = tipX;
        this.tipY = tipY;
        this.image = image;
    }

    /**
     * Returns the pin image.
     * 
     * @return the pin image
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Returns the X-coordinate of the tip in the pin image.
     * 
     * @return the X-coordinate of the tip in pixels.
     */
    public int getTipX() {
        return tipX;
    }

    /**
     * Returns the Y-coordinate of the tip in the pin image.
     * 
     * @return the Y-coordinate of the tip in pixels.
     */
    public int getTipY() {
        return tipY;
    }

    /**
     * Sets a new pin image.
     *
     * @param image the new pin image
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Sets the X-coordinate of the tip in the pin image.
     *
     * @param tipX the X-coordinate of the tip
     */
    public void setTipX(int tipX) {
        this.tipX = tipX;
    }

    /**
     * Sets the Y-coordinate of the tip in the pin image.
     *
     * @param tipY the Y-coordinate of the tip
     */
    public void setTipY(int tipY) {
        this.tipY = tipY;
    }
}
