/*
 * Builds a text field with a search icon pinned at its top left and a clear button at its top
 * right. Both are layered over one inner edit field that fills the frame. Text, listener and state
 * calls made on the frame are forwarded to that inner field, so callers can treat the frame as if
 * it were the field. Pressing the clear button empties the field.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.briroto.android.briroto.R;

public class ClearableEditText extends FrameLayout {
    private ImageView  _imageView;
    private ImageButton _imageButton;
    /**
     * Created in the constructor and never replaced; every forwarding method below relies on it.
     */
    EditText _editText;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        // Default clearable edit text style attribute.
        this(context, attrs, 2130772135);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        // The layout attributes reach both this frame and the inner field, so the frame's own
        // background and padding are cleared to keep them from showing twice.
        super(context, attrs);
        setBackgroundResource(0);
        setPadding(0, 0, 0, 0);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrirotoClearableEditText, defStyle, 0);
        a.recycle();

        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_clear_grey600_24dp);
        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_search_grey600_24dp);

        _imageView = new ImageView(context);
        _imageView.setImageDrawable(searchIcon);
        _imageButton = new ImageButton(context);
        _imageButton.setImageDrawable(closeIcon);

        _editText = new EditText(context, attrs, defStyle);
        // Every instance gives its inner field this same id, so the field's state is not saved on
        // its own but as this frame's, under the frame's id, where two of these controls do not
        // overwrite each other.
        _editText.setId(R.id.clearable_edit_text);
        _editText.setSaveFromParentEnabled(false);
        // Side padding equal to each icon's intrinsic width keeps typed text from running under
        // the search icon on the left and the clear button on the right.
        _editText.setPadding(searchIcon.getIntrinsicWidth(), _editText.getPaddingTop(), closeIcon.getIntrinsicWidth(), _editText.getPaddingBottom());
        android.widget.FrameLayout.LayoutParams ll_edit = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added before the icons so that the frame draws them above the field.
        addView(_editText, ll_edit);

        android.widget.FrameLayout.LayoutParams ll_image = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_image.gravity = Gravity.TOP | Gravity.LEFT;
        addView(_imageView, ll_image);
        android.widget.FrameLayout.LayoutParams ll_button = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_button.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(_imageButton, ll_button);

        _imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setText of the inner field, which then puts the
                // cursor at position 0.
                _editText.setText("");
            }
        });
    }

    public EditText getEditText() {
        return _editText;
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        _editText.setText(text, type);
    }

    public void setText(CharSequence text) {
        _editText.setText(text);
    }

    public Editable getText() {
        return _editText.getText();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        _editText.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        _editText.removeTextChangedListener(watcher);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        _editText.setOnKeyListener(onKeyListener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        _editText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangedListener) {
        _editText.setOnFocusChangeListener(onFocusChangedListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The base call is still needed because the platform throws when a view's
        // onSaveInstanceState skips it. Its result is dropped, and the inner field's state is
        // stored as the frame's.
        super.onSaveInstanceState();
        return _editText.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // EMPTY_STATE satisfies the base class's own restore check, since the state handed in here
        // belongs to the inner field, not the frame.
        super.onRestoreInstanceState(AbsSavedState.EMPTY_STATE);
        _editText.onRestoreInstanceState(state);
    }

    @Override
    public String toString() {
        return _editText.toString();
    }
}
