/*
 * Asks for a group name, checks it as a user command and hands an accepted name to the listener
 * given to newInstance. The Enter key, any IME action and the positive button all call done. done
 * reads the field and either shows an error on it or calls the listener and dismisses. The _done
 * flag in the fragment object stops a later trigger from calling the listener a second time.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.UserCommand;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.hal.Helpers;

public class DialogJoinGroup extends DialogBase
{
    /**
     * Receives the normalized group name once the input is accepted.
     */
    public interface JoinGroupListener
    {
        public void joinGroup(String groupName);
    }

    protected static class Data
    {
        public Data(JoinGroupListener listener)
        {
            _listener = listener;
        }

        private JoinGroupListener _listener;
        /**
         * Set once the listener has been called, after which done does nothing.
         */
        private boolean _done;
    }

    /**
     * Does nothing without a Data object or after success. Only a Bang command with an empty error
     * is accepted. A Bang command with an error shows that error on the field. Any other type
     * shows the unknown-group error and posts it to analytics, and in both cases the dialog stays
     * open.
     */
    private void done()
    {
        Data data = getFragmentObject(Data.class);
        if ((null != data) && !data._done)
        {
            EditText groupText = (EditText)getDialog().findViewById(R.id.edit_group);
            // The normalized tag, not the raw text, is both parsed and passed to the listener.
            String tag = H.forceGroupName(groupText.getText().toString());
            UserCommand command = new UserCommand(tag);
            if (UserCommand.Type.Bang == command._type)
            {
                if (!Helpers.isEmpty(command._error))
                {
                    groupText.setError(command._error);
                    return;
                }
                data._done = true;
                if (null != data._listener)
                {
                    data._listener.joinGroup(tag);
                }
                dismiss();
            }
            else
            {
                groupText.setError(getString(R.string.error_unknown_group));
                ScreenEvent.instance().postError("error_unknown_group");
            }
        }
    }

    public static DialogJoinGroup newInstance(JoinGroupListener listener)
    {
        DialogJoinGroup frag = new DialogJoinGroup();
        Bundle args = new Bundle();
        DialogFragmentBase.attachFragmentObject(args, new Data(listener));
        frag.setArguments(args);
        return frag;
    }

    /********************************/
    /*** Overrides for DialogBase ***/
    /********************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = inflateView(R.layout.dialog_join_group, true);

        EditText text = (EditText)view.findViewById(R.id.edit_group);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // IME_MASK_ACTION keeps the low byte, so any action except IME_ACTION_UNSPECIFIED
                // (0) submits, for example IME_ACTION_DONE (6). Returning false leaves the event
                // to default handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
                {
                    done();
                }
                return false;
            }
        });
        text.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down is handled, so one Enter press calls done once rather than on both
                // down and up. Returning false lets the field still process the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        done();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        // The search key hides the keyboard without submitting.
                        G.get().hideKeyboard(DialogJoinGroup.this);
                    }
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This listener is replaced in onShow; registering it here still makes the builder create
        // the positive button.
        builder.setPositiveButton(R.string.join_group_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                done();
            }
        });
        builder.setTitle(R.string.share_to_tag);
        builder.setView(view);

        AlertDialog dlg = builder.create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener()
        {
            // Replacing the positive button's click listener after show bypasses AlertDialog's
            // automatic dismiss. A rejected name therefore keeps the dialog open with its error,
            // and done dismisses only on success.
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        done();
                    }
                });
            }
        });
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }
}
