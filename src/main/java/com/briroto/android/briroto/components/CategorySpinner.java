package com.briroto.android.briroto.components;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.briroto.android.briroto.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Category picker for a new tag: a spinner over R.array.category_options, headed by the
 * "select category" prompt, and a description field that shows when the last option ("Other")
 * is picked. The server gets the English name of the category, whatever the app language.
 */
public class CategorySpinner extends LinearLayout {

    public interface CategorySpinnerListener {
        void onSelection(String categoryEnglish);
        void onDescriptionChange();
    }

    private final Spinner _spinner;
    private final EditText _otherDescription;
    private final String[] _categoriesEnglish;
    private CategorySpinnerListener _listener = null;

    public CategorySpinner(Context context) {
        this(context, null);
    }

    public CategorySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        String[] categories = getResources().getStringArray(R.array.category_options);
        Configuration english = new Configuration(getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        _categoriesEnglish = context.createConfigurationContext(english).getResources().getStringArray(R.array.category_options);

        // Entry 0 is the prompt and stands for "nothing selected".
        List<String> entries = new ArrayList<>();
        entries.add(context.getString(R.string.select_category));
        for (String category : categories) {
            entries.add(category);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        _spinner = new Spinner(context);
        _spinner.setAdapter(adapter);
        addView(_spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _otherDescription = new EditText(context);
        _otherDescription.setSingleLine(true);
        _otherDescription.setVisibility(View.GONE);
        addView(_otherDescription, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _otherDescription.setVisibility(isDescriptionRequired() ? View.VISIBLE : View.GONE);
                if (null != _listener) {
                    _listener.onSelection(getSelectedCategoryEnglish());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        _otherDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != _listener) {
                    _listener.onDescriptionChange();
                }
            }
        });
    }

    public void setCategorySpinnerListener(CategorySpinnerListener listener) {
        _listener = listener;
    }

    /**
     * The English name of the picked category, or null while the prompt is shown.
     */
    public String getSelectedCategoryEnglish() {
        int position = _spinner.getSelectedItemPosition();
        if ((position <= 0) || (position > _categoriesEnglish.length)) {
            return null;
        }
        return _categoriesEnglish[position - 1];
    }

    /**
     * The last option ("Other") asks for a description.
     */
    public boolean isDescriptionRequired() {
        return _spinner.getSelectedItemPosition() == _categoriesEnglish.length;
    }

    /**
     * The trimmed description, or null when the picked category needs none.
     */
    public String getOtherDescription() {
        if (!isDescriptionRequired()) {
            return null;
        }
        return _otherDescription.getText().toString().trim();
    }
}
