/*
 * Makes a three-column grid whose measured height is stretched to hold every row, so the whole
 * grid shows at once without scrolling. The minimum height is derived from the item count, the
 * height of the first laid-out child and the spacing recorded when it was set.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.briroto.android.lib.Debug;

public class NonScrollableGridView extends GridView {
    /**
     * Copy of the value last passed to setVerticalSpacing, 0 until that is called.
     */
    private int _verticalSpacing;

    public NonScrollableGridView(Context context) {
        this(context, null);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NonScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
    }

    @Override
    public void setNumColumns(int numColumns) {
        Debug.log(1, "########## COLUMNS: " + numColumns);
        // The grid always uses three columns.
        super.setNumColumns(3);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int maxColumn = getCount();

        int columns = maxColumn;

        int height = 0;
        // Example: 7 items, children 100 px tall and 8 px spacing give 3 rows and 3 × 100 + 2 × 8
        // = 316 px, plus top and bottom padding.
        if (columns > 0)
        {
            // Compute number of rows.
            //
            int rows = (columns + 2) / 3;

            // Use the first child with a known height as the row height.
            //
            for (int i = 0; i < columns; i++)
            {
                View child = getChildAt(i);
                if (null != child)
                {
                    height = child.getHeight();
                    if (height > 0)
                    {
                        break;
                    }
                }
            }

            if (height <= 0)
            {
                // No child has been laid out with a height yet, so a large fixed height is used
                // for this pass in place of a computed one.
                height = 10000;
            }
            else
            {
                height = height * rows + (rows - 1) * getVerticalSpacingEx();
            }
        }
        return height + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        _verticalSpacing = verticalSpacing;
        super.setVerticalSpacing(verticalSpacing);
    }

    public int getVerticalSpacingEx() {
        return _verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minimumHeight = getSuggestedMinimumHeight();
        if (minimumHeight > 0)
        {
            // Replaces the measured height whenever the result is positive, which includes an
            // empty grid that has top or bottom padding.
            setMeasuredDimension(getMeasuredWidth(), minimumHeight);
        }
    }
}
