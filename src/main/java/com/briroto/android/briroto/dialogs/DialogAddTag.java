/*
 * Asks the user for a tag and opens it. The trimmed text goes through viewTag whether the user
 * presses Done, Enter or the positive button. viewTag prefixes bare words with '!' and parses the
 * result as a UserCommand. Bang and hash commands open a group, debug commands run a debug action,
 * and the debug or settings fragment may be pushed afterwards. dismiss hides the keyboard first,
 * and onCreate and onDestroy report the screen start and end to ScreenEvent.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.briroto.android.briroto.DebugHelpers;
import com.briroto.android.briroto.FragmentDebug;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.UserCommand;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.hal.Helpers;

public class DialogAddTag extends DialogBase
{
    //====================================================================
    // Public Methods

    public static DialogAddTag newInstance() { return new DialogAddTag(); }

    //====================================================================
    // Methods

    private void viewTag(String tag)
    {
        // Set only by a debug command; it selects a fragment to push once the command has run.
        Class<?> action = null;
        // A null tag skips parsing and any action, and the dialog just closes.
        if (null != tag)
        {
            // Example: "work" becomes "!work", while "#work", "@work" and an empty string pass
            // through unchanged.
            if (!Helpers.isEmpty(tag) && !tag.startsWith("#") && !tag.startsWith("!") && !tag.startsWith("@") && !tag.startsWith("*"))
            {
                tag = '!' + tag;
            }
            UserCommand cmd = new UserCommand(tag);
            // An unparseable command closes the dialog and does nothing else.
            if (!Helpers.isEmpty(cmd._error))
            {
                dismiss();
                return;
            }

            // execute user specified action
            if ((UserCommand.Type.Bang == cmd._type) || (UserCommand.Type.Hash == cmd._type))
            {
                // Bang and hash commands both open a group named by the command's text.
                G.get().viewGroup(cmd._text);
            }
            else if (UserCommand.Type.Debug == cmd._type)
            {
                action = DebugHelpers.performDebugAction(cmd._debug);
            }
        }

        // execute any action which must performed after dismissing the dialog
        if (null != action)
        {
            // Only the debug and settings fragment classes are handled; any other returned class
            // is passed over.
            if (FragmentDebug.class == action)
            {
                G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentDebug.newInstance());
            }
            else if (FragmentSettings.class == action)
            {
                G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentSettings.newInstance());
            }
        }
        // Reached on every path except the error return, which dismisses on its own.
        dismiss();
    }

    //====================================================================
    // DialogFragment

    @Override
    public void dismiss()
    {
        // Hides the soft keyboard used by the text field before the fragment goes away, so closing
        // through viewTag or Cancel also hides it.
        G.get().hideKeyboard(this);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with dialogDismissing in onDestroy.
        ScreenEvent.instance().setCurrentScreen("Dialog Add Tag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final View view = inflateView(R.layout.dialog_view_tag, true);

        // create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // save off interesting bits
        final EditTextEx cet = (EditTextEx) view.findViewById(R.id.cet);
        cet.setClearView(view.findViewById(R.id.imgbut_clear), true);

        // pressing [done] on the keyboard will accept the dialog
        cet.setOnEditorActionListener(
            new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // any specified editor action accepts the tag immediately
                    if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_UNSPECIFIED)
                    {
                        // Any IME action other than unspecified, such as Done or Go, submits the
                        // trimmed text.
                        String val = cet.getText().toString().trim();
                        viewTag(val);
                    }
                    // Returning false leaves the event unconsumed, so default handling still runs.
                    return false;
                }
            }
        );

        // pressing [enter] on the keyboard will accept the dialog
        cet.setOnKeyListener(
            new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the key-down of Enter submits, so the matching key-up does not cause a
                    // second call.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_ENTER == keyCode))
                    {
                        String val = cet.getText().toString().trim();
                        viewTag(val);
                    }
                    return false;
                }
            }
        );

        // set OK button and handler
        builder.setPositiveButton(R.string.nav_add_tag,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Trimmed so surrounding spaces do not affect the prefix check or the parsing.
                    String val = cet.getText().toString().trim();
                    viewTag(val);
                }
            }
        );

        // set Cancel button and handler
        builder.setNegativeButton(R.string.common_cancel,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dismiss();
                }
            }
        );

        // build dialog
        builder.setView(view);

        // create dialog
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    @Override
    public void onDestroy()
    {
        ScreenEvent.instance().dialogDismissing();
        super.onDestroy();
    }
}
