/*
 * A single detail row made of one TextView from the inflated layout, with an optional icon on its
 * left. Each setter looks that TextView up again inside this view and changes only its icon, text
 * or color.
 */
package com.briroto.android.briroto.automode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.briroto.R;

public class AutoUserDetailItem extends LinearLayout {

    public AutoUserDetailItem(Context context) {
        super(context);
        create(this, context);
    }

    public AutoUserDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(this, context);
    }

    public AutoUserDetailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        create(this, context);
    }

    protected void create(ViewGroup parent, Context context) {

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.auto_user_detail_item, parent, true);
    }

    /**
     * The icon goes on the left with no other drawables; padding of 4 dp is turned into pixels for
     * the screen, for example 8 px at density 2.0.
     */
    public void setIcon(int resourceId) {

        TextView tv = (TextView) findViewById(R.id.text);

        tv.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);

        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());

        tv.setCompoundDrawablePadding(padding);
    }

    public void setText(String text) {
        TextView tv = (TextView)findViewById(R.id.text);
        tv.setText(text);
    }

    public void setTextColor(int color) {
        TextView tv = (TextView)findViewById(R.id.text);
        tv.setTextColor(color);
    }
}
