package com.briroto.android.ui;

import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GDrawable;

/**
 * A GDrawable that can be shown in a view.
 */
public interface GDrawableExt extends GDrawable
{
    BitmapDrawable getImage();
}
