/*
 * Draws a destination pin as a Google Maps marker, plus a second marker that carries a rendered
 * title bubble above it. Property setters receive an id and a value. They either update the pin
 * directly or store bubble state (title, text size, text color, background, visibility) and call
 * renderBubble. renderBubble inflates a layout, paints it into a bitmap and installs that bitmap
 * as the bubble marker's icon. setBubbleMarker has to run before setMarker, because setMarker
 * renders at once and renderBubble touches the bubble marker in both of its branches.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationDestination extends MapAnnotation
{
    /**
     * Second marker that holds the rendered title bubble; it stays at the pin's coordinate and is
     * lifted above the pin by its anchor.
     */
    public Marker bubbleMarker;
    public Bitmap backgroundBitmap;
    public String title;
    /**
     * Title text size in pixels; -1, or any value up to 0, keeps the layout's own size. A change
     * takes effect on the next render.
     */
    public long textSize = -1;
    /**
     * Height in pixels of the last pin icon from property 7; renderBubble uses it to lift the
     * bubble clear of the pin. It stays 0 until an icon arrives.
     */
    public int bitmapHeight = 0;
    /**
     * Bubble visibility requested through boolean property 11; the bubble shows only when this is
     * true and the title is non-empty.
     */
    public boolean visible = false;
    public int textColor = Color.WHITE;

    public MapAnnotationDestination()
    {
        super(3);
    }

    @Override
    public void setMarker(Marker marker)
    {
        // Bottom-center anchor puts the pin's tip on the coordinate, and the anchor math in
        // renderBubble assumes this.
        marker.setAnchor(0.5f, 1);
        this.marker = marker;
        renderBubble();
    }

    public void setBubbleMarker(Marker marker)
    {
        bubbleMarker = marker;
    }

    @Override
    public void setValid(boolean valid)
    {
        // Acts only on a change; an invalid annotation hides both markers, and a valid one shows
        // the bubble only when renderBubble would draw it.
        if (valid != this.valid) {
            this.valid = valid;
            marker.setVisible(valid);
            bubbleMarker.setVisible(valid && visible && title != null && !title.equals(""));
        }
    }

    @Override
    public void setPosition(GLatLng position)
    {
        super.setPosition(position);

        if (marker != null) {
            // Keeps the bubble at the pin's coordinate; its anchor, not its position, places it
            // above the pin.
            bubbleMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public boolean isMarkerOwner(Marker pMarker)
    {
        return pMarker.equals(this.marker);
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        if (7 == id) {
            if (value != null) {
                Bitmap bmp = ((GDrawableExt)value).getImage().getBitmap();
                int bitmapWidth = bmp.getWidth();
                // Recorded before renderBubble so the new bubble offset matches the new icon.
                bitmapHeight = bmp.getHeight();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                renderBubble();
            }
        } else if (14 == id) {
            if (value != null) {
                backgroundBitmap = ((GDrawableExt)value).getImage().getBitmap();
                renderBubble();
            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        if (3 == id) {
            if (marker != null) {
                marker.setVisible(value);
            }
        } else if (11 == id) {
            visible = value;
            renderBubble();
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, long value)
    {
        if (12 == id) {
            textSize = value;
        }
    }

    @Override
    public void setProperty(int id, float value)
    {
        if (9 == id) {
            marker.setAlpha(value);
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, String value)
    {
        if (2 == id) {
            // Null becomes the empty string, which hides the bubble; while the bubble is hidden no
            // render happens, and renderBubble reads the stored title when visibility is turned
            // on.
            value = (value == null) ? "" : value;
            if (value != title) {
                title = value;
                if (visible) {
                    renderBubble();
                }
            }
        } else if (13 == id) {
            if (value != null) {
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException on a string it cannot parse.
                textColor = Color.parseColor(value);
                renderBubble();
            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void remove()
    {
        if (marker != null) {
            marker.remove();
        }
        if (bubbleMarker != null) {
            bubbleMarker.remove();
        }
    }

    public final void renderBubble()
    {
        if (visible &&  title != null && !title.equals("")) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(com.briroto.android.map.glympsemapresources.R.layout.google_bubble_destination, null);
            TextView titleView = view.findViewById(com.briroto.android.map.glympsemapresources.R.id.textViewDestinationTitle);
            if (textSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            titleView.setText(title);
            titleView.setTextColor(textColor);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // UNSPECIFIED specs let the inflated view take its natural wrap-content size, and that
            // size becomes the bitmap size.
            view.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            if (backgroundBitmap != null) {
                int width = backgroundBitmap.getWidth();
                int height = backgroundBitmap.getHeight();
                // Cap insets split the background at its middle pixel so the nine-patch stretches
                // only there; for a 41-pixel-wide image, capX = ceil(20.5) - 1 = 20 and the right
                // bound is 41 - 20 = 21.
                int capX  = (int)Math.ceil(width / 2.0) - 1;
                int capY  = (int)Math.ceil(height / 2.0) - 1;
                NinePatchDrawable bgDrawable = BrirotoMapCommon.createNinePatchWithCapInsets(context.getResources(),
                        backgroundBitmap, capY, capX, height - capY, width - capX, null);
                bgDrawable.setBounds(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()));
                bgDrawable.draw(canvas);
            }

            // Layout must come before draw so the children have positions; the view is painted
            // over the background drawn above.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);

            bubbleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

            float density = context.getResources().getDisplayMetrics().density;
            float offset = 7 * density;

            // An anchor v above 1 raises the bubble by that many bubble heights: with a 60 px pin,
            // a 40 px bubble and density 2, offset is 14 and anchorV = 1.5 + 0.35 = 1.85, so the
            // bubble's bottom sits 74 px above the coordinate, 14 px over the pin's top.
            float anchorV = (float)bitmapHeight / view.getMeasuredHeight();
            anchorV += (offset / view.getMeasuredHeight());
            bubbleMarker.setAnchor(0.5f, 1 + anchorV);
            bubbleMarker.setVisible(true);
        } else {
            // The bubble marker is hidden rather than removed, so a later render can reuse it.
            bubbleMarker.setVisible(false);
        }
    }
}
