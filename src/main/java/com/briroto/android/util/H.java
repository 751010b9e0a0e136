/*
 * Static view helpers that skip Android view updates when nothing would change, plus string
 * helpers that turn null into an empty string.
 */
package com.briroto.android.util;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.briroto.FormattedTextBuilder;

public abstract class H {

    /**
     * Does nothing for a null view, and avoids calling setVisibility when the view already has the
     * requested visibility.
     */
    public static void setVisibility(View view, int visibility) {
        if ((view != null) && (view.getVisibility() != visibility)) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Compares the resolved resource string with the current text so that an unchanged label is
     * not set again.
     */
    public static void setText(TextView view, int resourceId) {
        if (view != null) {
            String current = safeStr(view.getText().toString());
            String newString = safeStr(view.getResources().getString(resourceId));
            if (!current.equals(newString)) {
                view.setText(resourceId);
            }
        }
    }

    public static void setText(TextView view, String value) {
        if (view != null) {
            String current = safeStr(view.getText().toString());
            String newValue = safeStr(value);
            if (!current.equals(newValue)) {
                view.setText(value);
            }
        }
    }

    /**
     * Unlike the string overloads, this always sets the text when both arguments are non-null,
     * with no equality check.
     */
    public static void setText(TextView view, Spanned spanned) {
        if ((view != null) && (spanned != null)) {
            view.setText(spanned, TextView.BufferType.SPANNABLE);
        }
    }

    public static void setText(TextView view, FormattedTextBuilder builder) {
        if ((view != null) && (builder != null)) {
            view.setText(builder.toSpanned(), TextView.BufferType.SPANNABLE);
        }
    }

    public static String safeStr(String string) {
        return ((string != null) ? string : "");
    }

    /**
     * Trims before making the value null-safe, so clean("  ab ") gives "ab" and clean(null) gives
     * an empty string.
     */
    public static String clean(String string) {
        return safeStr((string != null) ? string.trim() : string);
    }

}
