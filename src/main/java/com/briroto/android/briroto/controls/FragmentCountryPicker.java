/*
 * Shows a searchable list of countries read from the country_codes string array, where each entry
 * is split on "|" into a name, a code and an optional translated name, and turned into view models
 * that a RecyclerView with dividers displays. onCreateView must run first to find the search box
 * and list; onViewCreated then reads the listener from the arguments, builds the list and adapter,
 * and wires the search box. Each search edit lowercases the text and calls filterCountries, which
 * stores it in _filter and hands a new filtered list to the adapter, and rows bind with the
 * matching text highlighted. Tapping a row passes the name and code to the listener, remembers the
 * choice and pops the fragment. onDestroyView then saves a summary event with the choice, or with
 * nulls if nothing was tapped.
 */
package com.briroto.android.briroto.controls;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.FormattedTextBuilder;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.firebase.analytics.CountryPickerSummaryEvent;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

public class FragmentCountryPicker extends GFragment
{
    private RecyclerView _recyclerView;
    private EditText _search;
    private CountryRecyclerAdapter _countryAdapter;
    private List<CountryItemViewModel> _countryList = new LinkedList<>();
    private String _filter;
    private CountryItemViewModel _selection;

    private CountryPickerListener _listener;

    /**
     * Rebuilds _countryList from the resource array. Every entry needs at least one "|", otherwise
     * items[codeIndex] is out of range.
     */
    private void buildCountryList()
    {
        final int codeIndex = 1;
        final int nameIndex = 0;
        final int translatedIndex = 2;
        // String.split takes a regex, so the pipe must be escaped to match literally.
        final String separator = "\\|";

        // Clearing stops a recreated view from appending a second copy of every country.
        _countryList.clear();
        final String[] countries = getResources().getStringArray(R.array.country_codes);

        for (String country : countries)
        {
            // A limit of 3 keeps any further "|" inside the translated part. For example,
            // "Name|XX" yields two items and no secondary name, and "Name|XX|Trans" yields three.
            String[] items = country.split(separator, translatedIndex + 1);

            final String primaryName = items[nameIndex];
            final String code = items[codeIndex];
            final String secondaryName = items.length > translatedIndex ? items[translatedIndex] : null;

            final CountryItemViewModel item = new CountryItemViewModel(primaryName, code, secondaryName);
            _countryList.add(item);
        }
    }

    /**
     * filterText is expected in lower case, as afterTextChanged passes it. An empty string is
     * contained in every name, so clearing the search shows the whole list again.
     */
    private void filterCountries(final String filterText)
    {
        // _filter is set before updateList rebinds the rows, because replaceView reads it to
        // decide on highlighting.
        _filter = filterText;
        List<CountryItemViewModel> countryListFiltered = new LinkedList<>();
        for (CountryItemViewModel current : _countryList)
        {
            if (current._primaryName.toLowerCase().contains(filterText)
                    || (current._secondaryName != null && current._secondaryName.toLowerCase().contains(filterText)))
            {
                countryListFiltered.add(current);
            }
        }

        _countryAdapter.updateList(countryListFiltered);
    }

    /**
     * The listener goes into the arguments bundle through attachFragmentObject, and onViewCreated
     * reads it back with getFragmentObject.
     */
    public static FragmentCountryPicker newInstance(final CountryPickerListener listener)
    {
        FragmentCountryPicker picker = new FragmentCountryPicker();
        final Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(listener));
        picker.setArguments(args);
        return picker;
    }

    @Override
    protected String getTitle()
    {
        return getContext().getString(R.string.country);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final int layout = R.layout.fragment_country_picker;
        final View view = inflater.inflate(layout, container, false);
        _search = view.findViewById(R.id.search);
        _recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    /**
     * This runs each time the view is destroyed. _selection stays null when the user leaves
     * without tapping a row.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (_selection != null)
        {
            CountryPickerSummaryEvent.saveEvent(_selection._primaryName, _selection._code);
        }
        else
        {
            CountryPickerSummaryEvent.saveEvent(null, null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _listener = getFragmentObject(Data.class)._listener;

        buildCountryList();
        DividerItemDecoration dividerItem =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        // The adapter starts on _countryList itself. Later filters give it separate lists and
        // leave the master list unchanged.
        _countryAdapter = new CountryRecyclerAdapter(_countryList);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _recyclerView.setAdapter(_countryAdapter);
        _recyclerView.addItemDecoration(dividerItem);

        _search.setBackgroundResource(R.drawable.edit_text_bg_search);
        _search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // This reads the box's current text rather than s and lowercases it to match the
                // lowercased names in filterCountries.
                filterCountries(_search.getText().toString().toLowerCase());
            }
        });
    }

    protected static class Data
    {
        private CountryPickerListener _listener;

        public Data(final CountryPickerListener listener)
        {
            _listener = listener;
        }
    }

    /**
     * The constructor swaps the names when a translation exists. For example, ("Name", "XX",
     * "Trans") gives primary "Trans" and secondary "Name", while ("Name", "XX", null) gives
     * primary "Name" and no secondary name.
     */
    public class CountryItemViewModel
    {
        private final String _primaryName;
        private final String _secondaryName;
        private final String _code;

        public CountryItemViewModel(final String primaryName,
                                    final String code,
                                    final String secondaryName)
        {
            // Always show translated name as the primary name if available.
            _primaryName = (secondaryName != null) ? secondaryName : primaryName;
            _secondaryName = (secondaryName != null) ? primaryName : null;
            _code = code;
        }
    }


    private class CountryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView _name;
        private final TextView _secondaryName;
        private final TextView _code;

        public CountryItemViewHolder(final View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            _name = itemView.findViewById(R.id.country_name);
            _secondaryName = itemView.findViewById(R.id.secondary_name);
            _code = itemView.findViewById(R.id.country_code);
        }

        @Override
        public void onClick(final View v)
        {
            // onBindViewHolder set the tag, so it holds the model currently bound to this recycled
            // row.
            final CountryItemViewModel selected = (CountryItemViewModel) itemView.getTag();
            // The listener gets the displayed primary name, which is the translation when there is
            // one. It is called before popFragment removes the picker.
            _listener.onCountrySelected(selected._primaryName, selected._code);
            _selection = selected;
            popFragment();
        }

        public void replaceView(final CountryItemViewModel item)
        {
            // GONE removes the second line's space for countries without a translated name.
            final boolean hasSecondaryName = item._secondaryName != null;
            _secondaryName.setVisibility(hasSecondaryName ? View.VISIBLE : View.GONE);

            // When Helpers.isEmpty reports the filter empty, names show as plain text. Otherwise
            // they are rebuilt with matched characters highlighted.
            if (Helpers.isEmpty(_filter))
            {
                _name.setText(item._primaryName);
                if (hasSecondaryName)
                {
                    _secondaryName.setText(item._secondaryName);
                }
            }
            else
            {
                // There is one flag per character. FormattedTextBuilder.highlight fills it from
                // the filter, and appendHighlighted uses it to style those characters.
                boolean[] bold = new boolean[item._primaryName.length()];
                FormattedTextBuilder.highlight(item._primaryName, bold, _filter);
                H.setText(_name, new FormattedTextBuilder().appendHighlighted(item._primaryName, bold));
                if (hasSecondaryName)
                {
                    // A fresh array is needed because the secondary name can differ in length from
                    // the primary one.
                    bold = new boolean[item._secondaryName.length()];
                    FormattedTextBuilder.highlight(item._secondaryName, bold, _filter);
                    H.setText(_secondaryName, new FormattedTextBuilder().appendHighlighted(item._secondaryName, bold));
                }
            }

            _code.setText(item._code);
        }
    }

    private class CountryRecyclerAdapter extends RecyclerView.Adapter<CountryItemViewHolder>
    {
        private List<CountryItemViewModel> _countries;

        public CountryRecyclerAdapter(final List<CountryItemViewModel> countries)
        {
            _countries = countries;
        }

        @Override
        public int getItemCount()
        {
            return _countries.size();
        }

        /**
         * The reference is swapped and every row is rebound, since the filtered list can change at
         * any position.
         */
        public void updateList(final List<CountryItemViewModel> countries)
        {
            _countries = countries;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull CountryItemViewHolder holder, int position)
        {
            final CountryItemViewModel items = _countries.get(position);
            // Tagging the row lets onClick find its model without keeping a position that could go
            // stale.
            holder.itemView.setTag(items);

            holder.replaceView(items);
        }

        @NonNull
        @Override
        public CountryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View rowView = layoutInflater.inflate(R.layout.item_country,
                    parent, false);
            return new CountryItemViewHolder(rowView);
        }
    }

    public interface CountryPickerListener
    {
        void onCountrySelected(final String name, final String code);
    }
}
