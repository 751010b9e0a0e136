/*
 * Shows a three-button dialog for resolving a linked account: restore the old account, keep the
 * current one, or cancel. newInstance stores the account and listener in the fragment arguments,
 * and onCreateDialog and each button handler read them back with getFragmentObject. Email and
 * phone accounts get a title and a two-part message; other account types get only a message naming
 * the type.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;

public class DialogAccountDecision extends DialogBase
{
    //====================================================================
    // Public Methods

    public static DialogAccountDecision newInstance(GLinkedAccount account, AccountDecisionListener listener)
    {
        DialogAccountDecision dialog = new DialogAccountDecision();
        Bundle args = new Bundle();
        Data data = new Data(account, listener);
        // The account and listener travel together as one Data object, which is fetched again by
        // class in onCreateDialog and in every click handler.
        DialogFragmentBase.attachFragmentObject(args, data);
        dialog.setArguments(args);
        return dialog;
    }

    //====================================================================
    // DialogFragment

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Data data = getFragmentObject(Data.class);

        // Without stored data no dialog is built and null is returned.
        if (data == null)
        {
            return null;
        }

        // Read here so the branch below can pick the wording; a null type would throw at the
        // equals call there.
        String type = data._account.getType();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.account_decision_positive,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Each handler fetches the data afresh instead of using the outer
                        // variable; if it is gone, the listener is not told and the dialog is not
                        // dismissed.
                        Data data = getFragmentObject(Data.class);
                        if (data != null)
                        {
                            // A null listener is allowed, and the dialog still closes.
                            if (data._listener != null)
                            {
                                data._listener.restoreOldAccount();
                            }

                            dismiss();
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.account_decision_negative,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Data data = getFragmentObject(Data.class);
                        if (data != null)
                        {
                            if (data._listener != null)
                            {
                                data._listener.keepCurrentAccount();
                            }

                            dismiss();
                        }
                    }
                }
        );
        builder.setNeutralButton(R.string.common_cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Data data = getFragmentObject(Data.class);
                        if (data != null)
                        {
                            if (data._listener != null)
                            {
                                data._listener.cancel();
                            }
                            dismiss();
                        }
                    }
                }
        );

        // Example: a phone account takes this branch, and the title's first argument becomes the
        // lowercased "number" string, with the display name as the second.
        if (type.equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL()) || data._account.getType().equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE()))
        {
            builder.setTitle(G.getStr(R.string.account_decision_title_1s_2s, G.getStr(type.equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE()) ? R.string.number : R.string.email).toLowerCase(), data._account.getDisplayName()));
            // The first line names the account's display name and is joined to a fixed second line
            // by a newline.
            builder.setMessage(G.getStr(R.string.account_decision_message_1s, data._account.getDisplayName()) + "\n" + G.getStr(R.string.account_decision_message2));
        }
        else
        {
            // Other types show no title, and the raw type string is inserted into the explanation.
            builder.setMessage(G.getStr(R.string.existing_link_explanation_social, data._account.getType()));
        }

        Dialog dialog = builder.create();
        // Touching outside cancels the dialog without going through the neutral button handler.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    //====================================================================
    // Protected Classes

    protected static class Data
    {
        private GLinkedAccount _account;
        private AccountDecisionListener _listener;


        public Data(GLinkedAccount account, AccountDecisionListener listener)
        {
            _account = account;
            _listener = listener;
        }
    }

    //====================================================================
    // Interface

    public interface AccountDecisionListener
    {
        /**
         * Positive calls restoreOldAccount, negative calls keepCurrentAccount and neutral calls
         * cancel, each just before the dialog is dismissed.
         */
        public void restoreOldAccount();

        public void keepCurrentAccount();

        public void cancel();
    }
}
