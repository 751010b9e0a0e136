/*
 * Lets the user pick recipients for the TicketBuilder being edited, using the contact picker and
 * list set up by FragmentRecipientsBase. newInstance stores the builder and an auto-dismiss flag
 * in an activity-obtained FragmentViewModel, and onViewCreated reads them back to configure the
 * picker. The picker, the added-recipients list and the search box all work on the same builder's
 * _invites. Typing filters the contacts, while Enter, an IME action or a focus change tries to add
 * the typed recipient. When auto-dismiss is set, each added invite closes the screen.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.briroto.controls.EditTextEx;

import androidx.lifecycle.ViewModelProvider;

public class FragmentRecipients extends FragmentRecipientsBase implements ContactPicker.ContactPickerListener {
    /**
     * The builder and flag live in the view model, not in fragment arguments, so they must be set
     * here before the view is created.
     */
    public static FragmentRecipients newInstance(TicketBuilder ticketBuilder, boolean isAutoDismiss) {
        FragmentRecipients fragmentRecipients = new FragmentRecipients();

        FragmentViewModel vm = new ViewModelProvider(BrirotoUtils.requireCurrentActivity()).get(FragmentViewModel.class);
        vm.setTicketBuilder(ticketBuilder);
        vm.setAutoDismiss(isAutoDismiss);

        return fragmentRecipients;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.recipients_title);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInviteAdded(
            TicketBuilder ticketBuilder,
            InviteBuilder inviteBuilder
    ) {
        super.onInviteAdded(ticketBuilder, inviteBuilder);

        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        // With auto-dismiss on, the screen pops after the first invite is added, which makes it a
        // single-pick screen.
        if (vm.isAutoDismiss()) {
            popFragment();
        }
    }

    @Override
    public void onViewCreated(
        @NonNull final View view,
        Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        final TextView emptyView = view.findViewById(R.id.text_empty);
        final TicketBuilder ticketBuilder = vm.getTicketBuilder();

        // Without a builder there is nothing to edit, so the fragment leaves and skips all
        // listener setup.
        if (null == ticketBuilder) {
            // Invalid state; we should be ready to leave now
            popFragment();
            return;
        }

        // A group being created cannot itself list groups as recipients, so group contacts are
        // hidden from the picker.
        if (TicketBuilder.Type.CreateGroup == ticketBuilder._type) {
            _contactPicker.enableGroups(false);
        }

        // A new favorite excludes only private groups, so other groups remain selectable.
        if (TicketBuilder.Type.NewFavorite == ticketBuilder._type) {
            _contactPicker.enablePrivateGroups(false);
        }

        _contactPicker.setTicketBuilder(ticketBuilder);
        _contactPicker.setEmptyView(emptyView);
        _contactPicker.setListener(this);

        final ListView listView = view.findViewById(R.id.list_added);
        // The adapter wraps the builder's own _invites list, so the list shows the recipients
        // added so far.
        final InviteBuilderAdapter inviteBuilderAdapter = new InviteBuilderAdapter(getContext(), ticketBuilder._invites);
        listView.setAdapter(inviteBuilderAdapter);

        updateAddedBar();

        // Runs the initial search with a null filter before any text is typed.
        _contactPicker.performSearch(null);
        _contactPickerButtons.setShowEmail(true);
        _contactPickerButtons.setShowPhone(true);

        EditTextEx eet = view.findViewById(R.id.cet);
        eet.setClearView(view.findViewById(R.id.imgbut_clear), true);
        eet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                String text = ((EditTextEx)view.findViewById(R.id.cet)).getText().toString().toLowerCase();
                // The text is lower-cased before comparing it with _filterString, so a change of
                // case alone, such as "Ann" to "ann", triggers no new search.
                if (text.compareTo(_filterString) != 0) {
                    ContactPicker cp = _contactPicker;
                    _filterString = text;
                    cp.performSearch(text);
                    // Real edits re-enable adding, for the add attempts made from the editor
                    // listeners below.
                    _isOkToAdd = true;
                }
            }
        });

        eet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_MASK_ACTION keeps only the action bits, so any action other than unspecified
                // (0) tries to add the recipient.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    addRecipientIfPossible();
                }
                // Returning false leaves the default editor handling in place.
                return false;
            }
        });

        eet.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press of Enter calls addRecipientIfPossible
                // once instead of again on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        addRecipientIfPossible();
                    } else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        G.get().hideKeyboard(getActivity());
                    }
                }
                return false;
            }
        });

        eet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus, so leaving the field commits a typed
                // recipient.
                addRecipientIfPossible();
            }
        });

        view.findViewById(R.id.layout_added).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the added-recipients bar toggles it between expanded and collapsed, and
                // updateAddedBar redraws it for the new state.
                _expanded = !_expanded;
                updateAddedBar();
            }
        });

        updateSearchBar();
    }
}
