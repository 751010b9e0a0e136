package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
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
import unnamed.m6;
import unnamed.sr3;
import unnamed.z55;

/**
 * Dialog to save a ticket as a new favorite, optionally with a desktop shortcut.
 */
public class DialogSaveFavorite extends DialogBase implements TextWatcher
{
    public interface SaveFavoriteListener
    {
        void saveComplete(String name);
    }

    public static class DialogViewModel extends z55
    {
        private SaveFavoriteListener _listener;
        private GTicket _ticket;

        public void setTicket(GTicket ticket)
        {
            _ticket = ticket;
        }

        public void setListener(SaveFavoriteListener listener)
        {
            _listener = listener;
        }

        public void saveComplete(String name)
        {
            if (null != _listener)
            {
                _listener.saveComplete(name);
            }
        }
    }

    public static DialogSaveFavorite newInstance(GTicket ticket, SaveFavoriteListener listener)
    {
        DialogSaveFavorite frag = new DialogSaveFavorite();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Shared view model, stored under the default key of its class
        g65 viewModelStore = activity.getViewModelStore();
        d65 factory = ht0.n(activity);
        do0 extras = BrirotoUtils.activityDefaultExtras(activity, viewModelStore, factory);
        fp6 viewModelProvider = new fp6(viewModelStore, factory, extras);
        e80 modelClass = sr3.a(DialogViewModel.class);
        String className = modelClass.b();
        if (className != null)
        {
            DialogViewModel model = (DialogViewModel)viewModelProvider.e(modelClass,
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));
            // Ticket and listener live in the activity-scoped model under one key per class.
            // onCreateDialog sees only the values from the latest newInstance call.
            model.setTicket(ticket);
            model.setListener(listener);
            return frag;
        }
        h.n("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        h65 owner = viewModelStoreOwner();
        g65 viewModelStore = owner.getViewModelStore();
        d65 factory = ht0.n(owner);
        do0 extras = BrirotoUtils.defaultExtras(owner, viewModelStore, factory);
        fp6 viewModelProvider = new fp6(viewModelStore, factory, extras);
        e80 modelClass = sr3.a(DialogViewModel.class);
        String className = modelClass.b();
        if (className == null)
        {
            h.n("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel model = (DialogViewModel)viewModelProvider.e(modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));

        final View view = inflateView(R.layout.dialog_save_favorite, true);
        final EditText editText = view.findViewById(R.id.edit_name);
        // The watcher is attached before setText, so updateButton already runs while getDialog()
        // may still be null. That is why updateButton checks each step.
        editText.addTextChangedListener(this);
        // The field is prefilled with the trimmed ticket name, or left empty when there is no
        // ticket. The button then starts disabled once onStart runs.
        editText.setText(model._ticket != null ? Helpers.safeTrim(model._ticket.getName()) : "");

        View checkCreateShortcut = view.findViewById(R.id.check_desktop_shortcut);
        // The checkbox is shown only when shortcuts can be created. It is still read on save even
        // when hidden.
        H.setVisibility(checkCreateShortcut, H.canCreateDesktopShortcut() ? View.VISIBLE : View.GONE);

        bo2 builder = new bo2(getActivity());
        builder.v(R.string.save_favorite_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                // Without a ticket the button does nothing and the dialog stays open.
                if (null != model._ticket)
                {
                    String name = ((EditText)getDialog().findViewById(R.id.edit_name)).getText().toString().trim();
                    GFavoritesManager manager = G.get().getBriroto().getFavoritesManager();
                    // Without a favorites manager nothing is added. The shortcut step,
                    // saveComplete and dismissal still run.
                    if (manager != null)
                    {
                        model._ticket.setName(name);
                        manager.addFavorite(model._ticket);
                    }

                    CheckBox checkBox = getDialog().findViewById(R.id.check_desktop_shortcut);
                    if (checkBox.isChecked())
                    {
                        H.createDesktopShortcut(model._ticket, name);
                    }

                    model.saveComplete(name);
                    // The keyboard was forced visible when the dialog was created, so it is hidden
                    // before dismissing.
                    G.get().hideKeyboard(DialogSaveFavorite.this);
                    dismiss();
                }
            }
        });
        builder.w(R.string.save_favorite_title);
        ((i6)builder.c).r = view;

        Dialog dialog = builder.c();
        dialog.setCanceledOnTouchOutside(true);
        // Opens the soft keyboard together with the dialog so the name can be edited at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        updateButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        updateButton();
    }

    private void updateButton()
    {
        // Each lookup may yield null, for example during onCreateDialog before the dialog exists.
        // Every step is checked before the button is touched.
        m6 dialog = Helpers.tryCast(getDialog(), m6.class);
        if (dialog != null)
        {
            EditText editText = getDialog().findViewById(R.id.edit_name);
            if (editText != null)
            {
                String str = editText.getText().toString().trim();
                View button = dialog.d(DialogInterface.BUTTON_POSITIVE);
                if (button != null)
                {
                    button.setEnabled(!Helpers.isEmpty(str));
                }
            }
        }
    }
}
