/*
 * Shows a destination pin on a HERE map with an optional info bubble drawn as a second marker
 * above it. Property setters store the title, text size, colour, pin image and bubble background,
 * and most of them call rebuildMarker. rebuildMarker inflates a layout, paints it over a
 * nine-patch stretch of the background into a bitmap, and installs that bitmap as the bubble
 * marker's icon. The bubble's anchor uses the pin height saved when the pin image is set, so the
 * bubble sits on top of the pin. addToMap and removeFromMap add and remove both markers together.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.toolbox.DispatchRunnable;
import com.briroto.android.ui.GDrawableExt;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

@SuppressWarnings("UnusedDeclaration")
public class MapAnnotationDestination extends MapAnnotation
{
    /**
     * Second marker that holds the rendered bubble; it follows the annotation's coordinate and is
     * hidden, not removed, when there is nothing to show.
     */
    public final MapMarker bubbleMarker;
    public String title;
    /**
     * Text size in pixels; only values above zero are applied, so the default -1 keeps the
     * layout's own size.
     */
    public long titleSize = -1;
    /**
     * Height in pixels of the current pin bitmap, added to the bubble anchor so the bubble clears
     * the pin.
     */
    public int iconOffsetY = 0;
    public int titleColor = Color.WHITE;
    public Bitmap bubbleBitmap;
    /**
     * Anchor last computed by rebuildMarker, in pixels of the bubble bitmap.
     */
    public PointF anchorPoint;

    public MapAnnotationDestination() {
        super(3);
        bubbleMarker = new MapMarker();
        bubbleMarker.setZIndex(3);
    }


    @Override
    public void addToMap(final Map map) {
        super.addToMap(map);
        map.addMapObject(bubbleMarker);
    }


    public final void rebuildMarker() {
        // Unless the bubble is switched on and the title is non-empty, the bubble is hidden and
        // its old icon is kept.
        if (!infoBubbleShown || (null == title) || (title.equals(""))) {
            bubbleMarker.setVisible(false);
        } else {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View            infoView = inflater.inflate(R.layout.here_bubble_destination, null);
            final TextView          titleTV = (TextView) infoView.findViewById(R.id.textViewHereDestinationTitle);

            if (titleSize > 0) {
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }

            titleTV.setText(title);
            titleTV.setTextColor(titleColor);
            // The UNSPECIFIED specs below let the view report its natural wrap-content size, since
            // the 1 passed as a size is ignored in that mode; that measured size then sets the
            // bitmap size.
            infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // size the view
            infoView.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

            // render the view
            final Bitmap bitmap = Bitmap.createBitmap(infoView.getMeasuredWidth(), infoView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            // The canvas draws straight into the new ARGB bitmap, which starts fully transparent,
            // so without a background only the text shows.
            final Canvas canvas = new Canvas(bitmap);

            // draw background
            if (null != bubbleBitmap) {
                final int   bubbleWidth = bubbleBitmap.getWidth();
                final int   bubbleHeight = bubbleBitmap.getHeight();
                // The insets sit just short of the bitmap's centre, so only the middle stretches:
                // a 41 x 30 background gives h = 20 and v = 14, and the call receives 14, 20, 16
                // and 21.
                final int   h = (int) Math.ceil((double) bubbleWidth / 2) - 1;
                final int   v = (int) Math.ceil((double) bubbleHeight / 2) - 1;
                final NinePatchDrawable drawable = BrirotoMapCommon.createNinePatchWithCapInsets(context.getResources(), bubbleBitmap, v, h, bubbleHeight - v, bubbleWidth - h, null);

                // The background is stretched to exactly the measured view size so it fills the
                // bitmap behind the text.
                drawable.setBounds(new Rect(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight()));
                drawable.draw(canvas);
            }

            // draw content
            infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
            // Layout must run before draw so the child text views have positions, and drawing
            // after the background puts the text on top.
            infoView.draw(canvas);

            // prepare map objects
            final Image image = new Image();
            image.setBitmap(bitmap);
            // Each rebuild replaces the whole icon with a fresh Image.
            bubbleMarker.setIcon(image);

            // determine anchor point
            float anchorY = iconOffsetY + infoView.getMeasuredHeight();
            final float density = context.getResources().getDisplayMetrics().density;
            final float anchorX = image.getWidth() / 2;
            // The anchor is the bitmap pixel placed on the coordinate: horizontally centred and
            // iconOffsetY below the bubble's bottom edge. With a 48 px pin and a 60 px bubble,
            // anchorY is 108 and the bubble rests on top of the pin.
            anchorPoint = new PointF(anchorX, anchorY);
            bubbleMarker.setAnchorPoint(anchorPoint);
            // Only this visible branch queues a DispatchRunnable with this annotation and code 14
            // on the shared thread pool; hidden rebuilds queue nothing.
            bubbleMarker.setVisible(true);

            // hand off follow-up work to the thread pool
            BrirotoThreadPool.instance().submit(new DispatchRunnable(this, 14));
        }
    }


    @Override
    public void removeFromMap(Map map) {
        super.removeFromMap(map);
        map.removeMapObject(bubbleMarker);
    }


    @Override
    public void setPosition(final GLatLng position) {
        super.setPosition(position);

        // bubbleMarker can still be null if this runs from the super(...) constructor, before the field
        // is assigned.
        if (null != bubbleMarker) {
            bubbleMarker.setCoordinate(new GeoCoordinate(position.getLatitude(), position.getLongitude()));
        }
    }


    @Override
    public void setProperty(final int property, final long value) {
        if (12 == property) {
            // Only stores the size, which takes effect the next time another setter triggers a
            // rebuild.
            titleSize = value;
        }
    }


    @Override
    public void setValid(final boolean valid) {
        // Acts only on a change, and the bubble's visibility repeats the rebuildMarker condition,
        // so an invalid annotation hides both markers.
        if (valid != this.valid) {
            this.valid = valid;
            marker.setVisible(valid);
            bubbleMarker.setVisible(valid && infoBubbleShown && (null != title) && !title.equals(""));
        }
    }


    @Override
    public void setProperty(final int property, final boolean value) {
        if (11 == property) {
            // Rebuilds only when the flag actually changes; every property, including 11, is still
            // forwarded to the superclass.
            if (infoBubbleShown != value) {
                infoBubbleShown = value;
                rebuildMarker();
            }
        }

        super.setProperty(property, value);
    }


    @Override
    public void setProperty(final int property, final String value) {
        if (2 == property) {
            // A null title becomes empty, which makes rebuildMarker hide the bubble; an unchanged
            // title skips the rebuild.
            final String iconTitle = (null == value) ? "" : value;

            if (!iconTitle.equals(title)) {
                title = iconTitle;
                rebuildMarker();
            }
        }
        else if (13 == property) {
            if (null != value) {
                // Color.parseColor throws IllegalArgumentException for an unrecognised string,
                // which also skips the rebuild and the forward to super.
                titleColor = Color.parseColor(value);
                rebuildMarker();
            }
        }

        super.setProperty(property, value);
    }


    @Override
    public void setProperty(final int property, final GCommon value) {
        if (7 == property) {
            if (null != value) {
                // The value must be a GDrawableExt; any other GCommon makes this cast throw
                // ClassCastException.
                final GDrawableExt drawable = (GDrawableExt) (GDrawable) value;
                final Bitmap   bitmap = drawable.getImage().getBitmap();
                final int   width = bitmap.getWidth();
                // The pin height is kept for the bubble anchor. The pin's own anchor is then set
                // to its bottom centre so its lower edge touches the coordinate, and the rebuild
                // that follows moves the bubble to match.
                iconOffsetY = bitmap.getHeight();
                final Image image = new Image();
                image.setBitmap(bitmap);
                marker.setIcon(image);
                final PointF anchorPoint = new PointF(image.getWidth() / 2, image.getHeight());
                marker.setAnchorPoint(anchorPoint);
                rebuildMarker();
            }
        }
        else if (14 == property) {
            if (null != value) {
                final GDrawableExt drawable = (GDrawableExt) (GDrawable) value;
                // A new bubble background redraws the bubble; a null value is ignored.
                bubbleBitmap = drawable.getImage().getBitmap();
                rebuildMarker();
            }
        }

        super.setProperty(property, value);
    }
}
