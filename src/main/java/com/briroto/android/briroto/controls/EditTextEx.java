/*
 * Extends AppCompatEditText in three ways. Multi-line fields keep their IME action on the enter
 * key. The cursor moves to the end after every setText. An external view can act as a clear
 * button, and with autoHide it is visible only while there is text.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;

public class EditTextEx extends AppCompatEditText {

    private View _viewClear;
    private boolean _autoHide;

    public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Obtains the styled attributes and recycles them without reading any value.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BrirotoEditTextEx, defStyle, 0);
        ta.recycle();
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoEditTextExStyle);
    }

    public EditTextEx(Context context) {
        this(context, null);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAtt) {
        InputConnection ic = super.onCreateInputConnection(outAtt);
        int imeOptions = outAtt.imeOptions;
        // Multi-line fields normally suppress the enter action. When an action is set, clearing
        // IME_FLAG_NO_ENTER_ACTION lets the enter key perform that action.
        if (( imeOptions & EditorInfo.IME_MASK_ACTION ) != EditorInfo.IME_ACTION_UNSPECIFIED &&
            ( outAtt.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            int flags = EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            outAtt.imeOptions = imeOptions & ~flags;
        }

        return ic;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearView();
    }

    public void setClearView(View view, boolean autoHide) {
        // Detaches the previous clear view so it no longer empties this field.
        if (_viewClear != null) {
            _viewClear.setOnClickListener(null);
        }

        _viewClear = view;
        _autoHide = autoHide;

        if (_viewClear != null) {
            _viewClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the setText override and onTextChanged, which hides the clear
                    // view when autoHide is on.
                    EditTextEx.this.setText("");
                }
            });

            updateClearView();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Places the cursor after the last character of the new text.
        setSelection(getText().length());
    }

    public void updateClearView() {
        if (_autoHide && _viewClear != null) {
            // INVISIBLE rather than GONE keeps the clear view's layout space, so neighboring views
            // don't shift.
            H.setVisibility(_viewClear, getText().length() > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
