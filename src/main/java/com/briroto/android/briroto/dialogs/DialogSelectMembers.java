/*
 * Shows a dialog where the user picks contacts or types an address to build up a TicketBuilder,
 * which is handed to a listener when the positive button is pressed. Typing in the edit box
 * lowercases the text and reruns the contact picker search with it. Enter, an IME action or any
 * focus change tries to turn the typed text into an invite. The dialog, the picker and
 * addRecipientIfPossible all share one TicketBuilder created in onCreateDialog, so onCreateDialog
 * must run before addRecipientIfPossible is called.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.briroto.android.api.BrirotoTools;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;

public class DialogSelectMembers extends DialogBase
{
    /**
     * Receives the shared builder only when the positive button is pressed, not on cancel or an
     * outside touch.
     */
    public interface DialogSelectMembersListener
    {
        void onMembersSelected(TicketBuilder builder);
    }

    /**
     * Carries the listener into the fragment through its arguments bundle, because a fragment is
     * built with the no-argument constructor.
     */
    protected static class Data
    {
        private DialogSelectMembersListener _listener;

        public Data(DialogSelectMembersListener listener)
        {
            _listener = listener;
        }
    }

    private EditTextEx _cet;
    private TicketBuilder _ticketBuilder;
    /**
     * Last lowercased filter sent to the picker; starting empty means the first non-empty text
     * always triggers a search.
     */
    private String _filterString = "";
    /**
     * Set whenever the filter text changes and cleared when an invite is added;
     * addRecipientIfPossible does nothing while it is false.
     */
    private boolean _isOkToAdd = false;

    public DialogSelectMembers()
    {
    }

    public static DialogSelectMembers newInstance(DialogSelectMembersListener listener)
    {
        DialogSelectMembers f = new DialogSelectMembers();

        Bundle args = new Bundle();
        DialogFragmentBase.attachFragmentObject(args, new Data(listener));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Data data = getFragmentObject(Data.class);

        View view = inflateView(R.layout.dialog_select_members, true);

        _ticketBuilder = new TicketBuilder();

        final ContactPicker contactPicker = (ContactPicker) view.findViewById(R.id.contact_picker);
        contactPicker.enableGroups(false);
        contactPicker.enableShareVia(false);
        contactPicker.setTicketBuilder(_ticketBuilder);
        // A null filter runs the first search with no text before the user types anything.
        contactPicker.performSearch(null);

        _cet = (EditTextEx) view.findViewById(R.id.cet);
        _cet.setClearView(view.findViewById(R.id.imgbut_clear), true);
        _cet.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable editable)
            {
                String input = _cet.getText().toString().toLowerCase();
                // Only a real change reruns the search, so changing "bob" to "Bob" lowercases to
                // the same filter and does nothing.
                if (input.compareTo(_filterString) != 0)
                {
                    _filterString = input;
                    contactPicker.performSearch(_filterString);
                    _isOkToAdd = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        _cet.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
                // Any IME action other than none passes this mask test; returning false keeps the
                // editor's default handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
                {
                    addRecipientIfPossible();
                }
                return false;
            }
        });
        _cet.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                // Only key-down counts, so one Enter press tries to add once rather than on both
                // down and up; returning false leaves the key unconsumed.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        addRecipientIfPossible();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        G.get().hideKeyboard(getActivity());
                    }
                }
                return false;
            }
        });
        _cet.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Runs on both gaining and losing focus.
                addRecipientIfPossible();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.join_group_button, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                // Hands over the same builder the picker was given and that typed invites were
                // added to.
                data._listener.onMembersSelected(_ticketBuilder);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                DialogSelectMembers.this.dismiss();
            }
        });
        builder.setView(view);

        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onDestroy()
    {
        // Reports the dialog closing before the fragment is torn down.
        ScreenEvent.instance().dialogDismissing();
        super.onDestroy();
    }

    @Override
    public void dismiss()
    {
        // Hides the keyboard before the window goes away.
        G.get().hideKeyboard(this);
        super.dismiss();
    }

    /**
     * Returns true when the typed text was accepted as an invite of type 3 or 2, even if it was
     * already listed and nothing was added. Otherwise it returns false and leaves the text alone,
     * including when the flag is false because the text has not changed since the last add.
     */
    public boolean addRecipientIfPossible()
    {
        if (_isOkToAdd)
        {
            String address = _cet.getText().toString().trim();
            int type = BrirotoTools.guessInviteType(address);

            // Only invite types 3 and 2 can be added from typed text
            if (3 == type || 2 == type)
            {
                // See if it is in the ticket builder already
                InviteBuilder invite = new InviteBuilder(true, type, address, null);
                // A non-null result means an equal invite is already in the builder, and then
                // nothing is added.
                if (_ticketBuilder.findInvite(invite) == null)
                {
                    // Not listed in the builder, so we can add it
                    _isOkToAdd = false;
                    _ticketBuilder.add(invite);
                }

                // whether we add it or not, at this point we have accepted the text
                _cet.setText("");
                // Clearing the text has already gone through afterTextChanged, which reset the
                // filter to empty and reran the picker search unfiltered.
                return true;
            }
        }

        return false;
    }
}
