/*
 * Asks the user for a group code and passes it to a JoinGroupListener once it parses as a Bang
 * command. The IME action, the Enter key and the Join button all call done(). The listener travels
 * in the fragment arguments inside Data, whose _done flag lets the listener fire at most once for
 * that Data. Parse errors and unknown codes are shown as an error on the text field.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;
import com.briroto.android.hal.Helpers;

public class DialogJoinGroup extends DialogBase
{
    public interface JoinGroupListener
    {
        void joinGroup(String name);
    }

    public static class Data
    {
        public Data(JoinGroupListener listener)
        {
            _listener = listener;
        }

        JoinGroupListener _listener;
        /**
         * Set just before the listener is called, so a second trigger (for example Enter followed
         * by the Join button) returns early.
         */
        boolean _done;
    }

    public static DialogJoinGroup newInstance(JoinGroupListener listener)
    {
        DialogJoinGroup f = new DialogJoinGroup();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(listener));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final View v = inflateView(R.layout.layout_dialog_join_group, true);

        EditText name = (EditText)v.findViewById(R.id.txtCode);

        name.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // The low byte of actionId is the IME action, where 0 means unspecified. Any real
                // action such as Done or Go submits. Returning false leaves the editor's default
                // handling in place.
                if (0 != (actionId & 0xFF))
                {
                    done();
                }
                return false;
            }
        });

        name.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down events count, so one Enter press submits once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        done();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        // The search key hides the keyboard instead of submitting.
                        G.get().hideKeyboard(DialogJoinGroup.this);
                    }
                }

                // The key is not consumed, so the EditText still handles it normally.
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ui_button_join, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                done();
            }
        });

        builder.setTitle(R.string.ui_dialog_join_group_title);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * done() validates the entered code and, if it is a valid Bang command with no error, marks
     * Data done, calls the listener and closes. It returns at once when Data is missing or already
     * done.
     */
    final void done()
    {
        Data obj = getFragmentObject(Data.class);
        if (obj == null || obj._done)
        {
            return;
        }

        // This is looked up through getDialog, so it only works while the dialog exists.
        final EditText name = (EditText)getDialog().findViewById(R.id.txtCode);
        // The normalized text is both the input parsed here and the name handed to the listener.
        final String text = H.forceGroupName(name.getText().toString());

        UserCommand command = new UserCommand(text);
        // Only a Bang command is accepted. Its own error message goes on the field, and any other
        // command type gets the invalid-code error plus an error analytics event.
        if (UserCommand.Type.Bang == command._type)
        {
            if (!Helpers.isEmpty(command._error))
            {
                name.setError(command._error);
            }
            else
            {
                obj._done = true;
                if (obj._listener != null)
                {
                    obj._listener.joinGroup(text);
                }
                dismiss();
            }
        }
        else
        {
            name.setError(getString(R.string.ui_error_invalid_code));
            LocalyticsScreenEvent.instance().postError("error_unknown_group");
        }
    }
}
