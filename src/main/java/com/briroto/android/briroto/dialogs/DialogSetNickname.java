package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import unnamed.bo2;
import unnamed.d65;
import unnamed.do0;
import unnamed.e80;
import unnamed.fp6;
import unnamed.g65;
import unnamed.h;
import unnamed.h65;
import unnamed.ht0;
import unnamed.i6;
import unnamed.sr3;
import unnamed.z55;

/**
 * Prompt for the user's own nickname. The confirm button's label depends on whether a send
 * follows.
 */
public class DialogSetNickname extends DialogBase
{
    public interface SetNicknameListener
    {
        void onSetNicknameSend();
    }


    /**
     * The listener and sending flag live in the view model, not on the fragment, and
     * onCreateDialog reads them back through the same key. Returns null if the model class has no
     * name.
     */
    public static DialogSetNickname newInstance(SetNicknameListener listener, boolean is_sending)
    {
        final DialogSetNickname prompt = new DialogSetNickname();

        // Obtain the dialog's view model from the current activity's store.
        GActivity activity = BrirotoUtils.currentActivity();
        g65 store = activity.getViewModelStore();
        d65 factory = ht0.n(activity);
        do0 extras = BrirotoUtils.activityCreationExtras(activity, store, factory);
        fp6 provider = new fp6(store, factory, extras);
        e80 modelClass = sr3.a(DialogViewModel.class);
        String className = modelClass.b();
        // Only a local or anonymous class lacks a name. DialogViewModel is a static nested class,
        // so this branch is not taken as the code stands.
        if (className == null)
        {
            h.n("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // This key must match the one built in onCreateDialog, or the dialog would find a model
        // without the listener and flag set here.
        final DialogViewModel dialogModel = (DialogViewModel)provider.e(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));

        dialogModel.setListener(listener);
        dialogModel.setIsSending(is_sending);

        return prompt;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_set_nickname, true);

        // Load the current nickname.
        GUserManager userMgr = G.get().getBriroto().getUserManager();
        // With no user manager or self user, the field starts empty and the dialog still opens.
        if (userMgr != null)
        {
            GUser usr = userMgr.getSelf();
            if (usr != null)
            {
                EditText edit = root_view.findViewById(R.id.edit_name);
                edit.setText(Helpers.safeStr(usr.getNickname()));
            }
        }

        bo2 builder = new bo2(getActivity());
        builder.w(R.string.set_nickname_title);
        ((i6)builder.c).r = root_view;

        // Obtain the dialog's view model from the owner's store.
        h65 owner = viewModelStoreOwner();
        g65 store = owner.getViewModelStore();
        d65 factory = ht0.n(owner);
        do0 extras = BrirotoUtils.creationExtras(owner, store, factory);
        fp6 provider = new fp6(store, factory, extras);
        e80 modelClass = sr3.a(DialogViewModel.class);
        String className = modelClass.b();
        if (className == null)
        {
            h.n("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.e(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));

        // True shows the send label, false the save label.
        builder.v(DialogViewModel.isSending(dialogModel) ? R.string.set_nickname_button : R.string.save_favorite_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                GUserManager userMgr = G.get().getBriroto().getUserManager();
                if (userMgr != null)
                {
                    GUser usr = userMgr.getSelf();
                    if (usr != null)
                    {
                        EditText edit = (EditText)getDialog().findViewById(R.id.edit_name);
                        if (edit != null)
                        {
                            // Surrounding whitespace is trimmed, so an all-space entry is stored
                            // as an empty nickname.
                            usr.setNickname(edit.getText().toString().trim());
                        }
                    }
                }

                // Runs after the nickname is stored, so a listener that reads it sees the new
                // value. It also runs when there is no user to update.
                dialogModel.onSetNicknameSend();

                dismiss();
            }
        });

        Dialog alert = builder.c();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }


    /**
     * Holds state for the dialog outside the fragment. A null listener is allowed and simply
     * skipped.
     */
    public static class DialogViewModel extends z55
    {
        private boolean _isSending;
        private SetNicknameListener _listener;

        public static boolean isSending(DialogViewModel instance) {
            return instance._isSending;
        }

        public void onSetNicknameSend() {
            if (_listener != null)
                _listener.onSetNicknameSend();
        }

        public void setIsSending(boolean isSending) {
            _isSending = isSending;
        }

        public void setListener(SetNicknameListener listener) {
            _listener = listener;
        }
    }
}
