/*
 * Extends the platform edit field to apply the app's shared typeface when built. It also keeps the
 * cursor after the last character whenever its text is replaced, and adjusts the editor info that
 * input methods receive.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

/** EditText that keeps the IME action available for multi-line input. */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        // Default edit text style attribute.
        this(context, attrs, 2130772140);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoEditText, defStyle, 0);
        a.recycle();

        G.get().setTypeface(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Keep the cursor at the end of the text.
        setSelection(getText().length());
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {

        InputConnection conn = super.onCreateInputConnection(editorInfo);

        // Acts only when an action is set and the field is multi-line. The platform marks such
        // fields as having no enter action, and clearing that flag lets the keyboard offer the
        // action instead of only a newline.
        if ((editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) != 0)
        {
            if (0 != (editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE))
            {
                editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }

        return conn;
    }
}
