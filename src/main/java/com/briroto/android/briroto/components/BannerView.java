package com.briroto.android.briroto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briroto.android.briroto.FragmentCreatePremiumTag;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

/**
 * Seasonal banner on the map (the Santa tracker): logo, title and subtitle, and a close button.
 * A tap on the banner asks for the screen that creates the tracker tag; the listener decides what
 * to do with a tap or a close.
 */
public class BannerView extends LinearLayout {

    public interface BannerViewListener {
        void onBannerTap(Class<?> fragmentClass, String tag);
        void onBannerClosed(String tag);
    }

    /**
     * Names this banner in the banner_tapped analytics event.
     */
    private static final String BANNER_TAG = "santa_tracker";

    private BannerViewListener _listener = null;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.map_group_banner_bg));
        int padding = G.get().DpToPixelSize(8.0f);
        setPadding(padding, padding, padding, padding);

        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.santa_logo1);
        int logoSize = G.get().DpToPixelSize(40.0f);
        addView(logo, new LayoutParams(logoSize, logoSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        int textColor = ContextCompat.getColor(context, R.color.map_group_banner_text);
        TextView title = new TextView(context);
        title.setText(R.string.santa_banner_title);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        texts.addView(title);
        TextView subtitle = new TextView(context);
        subtitle.setText(R.string.santa_banner_subtitle);
        subtitle.setTextColor(textColor);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        texts.addView(subtitle);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.ic_clear_grey600_24dp);
        close.setBackground(null);
        close.setContentDescription(context.getString(android.R.string.cancel));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != _listener) {
                    _listener.onBannerTap(FragmentCreatePremiumTag.class, BANNER_TAG);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != _listener) {
                    _listener.onBannerClosed(BANNER_TAG);
                }
            }
        });
    }

    public void setBannerListener(BannerViewListener listener) {
        _listener = listener;
    }
}
