/*
 * Shows a message dialog with an optional title and up to two buttons, and reports each button
 * press to a MsgBoxListener that decides whether the dialog closes. newInstance attaches a Data
 * object to the fragment arguments, and onCreateDialog and every click handler read it back
 * through getFragmentObject. Data._action is the state they share. Once the dialog is shown,
 * wireButton takes over the buttons, so the dialog stays open unless there is no listener or the
 * listener returns true.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.Button;

import com.briroto.android.hal.Helpers;

public class DialogMsgBox extends DialogBase
{
    public interface MsgBoxListener
    {
        /**
         * Called when a button on the dialog is pressed or the dialog is otherwise
         * flagged as being dismissed.
         *
         * @param dialog The dialog being acted upon.
         * @param actionId The action that was selected.
         * @return True if the dialog should be dismissed.
         */
        public boolean onAction(DialogMsgBox dialog, int actionId);
    }

    /**
     * Arguments carried in the fragment's Bundle; each handler re-reads them through
     * getFragmentObject and may find null.
     */
    public static class Data
    {
        public Data(String title, String message, String button1, String button2, boolean monospaceFont, MsgBoxListener listener)
        {
            _title = title;
            _message = message;
            _button1 = button1;
            _button2 = button2;
            _monospaceFont = monospaceFont;
            _listener = listener;
        }

        String  _title;
        String  _message;
        String  _button1;
        String  _button2;
        boolean _monospaceFont;
        MsgBoxListener _listener;
        /**
         * Last action taken: 0 until a button is handled, then 1 for the positive or 2 for the
         * negative button. onDismiss relies on 0 to recognise a close without a button.
         */
        int _action;
    }

    public static DialogMsgBox newInstance(String title, String message, String button1, String button2, boolean monospaceFont, MsgBoxListener listener)
    {
        DialogMsgBox fragment = new DialogMsgBox();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(title, message, button1, button2, monospaceFont, listener));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        Data data = getFragmentObject(Data.class);
        if (data != null)
        {
            // Create the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // An empty or missing label leaves the button out. Registering it here makes it
            // appear, but after show its clicks are rerouted through wireButton.
            if (! Helpers.isEmpty(data._button1))
            {
                builder.setPositiveButton(data._button1, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        Data data = getFragmentObject(Data.class);
                        if (data != null)
                        {
                            data._action = 1;
                            if ((null == data._listener) || (data._listener.onAction(DialogMsgBox.this, data._action)))
                            {
                                DialogMsgBox.this.dismiss();
                            }
                        }
                    }
                });
            }
            if (! Helpers.isEmpty(data._button2))
            {
                builder.setNegativeButton(data._button2, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        Data data = getFragmentObject(Data.class);
                        if (data != null)
                        {
                            data._action = 2;
                            if ((null == data._listener) || (data._listener.onAction(DialogMsgBox.this, data._action)))
                            {
                                DialogMsgBox.this.dismiss();
                            }
                        }
                    }
                });
            }
            if (! Helpers.isEmpty(data._title))
            {
                builder.setTitle(data._title);
            }
            CharSequence message = data._message;
            // The span runs from 0 to the full length, so the whole message is monospace. A null
            // message skips the span and is passed on unchanged.
            if (data._monospaceFont && (message != null))
            {
                SpannableString span = new SpannableString(message);
                span.setSpan(new TypefaceSpan("monospace"), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message = span;
            }
            builder.setMessage(message);

            // Setup dialog.
            dialog = builder.create();
            // Touching outside closes the dialog without a button, so it reaches onDismiss with
            // _action still 0.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                public void onShow(final DialogInterface shown)
                {
                    // Replacing the click handlers after show stops the AlertDialog from closing
                    // by itself, so the listener's return value decides. These ids must match the
                    // 1 and 2 used by the builder listeners.
                    wireButton((AlertDialog) shown, AlertDialog.BUTTON_POSITIVE, 1);
                    wireButton((AlertDialog) shown, AlertDialog.BUTTON_NEGATIVE, 2);
                }
            });
        }

        // Return dialog.
        return dialog;
    }

    /**
     * Looks up the shown button and, when it exists, routes its clicks to the listener with
     * actionId. The id is stored before the call, so onDismiss will not report 0 afterwards.
     */
    private void wireButton(final AlertDialog dialog, final int whichButton, final int actionId)
    {
        Button button = dialog.getButton(whichButton);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Data data = getFragmentObject(Data.class);
                    if (data != null)
                    {
                        data._action = actionId;
                        // With no listener the dialog closes at once. A false return keeps it
                        // open, and because _action is already nonzero a later dismissal adds no
                        // callback. For example, positive pressed, false returned, then a touch
                        // outside: the listener sees only 1.
                        if ((null == data._listener) || (data._listener.onAction(DialogMsgBox.this, data._action)))
                        {
                            DialogMsgBox.this.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when the dialog is dismissed.
     *
     * @param dialog The dialog that was canceled.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Allow base to handle first.
        super.onDismiss(dialog);

        // If we have not had an action yet...
        Data data = getFragmentObject(Data.class);
        // Action 0 is reported only when no button press was recorded and a listener exists.
        if ((data != null) && (0 == data._action) && (data._listener != null))
        {
            // Let the listener know the dialog was dismissed.
            data._listener.onAction(this, data._action);
        }
    }
}
