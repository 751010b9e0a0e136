/*
 * Lets the user pick or type the message for a shared TicketBuilder, and filters a list of custom
 * and default messages as they type. The TicketBuilder is passed through FragmentViewModel:
 * newInstance stores it, and each lifecycle callback and row click reads it back through a
 * ViewModelProvider on viewModelStoreOwner(). If no TicketBuilder is found there, onCreateView
 * returns no view. Each text edit runs performSearch, which rebuilds the _messages list the
 * adapter reads, and also writes TicketBuilder._message. Picking a row, pressing Enter or sending
 * an editor action closes the fragment through safeFinish.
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.core.GArray;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.dialogs.DialogMessageActions;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GMessagesManager;

import java.util.LinkedList;
import java.util.List;

public class FragmentMessage extends GFragment implements DialogMessageActions.FavoriteActionListener {
    /**
     * Passed to FormattedTextBuilder.find both when filtering in performSearch and when
     * highlighting in replaceView, so the same separators apply to the list contents and to the
     * highlights.
     */
    private static final char[] SEPARATORS = new char[] { ' ' };

    /**
     * Current query, trimmed and lower-cased, or null for no filter; performSearch filters on it,
     * replaceView highlights it, and messageModified reruns it.
     */
    private String _srch;
    /**
     * Guard so popFragment runs at most once, for example when both the Enter key listener and the
     * editor action listener fire for one press.
     */
    private boolean _finish;

    private EditTextEx _editText;
    /**
     * The adapter holds this same list object, so performSearch clears and refills it in place
     * rather than replacing it.
     */
    private LinkedList<MessagesItemViewModel> _messages = new LinkedList<>();
    private MessagesRecyclerAdapter _messagesRecyclerAdapter;

    private void safeFinish() {
        if (!_finish) {
            _finish = true;
            popFragment();
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.message_title);
    }

    @Override
    public boolean wantLocation() {
        return true;
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    /**
     * Called back from DialogMessageActions after a message changes; rerunning the last query
     * makes the list match the managers again.
     */
    @Override
    public void messageModified() {
        performSearch(_srch);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's double check that we actually have the TicketBuilder we're going to be customizing
        FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        TicketBuilder ticketBuilder = FragmentViewModel.getTicketBuilder(viewModel);

        // Returning no view means the framework never calls onViewCreated, so _editText stays
        // null; the null checks in onPauseEx and onResumeEx rely on this.
        if (ticketBuilder == null) {
            Debug.log(Debug.WARNING, "FragmentMessage created with no TicketBuilder");
            return null;
        }

        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onPauseEx() {
        super.onPauseEx();
        TicketBuilder ticketBuilder = FragmentViewModel.getTicketBuilder(new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class));
        if (ticketBuilder == null || _editText == null)
            return;
        // Saves the trimmed text into the builder so the typed message survives while the fragment
        // is paused.
        ticketBuilder._message = _editText.getText().toString().trim();
    }

    @Override
    public void onResumeEx() {
        super.onResumeEx();
        FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        TicketBuilder ticketBuilder = FragmentViewModel.getTicketBuilder(viewModel);
        if (ticketBuilder == null || _editText == null)
            return;
        H.setText(_editText, Helpers.safeStr(ticketBuilder._message));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentViewModel viewModel = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);

        _editText = getView().findViewById(R.id.cet);
        _editText.setClearView(getView().findViewById(R.id.imgbut_clear), true);
        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed here; performSearch also lower-cases it, but the builder
                // receives the trimmed text with its case kept.
                String text = ((EditTextEx)getView().findViewById(R.id.cet)).getText().toString().trim();
                performSearch(text);
                // Writes on every edit, so the builder is current even if the fragment closes
                // before onPauseEx runs.
                FragmentViewModel.getTicketBuilder(viewModel)._message = text;
            }
        });
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any action id with bits in IME_MASK_ACTION, such as Done or Go, closes the
                // fragment; returning false keeps the default editor handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
                    safeFinish();
                return false;
            }
        });
        _editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so a single key press does not act twice on its up
                // event.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                        safeFinish();
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                        G.get().hideKeyboard(getActivity());
                }

                return false;
            }
        });

        _messagesRecyclerAdapter = new MessagesRecyclerAdapter(_messages);

        RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(_messagesRecyclerAdapter);

        // A null query lists every non-empty message, unfiltered.
        performSearch(null);
    }

    private void performSearch(String srch) {
        // Example: "  Hi There " becomes "hi there"; null or empty input becomes null, which turns
        // the filter off.
        _srch = Helpers.isEmpty(srch) ? null : srch.trim().toLowerCase();

        // Iterate through the custom messages first and then the default ones, so custom
        // messages are inserted at the top of the recycled view
        GArray<String> messages = null;
        // The custom messages manager may be null; then messages stays null, emptyIfNull yields
        // nothing, and only default messages are listed.
        GMessagesManager messagesManager = G.get().getBriroto().getMessagesManager();

        if (null != messagesManager)
            messages = messagesManager.getMessages();

        GArray<String> defaultMessages = G.get().getBriroto().getDefaultMessagesManager().getMessages();
        // Lower-cased texts already added, shared by both loops, so duplicates are dropped without
        // regard to case; each check is a linear scan.
        LinkedList<String> existing = new LinkedList<>();

        _messages.clear();
        outer:
        for (String message : Helpers.emptyIfNull(messages)) {
            // Skips empty entries and, when a query is set, entries that find reports as not
            // matching it.
            if (Helpers.isEmpty(message) || null != _srch && !FormattedTextBuilder.find(message, null, _srch, SEPARATORS))
                continue;

            String messageExisting = message.toLowerCase();

            for (String existingItem : existing) {
                if (existingItem.equals(messageExisting))
                    continue outer;
            }

            // Example: custom "On my way" is added first, so a default "on my way" later matches
            // "on my way" here and is skipped; the custom row is kept.
            existing.add(messageExisting);

            MessagesItemViewModel item = new MessagesItemViewModel(message, true);
            _messages.add(item);
        }

        outer:
        for (String message : Helpers.emptyIfNull(defaultMessages)) {
            if (Helpers.isEmpty(message) || null != _srch && !FormattedTextBuilder.find(message, null, _srch, SEPARATORS))
                continue;

            String messageExisting = message.toLowerCase();

            for (String existingItem : existing) {
                if (existingItem.equals(messageExisting))
                    continue outer;
            }

            existing.add(messageExisting);

            MessagesItemViewModel item = new MessagesItemViewModel(message, false);
            _messages.add(item);
        }

        // A full refresh is needed because the whole list was rebuilt and rows may have been
        // added, removed or reordered.
        _messagesRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * getItemCount reads _Messages and onBindViewHolder reads the outer _messages; both refer to
     * the single list passed in onViewCreated.
     */
    public class MessagesRecyclerAdapter extends RecyclerView.Adapter<MessagesItemViewHolder> {
        private List<MessagesItemViewModel> _Messages;

        public MessagesRecyclerAdapter(List<MessagesItemViewModel> messages) {
            _Messages = messages;
        }

        @Override
        public MessagesItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessagesItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MessagesItemViewHolder holder, int position) {
            MessagesItemViewModel item = _messages.get(position);
            // The tag carries the row's item so that onClick can find it from itemView.
            holder.itemView.setTag(item);
            holder.replaceView(item);
        }

        @Override
        public int getItemCount() {
            return _Messages.size();
        }
    }

    public class MessagesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView _text;
        private final ImageButton _menu;

        public MessagesItemViewHolder(View view) {
            super(view);

            _text = view.findViewById(R.id.text);
            _menu = view.findViewById(R.id.button_context_menu);

            view.setOnClickListener(this);
            _menu.setOnClickListener(this);
        }

        public void replaceView(MessagesItemViewModel item) {
            // With a query set, find fills matches with one flag per character of the text, and
            // appendHighlighted marks the flagged characters.
            if (Helpers.isEmpty(_srch)) {
                _text.setText(item._text);
            } else {
                boolean[] matches = new boolean[item._text.length()];
                FormattedTextBuilder.find(item._text, matches, _srch, SEPARATORS);
                H.setText(_text, new FormattedTextBuilder().appendHighlighted(item._text, matches));
            }
        }

        @Override
        public void onClick(View view) {
            // Set by onBindViewHolder; both the row and the menu button use this holder as their
            // listener.
            MessagesItemViewModel item = (MessagesItemViewModel)itemView.getTag();

            if (view.getId() == _menu.getId()) {
                // This fragment is passed as the listener so messageModified can refresh the list
                // after the dialog changes the message.
                G.get().getWindowManager().pushDialog(DialogMessageActions.newInstance(FragmentMessage.this, item._text, item._isCustom));
            } else {
                // Setting the text also runs the TextWatcher, which reruns the search and writes
                // _message; the next lines then set _message and close.
                _editText.setText(item._text);

                FragmentViewModel viewModel = new ViewModelProvider(FragmentMessage.this.viewModelStoreOwner()).get(FragmentViewModel.class);
                FragmentViewModel.getTicketBuilder(viewModel)._message = item._text;
                safeFinish();
            }
        }
    }

    /**
     * _isCustom is true for rows from the custom messages manager and false for defaults; it is
     * passed on to DialogMessageActions.
     */
    public class MessagesItemViewModel {
        public String _text;
        public boolean _isCustom;

        public MessagesItemViewModel(String text, boolean isCustom) {
            _text = text;
            _isCustom = isCustom;
        }
    }

    /**
     * Holds the TicketBuilder in a ViewModel, not in fragment arguments, so it outlives recreation
     * of the fragment's view.
     */
    public static class FragmentViewModel extends ViewModel {
        private TicketBuilder _ticketBuilder;

        public void setTicketBuilder(TicketBuilder ticketBuilder) {
            _ticketBuilder = ticketBuilder;
        }

        public static TicketBuilder getTicketBuilder(FragmentViewModel viewModel) {
            return viewModel._ticketBuilder;
        }
    }

    /**
     * ViewModelProvider returns one FragmentViewModel per store, so calling this again replaces
     * the builder that was stored before.
     */
    public static FragmentMessage newInstance(TicketBuilder ticketBuilder) {
        FragmentMessage fragment = new FragmentMessage();

        FragmentViewModel viewModel = new ViewModelProvider(BrirotoUtils.requireCurrentActivity()).get(FragmentViewModel.class);
        viewModel.setTicketBuilder(ticketBuilder);

        return fragment;
    }
}
