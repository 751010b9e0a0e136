/*
 * Shows a user's icon on a HERE map, rotated to the user's heading relative to the map's own
 * rotation, with an optional name-and-subtitle bubble drawn as a second marker. Heading, map
 * rotation and icon changes go through rotateIcon, which sets a rotated copy of the stored icon
 * bitmap as the marker icon. Text, colour, background and visibility changes go through
 * rebuildBubble. rebuildBubble lays out a two-line view, paints it over a nine-patch stretch of
 * the background into a bitmap, and anchors it above the icon using the stored icon height. Both
 * markers are added to and removed from the map together.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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
import com.briroto.android.ui.GDrawableExt;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

@SuppressWarnings("UnusedDeclaration")
public class MapAnnotationUser extends MapAnnotation
{
    public final MapMarker bubbleMarker;
    /**
     * Name and subtitle start empty, and the setters turn null into empty, which keeps the equals
     * calls in rebuildBubble and setValid working on strings.
     */
    public String name = "";
    public String subtitle = "";
    /**
     * Pixel text size for both lines; values of zero or below keep the layout's own size.
     */
    public long textSize = -1;
    public int iconHeight = 0;
    public int textColor = Color.WHITE;
    /**
     * Unrotated source image; every rotation starts from it, so angles never accumulate.
     */
    public Bitmap iconBitmap;
    public Bitmap bubbleBitmap;
    public PointF anchorPoint;
    /**
     * Heading in degrees from property 1; NaN is treated as 0 when rotating.
     */
    public float heading;
    /**
     * Map rotation in degrees, subtracted from the heading so the icon keeps its direction on a
     * rotated map.
     */
    public float mapRotation = 0.0f;

    public MapAnnotationUser() {
        super(2);
        bubbleMarker = new MapMarker();
        bubbleMarker.setZIndex(3);
    }


    @Override
    public void addToMap(final Map map) {
        super.addToMap(map);
        map.addMapObject(bubbleMarker);
    }


    public final void rotateIcon() {
        // The on-screen angle is heading minus map rotation, kept by % inside (-360, 360): heading
        // 10 with map rotation 40 gives -30, a counter-clockwise turn.
        final float h = (Float.isNaN(heading)) ? 0.0f : heading;
        final float heading = (h - mapRotation) % 360.0f;

        Bitmap rotatedBitmap = null;

        // load original bitmap
        if ((null != iconBitmap) && (iconBitmap.getWidth() > 0) && (iconBitmap.getHeight() > 0)) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(heading, iconBitmap.getWidth() / 2, iconBitmap.getHeight() / 2);

            rotatedBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
        }

        // With no usable icon bitmap, the marker keeps whatever icon it already had.
        if (null != rotatedBitmap) {
            final Image image = new Image();
            image.setBitmap(rotatedBitmap);
            marker.setIcon(image);
        }
    }


    public final void rebuildBubble() {
        // The bubble needs at least one of name or subtitle; with both empty it is hidden and its
        // old icon is kept.
        final boolean hideInfoBubble = (((null == name) || name.equals("")) && ((null == subtitle) || subtitle.equals("")));

        if (!infoBubbleShown || hideInfoBubble) {
            bubbleMarker.setVisible(false);
        } else {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View           infoView = inflater.inflate(R.layout.here_bubble_user, null);
            final TextView          nameTV = (TextView) infoView.findViewById(R.id.textViewHereUserTitle);

            // An empty line is set to GONE so it takes no space and the other line alone sizes the
            // bubble.
            if (name.equals("")) {
                nameTV.setVisibility(View.GONE);
            } else {
                nameTV.setVisibility(View.VISIBLE);
            }

            if (textSize > 0) {
                nameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            nameTV.setText(name);
            nameTV.setTextColor(textColor);

            final TextView          subtitleTV = (TextView) infoView.findViewById(R.id.textViewHereUserSubtitle);

            if (subtitle.equals("")) {
                subtitleTV.setVisibility(View.GONE);
            } else {
                subtitleTV.setVisibility(View.VISIBLE);
            }
            if (textSize > 0) {
                subtitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            subtitleTV.setText(subtitle);
            subtitleTV.setTextColor(textColor);

            // The UNSPECIFIED specs below let the view report its natural wrap-content size, since
            // the 1 passed is ignored in that mode.
            infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // size the view
            infoView.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                             View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

            // render the view
            final Bitmap bitmap = Bitmap.createBitmap(infoView.getMeasuredWidth(), infoView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // draw background
            if (null != bubbleBitmap) {
                final int   bubbleWidth = bubbleBitmap.getWidth();
                final int   bubbleHeight = bubbleBitmap.getHeight();
                // The insets sit just short of the centre so only the middle stretches; a 41 x 30
                // background gives h = 20 and v = 14.
                final int   h = (int)Math.ceil((double)bubbleWidth / 2) - 1;
                final int   v = (int)Math.ceil((double)bubbleHeight / 2) - 1;
                final NinePatchDrawable drawable = BrirotoMapCommon.createNinePatchWithCapInsets(context.getResources(), bubbleBitmap, v, h, bubbleHeight - v, bubbleWidth - h, null);

                drawable.setBounds(new Rect(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight()));
                drawable.draw(canvas);
            }

            // draw content
            infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
            // Text is drawn after the background so it appears on top; the layout call has already
            // given the child views their positions.
            infoView.draw(canvas);

            // prepare map objects
            final Image image = new Image();
            image.setBitmap(bitmap);
            bubbleMarker.setIcon(image);

            // determine anchor point
            final float anchorY = iconHeight / 2 + infoView.getMeasuredHeight();
            // The bubble's bottom edge sits half the icon height plus 7 dp above the coordinate: a
            // 48 px icon, a 60 px bubble and density 2 give anchorY 24 + 60 + 14 = 98. iconHeight
            // / 2 is integer division, so a 49 px icon also gives 24.
            final float density = context.getResources().getDisplayMetrics().density;
            final float anchorX = image.getWidth() / 2;
            anchorPoint = new PointF(anchorX, anchorY + (density * 7.0f));
            bubbleMarker.setAnchorPoint(anchorPoint);
            bubbleMarker.setVisible(true);
        }
    }


    @SuppressWarnings("UnusedParameters")
    @Override
    public void removeFromMap(Map map) {
        super.removeFromMap(map);
        map.removeMapObject(bubbleMarker);
    }


    /**
     * Takes the map's current rotation and re-rotates the icon from the stored heading.
     */
    public void setMapRotation(final float rotation) {
        mapRotation = rotation;
        rotateIcon();
    }


    @Override
    public void setPosition(final GLatLng position) {
        super.setPosition(position);

        // bubbleMarker can still be null if this runs from the super(...) constructor, before the field
        // is assigned.
        if (null != bubbleMarker) {
            bubbleMarker.setCoordinate(new GeoCoordinate(position.getLatitude(), position.getLongitude()));

            // The last bubble anchor is applied again after the coordinate moves; before the first
            // visible rebuild, anchorPoint is null and nothing is set.
            if (null != anchorPoint) {
                bubbleMarker.setAnchorPoint(anchorPoint);
            }
        }
    }


    @Override
    public void setProperty(final int property, final long value) {
        if (12 == property) {
            // Only stores the size; the new size appears at the next rebuildBubble call.
            textSize = value;
        }
    }


    @Override
    public void setValid(boolean valid) {
        // Acts only on a change, and the bubble uses the same non-empty test as rebuildBubble.
        if (valid != this.valid) {
            this.valid = valid;
            marker.setVisible(this.valid);
            bubbleMarker.setVisible(this.valid && infoBubbleShown && !(name.equals("") && subtitle.equals("")));
        }
    }


    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public void setProperty(final int property, final boolean value) {
        if (11 == property) {
            // Unlike the text setters, this rebuilds on every call, even when the flag is
            // unchanged.
            infoBubbleShown = value;
            rebuildBubble();
        }

        super.setProperty(property, value);
    }

    @Override
    public void setProperty(final int property, float value) {
        if (1 == property) {
            // A new heading re-rotates the icon at once; NaN is accepted and counts as 0.
            heading = value;
            rotateIcon();
        }

        super.setProperty(property, value);
    }

    @Override
    public void setProperty(final int property, final String value) {
        if (2 == property) {
            // Null becomes empty and an unchanged name skips the rebuild; property 10 below
            // handles the subtitle the same way.
            final String brirotoUserName = (null == value) ? "" : value;

            if (!brirotoUserName.equals(name)) {
                name = brirotoUserName;
                rebuildBubble();
            }
        }
        else if (10 == property) {
            final String brirotoSubtitle = (null == value) ? "" : value;

            if (!brirotoSubtitle.equals(subtitle)) {
                subtitle = brirotoSubtitle;
                rebuildBubble();
            }
        }
        else if (13 == property) {
            if (null != value) {
                // Color.parseColor throws IllegalArgumentException on an unrecognised string,
                // which skips the rebuild and the forward to super.
                textColor = Color.parseColor(value);
                rebuildBubble();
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
                // The height is stored before rotating and rebuilding because the bubble anchor in
                // rebuildBubble reads it.
                iconHeight = bitmap.getHeight();
                iconBitmap = bitmap;
                rotateIcon();
                rebuildBubble();
            }
        }
        else if (14 == property) {
            if (null != value) {
                final GDrawableExt drawable = (GDrawableExt) (GDrawable) value;
                // Replaces the bubble background and redraws the bubble; a null value is ignored.
                bubbleBitmap = drawable.getImage().getBitmap();
                rebuildBubble();
            }
        }

        super.setProperty(property, value);
    }
}
