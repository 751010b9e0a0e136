/*
 * Shows a dialog pre-filled with the current user's nickname. On the positive button it stores the
 * trimmed text as the new nickname, then notifies the SetNicknameListener passed to newInstance
 * and dismisses itself.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.hal.Helpers;

public class DialogSetNickname extends DialogBase
{
    /**
     * The listener travels in a Data object attached to the fragment arguments and is read back
     * when the button is pressed.
     */
    public static DialogSetNickname newInstance(SetNicknameListener listener)
    {
        DialogSetNickname fragment = new DialogSetNickname();

        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(listener));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = inflateView(R.layout.dialog_set_nickname, true);

        GUserManager userMgr = G.get().getBriroto().getUserManager();
        // Without a user manager or a self user, the field starts empty.
        if (userMgr != null)
        {
            GUser self = userMgr.getSelf();
            if (self != null)
            {
                EditText nicknameView = (EditText)view.findViewById(R.id.dialogSetNickname_nickname);
                nicknameView.setText(Helpers.safeStr(self.getNickname()));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_title_set_nickname);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The do/while(false) block lets each missing piece skip the update with break
                // while still reaching the listener call and dismiss below.
                do
                {
                    GUserManager userMgr = G.get().getBriroto().getUserManager();
                    if (null == userMgr)
                    {
                        break;
                    }

                    GUser self = userMgr.getSelf();
                    if (null == self)
                    {
                        break;
                    }

                    EditText nicknameView = (EditText)getDialog().findViewById(R.id.dialogSetNickname_nickname);
                    if (null == nicknameView)
                    {
                        break;
                    }

                    // Surrounding whitespace is trimmed, so an all-space entry is stored as an
                    // empty nickname.
                    self.setNickname(nicknameView.getText().toString().trim());

                }
                while (false);

                // The listener is called even when the nickname was not set.
                Data data = getFragmentObject(Data.class);
                if ((data != null) && (data._listener != null))
                {
                    data._listener.onSetNicknameSend();
                }

                dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Holds the optional listener; a null listener is skipped when the button is pressed.
     */
    public static class Data
    {
        SetNicknameListener _listener;

        public Data(SetNicknameListener listener)
        {
            _listener = listener;
        }
    }

    public interface SetNicknameListener
    {
        void onSetNicknameSend();
    }
}
