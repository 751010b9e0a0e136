/*
 * Takes a typed command, parses it as a UserCommand, and acts on it by type. Bang and Hash open a
 * group, Code and Url go to the IntentManager when the current activity is a Briroto, and Debug
 * runs a debug action. An IME action, the Enter key and the positive button all call done().
 * done() closes the dialog only when the command was accepted. Otherwise it leaves an error on the
 * field and the dialog stays open.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.briroto.DebugHelpers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.IntentManager;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.UserCommand;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;

public class DialogViewBriroto extends DialogBase
{
    public static DialogViewBriroto newInstance()
    {
        final DialogViewBriroto prompt = new DialogViewBriroto();
        return prompt;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_view_briroto, true);
        // The invite-code part of the shared layout is hidden in this dialog.
        root_view.findViewById(R.id.dialog_view_briroto_invite_code).setVisibility(View.GONE);

        // Handle 'next' button clicks.
        EditText entry = root_view.findViewById(R.id.edit);
        entry.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any IME action other than unspecified submits. Returning false lets the editor's
                // default handling continue.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    done();
                }
                return false;
            }
        });

        entry.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down is handled, so one Enter press submits once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        done();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        // The search key only hides the keyboard and does not submit.
                        G.get().hideKeyboard(DialogViewBriroto.this);
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The button's listener is set once the dialog shows: an alert closes after its button's
        // listener runs, and an unknown command must stay with its error on the field.
        final DialogInterface.OnClickListener doneListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                done();
            }
        };
        // No listener is given here. One is attached directly to the button in onShow instead.
        builder.setPositiveButton(R.string.view_briroto_button, null);
        builder.setTitle(R.string.view_briroto_title);
        builder.setView(root_view);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The button exists only once the dialog is shown. Its View listener replaces the
                // default one that would always close the alert.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View button)
                    {
                        doneListener.onClick(alert, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alert;
    }


    /**
     * Shared by the editor action, the Enter key and the positive button.
     */
    private void done()
    {
        // Obtain user text input.
        EditText entry = (EditText)getDialog().findViewById(R.id.edit);
        // If the field can't be found, the dialog just closes.
        if (entry != null)
        {
            String text = entry.getText().toString().trim();
            UserCommand cmd = new UserCommand(text);
            // An empty parser error means the text parsed as a command. Any error text is shown on
            // the field instead.
            if (Helpers.isEmpty(cmd._error))
            {
                // Bang and Hash commands are handled the same way: both open the group named by
                // the command text.
                if ((UserCommand.Type.Bang.equals(cmd._type)) || (UserCommand.Type.Hash.equals(cmd._type)))
                {
                    G.get().viewGroup(cmd._text);
                }
                else if (UserCommand.Type.Code.equals(cmd._type))
                {
                    // Codes and URLs are processed only when the current activity is a Briroto.
                    // Otherwise nothing runs and the dialog still closes.
                    Briroto activity = Helpers.tryCast(G.get().getWindowManager().getCurrentActivity(), Briroto.class);
                    if (activity != null)
                    {
                        IntentManager.processCode(cmd._text, activity);
                    }
                }
                else if (UserCommand.Type.Url.equals(cmd._type))
                {
                    // Like codes, URLs are dropped silently when the current activity is not a
                    // Briroto.
                    Briroto activity = Helpers.tryCast(G.get().getWindowManager().getCurrentActivity(), Briroto.class);
                    if (activity != null)
                    {
                        IntentManager.processUrl(cmd._text, activity);
                    }
                }
                else if (UserCommand.Type.Debug.equals(cmd._type))
                {
                    DebugHelpers.performDebugAction(cmd._debug);
                }
                else
                {
                    // The text is trimmed first, so "   " gets the blank-command error and "xyz"
                    // gets the unknown-command error. Either way, the dialog stays open.
                    final int error_resource = ((text.length() > 0) ? R.string.error_unknown_command : R.string.error_blank_command);
                    entry.setError(getString(error_resource));
                    return;
                }
            }
            else
            {
                // The parser's own message is shown as is, and the dialog stays open.
                entry.setError(cmd._error);
                return;
            }
        }

        // Reached only after a handled command or a missing field.
        dismiss();
    }
}
