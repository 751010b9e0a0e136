/*
 * Dialog where the user types an invite code, group tag, URL or debug command. The code field's
 * editor action, its Enter key and the positive button all lead to done, which parses the trimmed
 * text with UserCommand and acts on its type. A parse error or unrecognized input keeps the dialog
 * open with an error on the field; every other path dismisses it.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.hal.Helpers;

/**
 * The view briroto fragment
 */
public class DialogViewBriroto extends DialogBase
{
    public static DialogViewBriroto newInstance()
    {
        DialogViewBriroto frag = new DialogViewBriroto();
        Bundle args = new Bundle();
        attachFragmentObject(args, new DialogViewBriroto$Data());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = inflateView(R.layout.dialog_view_briroto, true);
        // The edit view in this layout is hidden for this dialog.
        v.findViewById(R.id.edit).setVisibility(View.GONE);

        // Listener for keyboard 'Go' button action
        EditText code = (EditText)v.findViewById(R.id.dialog_view_briroto_invite_code);
        code.setOnEditorActionListener(new DialogViewBriroto$DoneActionListener(this));

        // Listener for hardware Enter and Search keys
        code.setOnKeyListener(new DialogViewBriroto$DoneKeyListener(this));

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // The button's listener is set once the dialog shows: an alert closes after its button's
        // listener runs, and an invalid code must stay with its error on the field.
        final DialogInterface.OnClickListener doneListener = new DialogViewBriroto$DoneButtonListener(this);
        // A null listener here still creates the button; its real click handler is attached in
        // onShow.
        dialog.setPositiveButton(R.string.view_briroto_button, null);

        dialog.setTitle(R.string.view_briroto_title);
        dialog.setView(v);

        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface d)
            {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View button)
                    {
                        // Calls the done listener without the automatic dismissal, so done decides
                        // whether to close.
                        doneListener.onClick(alert, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });

        return alert;
    }

    final void done()
    {
        // Looked up through the dialog, so done may only run while the dialog exists.
        EditText code = (EditText)getDialog().findViewById(R.id.dialog_view_briroto_invite_code);
        // If the field is not found, nothing is parsed and the dialog just dismisses.
        if (code != null)
        {
            // Get text
            String text = code.getText().toString().trim();

            // See if this is a special command
            Class specialCmd = null;
            UserCommand userCommand = new UserCommand(text);
            // A parse error is shown on the field and the dialog stays open for correction.
            if (!Helpers.isEmpty(userCommand._error))
            {
                // Add error
                code.setError(userCommand._error);
                return;
            }
            else if ((UserCommand.Type.Bang == userCommand._type) || (UserCommand.Type.Hash == userCommand._type))
            {
                // Bang and Hash commands both open the group named by the command's text.
                G.get().viewGroup(userCommand._text);
            }
            else if (UserCommand.Type.Code == userCommand._type)
            {
                // Codes and URLs are handled only when the current activity is a Briroto.
                // Otherwise nothing happens, but the dialog still dismisses.
                Briroto briroto = Helpers.tryCast(G.get().getWindowManager().getCurrentActivity(), Briroto.class);
                if (null != briroto)
                {
                    IntentManager.processCode(userCommand._text, briroto);
                }
            }
            else if (UserCommand.Type.Url == userCommand._type)
            {
                Briroto briroto = Helpers.tryCast(G.get().getWindowManager().getCurrentActivity(), Briroto.class);
                if (null != briroto)
                {
                    IntentManager.processUrl(userCommand._text, briroto);
                }
            }
            else if (UserCommand.Type.Debug == userCommand._type)
            {
                // Debug commands run their action, then dismiss like the other handled types.
                specialCmd = DebugHelpers.performDebugAction(userCommand._debug);
            }
            else
            {
                // Any other type counts as a bad code: empty text reports too short, non-empty
                // text reports an invalid character, and the dialog stays open.
                code.setError(getString((text.length() > 0) ? R.string.error_briroto_code_invalid_character : R.string.error_briroto_code_too_short));
                return;
            }
        }

        // Dismiss
        dismiss();
    }
}
