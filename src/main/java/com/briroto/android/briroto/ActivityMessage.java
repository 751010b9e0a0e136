package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.core.GArray;
import com.briroto.android.briroto.controls.ClearableEditText;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GMessagesManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user type or pick the message for a TicketBuilder. The list shows recent messages first
 * and then the default resource messages, both filtered by the typed text, with case-insensitive
 * duplicates dropped.
 */
public class ActivityMessage extends ActivityBase implements AdapterView.OnItemClickListener
{
    /**
     * A null activity falls back to the window manager's current activity. The builder travels
     * with the intent and is read back in onCreate.
     */
    public static void start(android.app.Activity activity, TicketBuilder builder)
    {
        // Look up default context
        if (activity == null)
        {
            activity = G.get().getWindowManager().getCurrentActivity();
        }

        // Create an intent
        Intent intent = new Intent(activity, ActivityMessage.class);

        // Attach the ticket builder
        attachActivityObject(intent, builder);

        // Start the activity
        activity.startActivity(intent);
    }

    /**
     * Override method for ActivityBase.
     */
    @Override
    protected boolean wantLocation()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Initialize
        super.onCreate(savedInstanceState);

        // Look up the builder
        _ticketBuilder = Helpers.tryCast(getActivityObject(), TicketBuilder.class);
        // Without a builder there is nowhere to store the message, so the activity closes before
        // any layout is set.
        if (_ticketBuilder == null)
        {
            Debug.log(Debug.WARNING, "ActivityMessage created with no TicketBuilder");
            finish();
            return;
        }

        // Set the layout
        setContentView(R.layout.activity_message);

        // Set up the listener to deal with changes to the control
        ClearableEditText message = (ClearableEditText)findViewById(R.id.message);
        message.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // For every change be sure to update the list
                String text = ((ClearableEditText)findViewById(R.id.message)).getText().toString();
                // Every edit reruns the search and replaces the list adapter.
                performSearch(text);
            }
        });

        // Set up action listener to deal with the enter button
        message.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Check to see if this is an editor action
                if (0 != (actionId & EditorInfo.IME_MASK_ACTION))
                {
                    safeFinish();
                }

                // We didn't truly handle it
                return false;
            }
        });

        // Set up key listener to deal with the enter button
        message.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // See if this was a key down event
                if (KeyEvent.ACTION_DOWN == event.getAction())
                {
                    // Did we get an enter key?
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        // Finish the activity
                        safeFinish();
                    }

                    // Did we get a search key?
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        // Hide the keyboard
                        G app = G.get();
                        app.hideKeyboard(ActivityMessage.this);
                    }
                }

                // We did not truly handle it
                return false;
            }
        });

        // Wants to be notified when a message has been picked
        ListView messageList = (ListView)findViewById(R.id.message_list);
        messageList.setOnItemClickListener(this);

        // Populate the list with all messages
        performSearch(null);
    }

    /**
     * Enter can reach both the editor action and the key listener, so the flag makes finish() run
     * only once.
     */
    final void safeFinish()
    {
        // Close now, this prevents multiple calls
        if (!_finish)
        {
            _finish = true;
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        // Initialize
        super.onResume();

        // Set the default text
        EditText message = ((ClearableEditText)findViewById(R.id.message)).getEditText();
        // Restores the builder's message; a null message shows as empty text.
        H.setText(message, Helpers.safeStr(_ticketBuilder._message));
    }

    /**
     * The trimmed text is written back into the builder here, which is how the chosen message
     * reaches the ticket, including after a list pick or Enter.
     */
    @Override
    protected void onPause()
    {
        // Initialize
        super.onPause();

        // Save what has been entered
        _ticketBuilder._message = ((ClearableEditText)findViewById(R.id.message)).getText().toString().trim();
    }

    /**
     * Called when a message is picked from the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Get the selected message
        String text = (String)parent.getItemAtPosition(position);

        // Set the selected text in the edit box
        EditText message = ((ClearableEditText)findViewById(R.id.message)).getEditText();
        // Setting the text also fires afterTextChanged, so the list refilters before the activity
        // finishes.
        H.setText(message, text);

        // Done with this activity
        safeFinish();
    }

    /**
     * This method performs the search based on
     * the specified constraint.  The constraint is
     * text to filter.
     *
     * @param p          The string used for filtering.
     */
    final void performSearch(String p)
    {
        // Cache the text we are searching
        _srch = Helpers.isEmpty(p) ? null : p.trim().toLowerCase();

        // Get our message list from briroto
        G app = G.get();
        GMessagesManager messagesManager = app.getBriroto().getMessagesManager();
        // Without a messages manager only the default messages are listed.
        GArray recents = (messagesManager == null) ? null : messagesManager.getMessages();

        // Get the default messages from the resources
        String[] in = getResources().getStringArray(R.array.messages);

        // Create an array to match the elements from the data source
        LinkedList<String> unique = new LinkedList<String>();
        // unique keeps lower-case keys in step with elements, which keeps the original casing. The
        // first occurrence wins, so a recent "On my way" hides a default "on my way".
        LinkedList<String> elements = new LinkedList<String>();

        // Filter the recent ones by the entered string
        for (Object object : Helpers.emptyIfNull(recents))
        {
            // We just filter out the null ones
            String candidate = (String)object;
            // Empty or null entries are skipped. A null search accepts everything; otherwise
            // find() decides the match without a highlight array.
            if (!Helpers.isEmpty(candidate) && ((null == _srch) || FormattedTextBuilder.find(candidate, null, _srch, SEPARATORS)))
            {
                // Lower case for the unique check
                String lower = candidate.toLowerCase();

                // See if it is already in our list
                boolean exists = false;
                // Linear scan per candidate, so the cost grows with the square of the list length.
                for(String test : unique) {
                    if (test.equals(lower)) {
                        exists = true;
                        break;
                    }
                }

                // If it doesn't exist add it to our list
                if (!exists)
                {
                    unique.add(lower);
                    elements.add(candidate);
                }
            }
        }

        // Filter the default messages by the entered string
        for (Object object : Helpers.emptyIfNull(in))
        {
            // We just filter out the null ones
            String candidate = (String)object;
            // Same rule as for recents; defaults are checked against keys already taken by
            // recents.
            if (!Helpers.isEmpty(candidate) && ((null == _srch) || FormattedTextBuilder.find(candidate, null, _srch, SEPARATORS)))
            {
                // Lower case for the unique check
                String lower = candidate.toLowerCase();

                // See if it is already in our list
                boolean exists = false;
                for(String test : unique) {
                    if (test.equals(lower)) {
                        exists = true;
                        break;
                    }
                }

                // If it doesn't exist add it to our list
                if (!exists)
                {
                    unique.add(lower);
                    elements.add(candidate);
                }
            }
        }

        // Hook up the array adapter and the data source
        ListView messageList = (ListView)findViewById(R.id.message_list);
        // A fresh adapter per search; the old list state is discarded.
        messageList.setAdapter(new MessageAdapter(this, elements));
    }

    /**
     * This class is used to provide the list of
     * messages to the adapter of the control.
     */
    class MessageAdapter extends ArrayAdapter<String>
    {
        /**
         * Public constructor.
         */
        public MessageAdapter(Context context, List<String> elements)
        {
            // Initialize
            super(context, 0, elements);
        }

        /**
         * Render the message at the given position, highlighting
         * the parts that match the search text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // See if the position is valid
            String message = ((0 <= position) && (position < getCount())) ? getItem(position) : null;

            // Do we need to inflate this from scratch or just reuse?
            if (null == convertView)
            {
                // Passing false leaves attaching the row to the ListView.
                convertView = getLayoutInflater().inflate(R.layout.list_item_2_line_border, parent, false);
            }

            // Hook up the alternating background
            boolean isEven = (0 == (position % 2));
            // Set on every call because a recycled row may carry the other parity's background.
            H.setBackgroundKeepPadding(convertView, isEven ? R.drawable.list_background_even : R.drawable.list_background_odd);

            // Fill in the message with the formatted version
            if (Helpers.isEmpty(_srch) || Helpers.isEmpty(message))
            {
                // With no search text or an empty row there is nothing to highlight.
                H.setText((TextView)convertView.findViewById(R.id.line1), message);
            }
            else
            {
                // One flag per character, filled by find() and consumed by appendHighlighted.
                boolean[] highlight = new boolean[message.length()];
                FormattedTextBuilder.find(message, highlight, _srch, SEPARATORS);
                H.setText((TextView)convertView.findViewById(R.id.line1), new FormattedTextBuilder().appendHighlighted(message, highlight));
            }

            // Return what we built
            return convertView;
        }
    }

    /**
     *  The ticket builder whose message is edited here.
     */
    private TicketBuilder _ticketBuilder;

    /**
     * String to filter based on.
     */
    String _srch;

    /**
     * Separators for searching.
     */
    static final char[] SEPARATORS = { ' ' };

    /**
     * Flag indicates we are trying to finish this activity.
     */
    private boolean _finish;
}
