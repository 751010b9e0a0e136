/*
 * Represents a user on a Google map with three markers at one coordinate: the main marker, a text
 * bubble with title, subtitle and an optional transport-mode icon, and a circular avatar pin.
 * Property setters update the main marker directly or store state and call renderBubble or
 * renderAvatar. These paint views and drawables into bitmaps, install them as marker icons and set
 * anchors that lift the bubble and avatar above the point. An avatar image with no drawable yet is
 * picked up later: the annotation registers itself as a listener, and eventsOccurred renders once
 * the image arrives. setBubbleMarker and setAvatarMarker have to run before setMarker, which
 * renders both.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationUser extends MapAnnotation implements GEventListener
{
    public Marker bubbleMarker;
    public Marker avatarMarker;
    /**
     * Inflated bubble layout, created on the first render and reused afterwards, so each render
     * rebinds every child view's text and visibility.
     */
    public View bubbleView;
    /**
     * Title and subtitle never hold null: they start empty and the setters turn null into the
     * empty string, so renderBubble can call equals on them directly.
     */
    public String title = "";
    public String subtitle = "";
    public Bitmap backgroundBitmap;
    /**
     * Avatar image; after a render it holds the square thumbnail, or the default person drawing
     * when no image was given.
     */
    public Bitmap avatarBitmap;
    public long textSize = -1;
    /**
     * Height in pixels of the last main-marker icon from property 7, used to lift the bubble clear
     * of it.
     */
    public int bitmapHeight = 0;
    public boolean bubbleVisible = false;
    /**
     * Color strings for tinting the avatar frame; null keeps the drawable's own colors.
     */
    public String inactiveTintColor = null;
    public String activeTintColor = null;
    public boolean avatarVisible = false;
    /**
     * Transport mode from long property 6; renderBubble maps it to an icon.
     */
    public int transportMode = 0;
    public boolean showTransportIcon = false;
    public boolean active = false;

    public MapAnnotationUser()
    {
        super(2);
    }

    @Override
    public void setMarker(Marker marker)
    {
        marker.hideInfoWindow();
        // Center anchor puts the icon's middle on the coordinate, which is why renderBubble counts
        // only half the icon height.
        marker.setAnchor(0.5f, 0.5f);
        this.marker = marker;
        renderBubble();
        renderAvatar();
    }

    public void setAvatarMarker(Marker marker)
    {
        avatarMarker = marker;
    }

    public void setBubbleMarker(Marker marker)
    {
        bubbleMarker = marker;
    }

    @Override
    public void setValid(boolean valid)
    {
        if (valid != this.valid) {
            this.valid = valid;
            marker.setVisible(valid);
            // The bubble is shown only when renderBubble would draw it: the annotation is valid,
            // the bubble is requested, and there is a title or subtitle.
            bubbleMarker.setVisible(valid && bubbleVisible && !(title.equals("") && subtitle.equals("")));
            avatarMarker.setVisible(valid && avatarVisible);
        }
    }

    @Override
    public void setPosition(GLatLng position)
    {
        super.setPosition(position);

        if (bubbleMarker != null) {
            bubbleMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
        if (avatarMarker != null) {
            avatarMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public boolean isMarkerOwner(Marker pMarker)
    {
        // Any of the three markers counts, so a tap on the bubble or the avatar reaches this
        // annotation.
        return (pMarker.equals(marker) || pMarker.equals(bubbleMarker) || pMarker.equals(avatarMarker));
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        if (7 == id) {
            if (value != null) {
                Bitmap bmp = ((GDrawableExt)value).getImage().getBitmap();
                int bitmapWidth = bmp.getWidth();
                bitmapHeight = bmp.getHeight();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
                renderBubble();
            }
        } else if (14 == id) {
            if (value != null) {
                backgroundBitmap = ((GDrawableExt)value).getImage().getBitmap();
                renderBubble();
            }
        } else if (17 == id) {
            if (value != null) {
                GImage image = (GImage) value;
                // If load leaves no drawable yet, the listener is registered and eventsOccurred
                // finishes the work.
                image.load();
                if (image.getDrawable() != null) {
                    avatarBitmap = ((GDrawableExt)image.getDrawable()).getImage().getBitmap();
                    renderAvatar();
                } else {
                    image.addListener(this);
                }

            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value)
    {
        if (1 == id) {
            // NaN resets the rotation to 0 instead of being passed to the marker.
            boolean bearingNan = Float.isNaN(value);
            if (bearingNan) {
                marker.setRotation(0);
            } else {
                marker.setRotation(value);
            }
        } else if (9 == id) {
            // the marker may not be set yet
            if (marker != null) {
                marker.setAlpha(value);
            }
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        if (3 == id) {
            marker.setVisible(value);
        } else if (11 == id) {
            // Re-renders only on a real change of visibility.
            if (bubbleVisible != value) {
                bubbleVisible = value;
                renderBubble();
            }
        } else if (21 == id) {
            if (avatarVisible != value) {
                avatarVisible = value;
                renderAvatar();
            }
        } else if (20 == id) {
            showTransportIcon = value;
            // The transport icon appears only inside the bubble, so nothing is rendered while the
            // bubble is hidden; renderBubble reads the stored flag later.
            if (bubbleVisible) {
                renderBubble();
            }
        } else if (22 == id) {
            active = value;
            // The active state picks the frame drawable and tint; while the avatar is hidden, the
            // stored value is used on its next render.
            if (avatarVisible) {
                renderAvatar();
            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, long value)
    {
        if (12 == id) {
            // Text size takes effect on the next render; nothing is redrawn here.
            textSize = value;
        } else if (6 == id) {
            transportMode = (int)value;
            if (bubbleVisible) {
                renderBubble();
            }
        }
    }

    @Override
    public void setProperty(int id, String value)
    {
        if (2 == id) {
            // Null becomes the empty string; a hidden bubble is not rendered, and the stored text
            // is used once the bubble is shown.
            value = (value == null) ? "" : value;
            if (value != title) {
                title = value;
                if (bubbleVisible) {
                    renderBubble();
                }
            }
        } else if (10 == id) {
            value = (value == null) ? "" : value;
            if (value != subtitle) {
                subtitle = value;
                if (bubbleVisible) {
                    renderBubble();
                }
            }
        } else if (13 == id) {
            if (value != null) {
                int color = Color.parseColor(value);
                renderBubble();
            }
        } else if (23 == id) {
            if (value != null) {
                inactiveTintColor = value;
                renderAvatar();
            }
        } else if (24 == id) {
            if (value != null) {
                activeTintColor = value;
                renderAvatar();
            }
        }
        super.setProperty(id, value);
    }

    public final void renderAvatar()
    {
        if (avatarVisible) {
            Drawable outer;
            // The frame drawable is stretched over the whole 200 x 219 output, while the avatar
            // circle fills the top 200 x 200 square.
            int size = 200;
            boolean colorFilterApplied = false;
            int resourceId = com.briroto.android.map.glympsemapresources.R.drawable.ic_user_marker_inactive;
            if (active) {
                resourceId = com.briroto.android.map.glympsemapresources.R.drawable.ic_user_marker_active;
            }
            outer = context.getDrawable(resourceId);

            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint; the
            // active or inactive color is chosen to match the frame drawable.
            if (active && activeTintColor != null) {
                outer.setTint(Color.parseColor(activeTintColor));
                outer.setTintMode(PorterDuff.Mode.SRC_IN);
                colorFilterApplied = true;
            } else if (!active && inactiveTintColor != null) {
                outer.setTint(Color.parseColor(inactiveTintColor));
                outer.setTintMode(PorterDuff.Mode.SRC_IN);
                colorFilterApplied = true;
            }

            Bitmap output = Bitmap.createBitmap(size, 219, Bitmap.Config.ARGB_8888);
            if (output != null) {
                Canvas canvas = new Canvas(output);
                outer.setBounds(0, 0 , canvas.getWidth(), canvas.getHeight());
                outer.draw(canvas);

                // The foreground drawable is layered over the frame only when a tint was applied.
                if (colorFilterApplied) {
                    Drawable foreground = context.getDrawable(com.briroto.android.map.glympsemapresources.R.drawable.ic_user_marker_foreground);
                    foreground.setBounds(0, 0 , canvas.getWidth(), canvas.getHeight());
                    foreground.draw(canvas);
                }

                // With no avatar image, a default person drawing is rendered inset by size/10 = 20
                // px on each side, giving a 160 x 160 figure in a 200 x 200 bitmap; it is stored,
                // so later renders reuse it.
                if (avatarBitmap == null) {
                    Drawable defaultDrawable = context.getDrawable(com.briroto.android.map.glympsemapresources.R.drawable.ic_baseline_person_72);
                    avatarBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(avatarBitmap);
                    defaultDrawable.setBounds(size/10, size/10, c.getWidth() - size/10, c.getHeight() - size/10);
                    defaultDrawable.draw(c);
                }

                if (avatarBitmap != null) {
                    int circleRadius = 10;
                    // extractThumbnail center-crops and scales to 200 x 200, so a 400 x 300 photo
                    // keeps its middle 300 x 300 region; the result replaces avatarBitmap.
                    avatarBitmap = ThumbnailUtils.extractThumbnail(avatarBitmap, size, size);
                    size = avatarBitmap.getWidth();
                    Paint paint = new Paint();
                    paint.setShader(new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP));
                    paint.setAntiAlias(true);
                    // The shader paints the thumbnail through a circle centered at (100, 100) with
                    // radius 100 - 10 = 90, leaving 10 px of the frame visible around it at the
                    // top, left and right.
                    canvas.drawCircle(size/2f, size/2f, size/2f - circleRadius, paint);
                }

                avatarMarker.setIcon(BitmapDescriptorFactory.fromBitmap(output));
                output.recycle();
            }
            // An anchor v of 1.2 lifts the avatar so its bottom sits one fifth of the icon's
            // height above the coordinate.
            float anchorV = 1.2f;
            avatarMarker.setAnchor(0.5f, anchorV);
            avatarMarker.setVisible(true);
        } else {
            avatarMarker.setVisible(false);
        }
    }

    public final void renderBubble()
    {
        // A hidden bubble, or one with no text at all, hides the marker and skips inflation and
        // drawing.
        if (!bubbleVisible || (title.equals("")  && subtitle.equals("")) ) {
            bubbleMarker.setVisible(false);
            return;
        }

        if (bubbleView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bubbleView = inflater.inflate(com.briroto.android.map.glympsemapresources.R.layout.google_bubble_user, null);
        }

        TextView titleView = bubbleView.findViewById(com.briroto.android.map.glympsemapresources.R.id.textViewUserTitle);
        // GONE removes an empty line from the layout, so the measured height covers only the text
        // that exists.
        if (title.equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (textSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        titleView.setText(title);

        TextView subtitleView = bubbleView.findViewById(com.briroto.android.map.glympsemapresources.R.id.textViewUserSubtitle);
        if (subtitle.equals("")) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }
        if (textSize > 0) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        subtitleView.setText(subtitle);

        ImageView transportModeIcon = bubbleView.findViewById(com.briroto.android.map.glympsemapresources.R.id.imageViewTransportMode);
        // The transport icon needs the flag set and a subtitle that Helpers.isEmpty does not
        // reject.
        if (showTransportIcon && !Helpers.isEmpty(subtitle)) {
            int iconResource = com.briroto.android.map.glympsemapresources.R.drawable.car;
            // Modes 2, 3, 4 and 5 pick the bike, walk, plane and bus drawables; any other value,
            // including the initial 0, falls back to the car drawable.
            switch (transportMode) {
                case 2:
                    iconResource = com.briroto.android.map.glympsemapresources.R.drawable.bike;
                    break;
                case 3:
                    iconResource = com.briroto.android.map.glympsemapresources.R.drawable.walk;
                    break;
                case 5:
                    iconResource = com.briroto.android.map.glympsemapresources.R.drawable.bus;
                    break;
                case 4:
                    iconResource = com.briroto.android.map.glympsemapresources.R.drawable.plane;
                    break;
                default:
                    iconResource = com.briroto.android.map.glympsemapresources.R.drawable.car;
                    break;
            }
            transportModeIcon.setImageResource(iconResource);
            transportModeIcon.setVisibility(View.VISIBLE);
        } else {
            transportModeIcon.setVisibility(View.GONE);
        }

        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED specs let the view size itself to its content; the measured size then fixes
        // the bitmap size.
        bubbleView.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

        Bitmap bitmap = Bitmap.createBitmap(bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (backgroundBitmap != null) {
            int width = backgroundBitmap.getWidth();
            int height = backgroundBitmap.getHeight();
            // Cap insets sit at the background's middle pixel: a 41 x 31 image gives capX = 20 and
            // capY = 15, with right and bottom bounds of 21 and 16, so only the center stretches
            // to fit the measured text.
            int capX  = (int)Math.ceil(width / 2.0) - 1;
            int capY  = (int)Math.ceil(height / 2.0) - 1;
            NinePatchDrawable bgDrawable = BrirotoMapCommon.createNinePatchWithCapInsets(context.getResources(),
            backgroundBitmap, capY, capX, height - capY, width - capX, null);
            bgDrawable.setBounds(new Rect(0, 0, bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight()));
            bgDrawable.draw(canvas);
        }

        // Layout must come before draw so the children have positions; the view is painted over
        // the nine-patch background.
        bubbleView.layout(0, 0, bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight());
        bubbleView.draw(canvas);

        bubbleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        bitmap.recycle();

        float density = context.getResources().getDisplayMetrics().density;
        float offset = 7 * density;
        // Only half the icon height counts because the main marker is centered: with a 60 px icon,
        // a 40 px bubble and density 2, offset = 14 and anchorV = 30/40 + 14/40 = 1.1, so the
        // bubble's bottom sits 44 px above the coordinate, 14 px above the icon's top.
        float anchorV = ((float)bitmapHeight / 2f) / (float)bubbleView.getMeasuredHeight();
        anchorV += (offset / bubbleView.getMeasuredHeight());
        bubbleMarker.setAnchor(0.5f, 1 + anchorV);
        bubbleMarker.setVisible(true);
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
        if (avatarMarker != null) {
            avatarMarker.remove();
        }
    }

    @Override
    public void eventsOccurred(GBriroto arg0, int arg1, int arg2,
                               Object arg3) {
        // Only event type 7 with bit 1 set in the flags is handled; the listener is removed first,
        // so each registration delivers the avatar once.
        if (arg1 == 7) {
            if ((arg2 & 1) != 0) {
                GImage image = (GImage) arg3;
                image.removeListener(this);
                avatarBitmap = ((GDrawableExt) image.getDrawable()).getImage().getBitmap();
                renderAvatar();
            }
        }
    }
}
