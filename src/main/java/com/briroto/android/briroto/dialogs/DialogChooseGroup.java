/*
 * Lets the user pick one of their card groups and accept a card invite into it. newInstance puts
 * the invite into DialogViewModel in the current activity's store, and onCreateDialog reads it
 * back from viewModelStoreOwner(). onCreateDialog then builds a radio list from the card manager
 * and wires the add button. The radio listener sets _selectedGroup, and updatePositiveButton reads
 * it to enable or disable the add button. Both the radio callbacks and onShow fire after
 * _alertDialog is created, so that field is available when they run. After accepting, the dialog
 * navigates to the chosen group when the host activity is a Briroto.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardInvitePrivate;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Simple dialog to prompt the user to accept a particular share request.
 */
public class DialogChooseGroup extends DialogBase {

    /**
     * Filled by buildGroupList, which clears it first so that a rebuild does not duplicate
     * entries.
     */
    private LinearLayout _groupContainer;

    /**
     * Kept as a field so updatePositiveButton can reach the dialog's button after creation.
     */
    private AlertDialog _alertDialog;

    /**
     * Stays null until a radio button is checked; only the radio listener sets it.
     */
    private GCard _selectedGroup;

    /**
     * Keeps the invite outside the fragment so it survives recreation. The static getRequest reads
     * it back in onCreateDialog.
     */
    public static class DialogViewModel extends ViewModel {
        private GCardInvitePrivate _request;

        public DialogViewModel() {
        }

        public void setRequest(GCardInvitePrivate request) {
            _request = request;
        }

        public static GCardInvitePrivate getRequest(DialogViewModel viewModel) {
            return viewModel._request;
        }
    }

    /**
     * Get a new instance of this dialog.
     *
     * @param request Card invite request to accept.
     * @return Instance of the dialog.
     */
    public static DialogChooseGroup newInstance(GCardInvitePrivate request) {
        DialogChooseGroup frag = new DialogChooseGroup();

        // the view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // Uses the same default-style key as onCreateDialog, so both calls address one instance
        // when they use the same store.
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setRequest(request);

        return frag;
    }

    /**
     * getButton may return null before the dialog has been shown, hence the check. onShow calls
     * this again once the button exists.
     */
    private void updatePositiveButton() {
        View button = _alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(_selectedGroup != null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView(R.layout.dialog_choose_group, true);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // Captured by the add handler, so the invite accepted is the one present when the dialog
        // was built.
        final GCardInvitePrivate request = DialogViewModel.getRequest(viewModel);

        TextView message = (TextView)view.findViewById(R.id.message);
        request.getInvitee().getUserId();
        H.setText(message, getContext().getString(R.string.dialog_choose_group_message));

        _groupContainer = (LinearLayout)view.findViewById(R.id.group_container);
        // Must run after _groupContainer is assigned, because buildGroupList clears it and then
        // adds to it.
        buildGroupList();

        // create the alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setPositiveButton(R.string.add_to_group,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                // With nothing selected the handler does nothing. The button is disabled in that
                // state anyway because updatePositiveButton runs on show.
                if (_selectedGroup != null) {
                        _selectedGroup.acceptCardRequest(request);
                        // navigate there:
                        if (getActivity() instanceof Briroto) {
                            ((Briroto) getActivity()).navigate(_selectedGroup);
                        }
                    }
                }
            });
        alertDialogBuilder.setNegativeButton(R.string.common_cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dismiss();
                }
            });

        alertDialogBuilder.setTitle(R.string.choose_group);
        alertDialogBuilder.setView(view);

        _alertDialog = alertDialogBuilder.create();
        _alertDialog.setCanceledOnTouchOutside(true);
        // Runs once the button exists, so with no selection the add button starts disabled.
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                updatePositiveButton();
            }
        });

        return _alertDialog;
    }

    /**
     * With null or zero groups, a single text view is added and no radio group, so _selectedGroup
     * stays null and adding stays disabled. With three groups, three radio buttons are added, each
     * tagged with its GCard.
     */
    private void buildGroupList() {
        _groupContainer.removeAllViews();
        GArray<GCard> groups = G.get().getBriroto().getCardManager().getCards();
        if ((groups == null) || (groups.length() == 0)) {
            TextView txt = new TextView(getContext());
            H.setText(txt, getString(R.string.no_groups_available));
            _groupContainer.addView(txt);
        } else {
            RadioGroup radioGroup = new RadioGroup(getContext());
            for (GCard g : Helpers.emptyIfNull(groups)) {
                RadioButton button = new RadioButton(getContext());
                button.setText(g.getName());
                button.setTag(g);
                radioGroup.addView(button);
                // The button gets layout params only from addView, which assigns RadioGroup
                // defaults; that is why the margins are set after adding.
                RadioGroup.LayoutParams layout = (RadioGroup.LayoutParams) button.getLayoutParams();
                // 12dp is converted to pixels and used as the margin on all four sides of every
                // button.
                int pad = H.dpToPx(12);
                layout.setMargins(pad, pad, pad, pad);
                button.setLayoutParams(layout);
                // setTextSize without a unit is interpreted as scaled pixels, so this is 16sp.
                button.setTextSize(16);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // i is the checked button's id, which RadioGroup assigns to children added
                    // without one. That lets findViewById resolve it.
                    RadioButton button = (RadioButton)radioGroup.findViewById(i);
                    // The tag set while building the list carries the GCard, so no separate
                    // index-to-group map is needed.
                    _selectedGroup = (GCard)button.getTag();
                    updatePositiveButton();
                }
            });

            _groupContainer.addView(radioGroup);
        }
    }
}
