/*
 * Shows a verified email address and lets the user change it, sign out, or finish, depending on
 * whether this is the first verification. Arguments are not passed in a Bundle: newInstance writes
 * them into a FragmentViewModel under a class-name key on the current activity, and each method
 * that needs them looks the model up again under the same key. Changing the address runs
 * unlinkAccount, which registers this fragment as a linked-accounts listener and starts the
 * unlink; eventsOccurred then receives the result and moves to another screen. onDestroyView
 * detaches the listener and saves the change/remove analytics summary.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.VerificationChangedSummaryEvent;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.util.Iterator;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class FragmentVerificationVerified extends GFragment implements GEventListener {
    /**
     * Holds the screen's arguments so they survive the fragment being recreated; the getters are
     * static and take the model, and every field stays null or false until newInstance sets it.
     */
    public static class FragmentViewModel extends ViewModel {
        /**
         * Profile record read for its "address" entry when shown and its "type" entry when
         * unlinking.
         */
        private GPrimitive _profile;
        /**
         * Chooses between the Done button and the change/remove buttons, and whether onDestroyView
         * saves the summary event.
         */
        private boolean _firstVerified;
        /**
         * Screen to navigate to on Done; null makes Done restart the app from its launch intent
         * instead.
         */
        private Class<?> _returnScreen;
        public void setProfile(GPrimitive profile) {
            _profile = profile;
        }
        public static GPrimitive getProfile(FragmentViewModel model) {
            return model._profile;
        }
        public void setFirstVerified(boolean firstVerified) {
            _firstVerified = firstVerified;
        }
        public static boolean isFirstVerified(FragmentViewModel model) {
            return model._firstVerified;
        }
        public void setReturnScreen(Class<?> returnScreen) { _returnScreen = returnScreen; }
        public static Class<?> getReturnScreen(FragmentViewModel model) { return model._returnScreen; }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_verified, container, false);
    }

    private Button _changeAddress;
    private Button _removeAddress;

    /**
     * Set only by unlinkAccount; on unlink completion it selects the account-decision screen over
     * a plain pop.
     */
    private boolean _changing = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        // The key built from this qualified name follows the default key format ViewModelProvider
        // uses, so the lookup here, in unlinkAccount, in onDestroyView and in newInstance all
        // address the same slot of whichever store they are given.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        // Kotlin reports no qualified name for local or anonymous classes, so no key can be built
        // and the method gives up.
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentViewModel model = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        // The profile must already be stored by newInstance, and it needs an "address" entry. The
        // "type" entry is used later by unlinkAccount. After a restore the store may be empty, and
        // then this screen is left.
        if (FragmentViewModel.getProfile(model) == null) {
            popFragment();
            return;
        }
        String address = FragmentViewModel.getProfile(model).getString("address");
        // Localized label for email, inserted into the change and sign-out button captions.
        String email = G.getStr(R.string.email);

        TextView message = view.findViewById(R.id.message);
        message.setText(R.string.email_verified);

        TextView addressView = view.findViewById(R.id.address);
        addressView.setText(address);

        _changeAddress = view.findViewById(R.id.change_address);
        _removeAddress = view.findViewById(R.id.remove_address);

        _changeAddress.setText(G.getStr(R.string.change_1s, email));
        _changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owners of group tags or premium invites must confirm a warning first; anyone
                // else starts the unlink straight away.
                if (FragmentVerificationVerified.this.isPremiumOwner()) {
                    showPremiumOwnerWarning();
                } else {
                    unlinkAccount();
                }
            }
        });

        _removeAddress.setText(G.getStr(R.string.sign_out, email));
        _removeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is counted on the tap, before the confirmation dialog, so a
                // cancelled sign-out is still counted.
                VerificationChangedSummaryEvent.instance().incrementDeleteCount();

                confirmLogout();
            }
        });

        Button done = view.findViewById(R.id.done);
        done.setText(G.getStr(R.string.ok));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentViewModel.getReturnScreen(model) == null) {
                    // Restarts the app: builds the launch intent of this package, adds CLEAR_TOP,
                    // finishes the current activity, then starts the intent.
                    Intent mStartActivity = G.get().getBaseContext().getPackageManager().getLaunchIntentForPackage(G.get().getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().finish();
                    startActivity(mStartActivity);
                } else {
                    ((Briroto)getActivity()).navigate(FragmentViewModel.getReturnScreen(model));
                }
            }
        });

        // A first verification shows only Done; later visits show only the change and remove
        // buttons.
        if (FragmentViewModel.isFirstVerified(model)) {
            done.setVisibility(View.VISIBLE);
        } else {
            _changeAddress.setVisibility(View.VISIBLE);
            _removeAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return G.getStr(R.string.email_title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching here stops eventsOccurred from popping or replacing this fragment after its
        // view is gone.
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentViewModel model = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        // The summary is saved only on non-first visits, the only ones where the change and remove
        // buttons are shown and can increment its counters.
        if (!FragmentViewModel.isFirstVerified(model)) {
            VerificationChangedSummaryEvent.instance().saveEvent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home (up) button just pops this screen.
            case android.R.id.home:
                popFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true as soon as the user owns at least one group tag or any owned premium invite is
     * found; false only when neither exists.
     */
    private boolean isPremiumOwner() {
        // Does the user own any group tags?
        if (((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).getOwnedTags().length() > 0) {
            return true;
        }
        Iterator<GPremiumInvite> iter = G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites().iterator();
        while (iter.hasNext()) {
            GPremiumInvite invite = iter.next();
            if (invite.isOwned()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts unlinking the profile's account type; the outcome is not returned here but delivered
     * to eventsOccurred.
     */
    private void unlinkAccount() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentViewModel model = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        VerificationChangedSummaryEvent.instance().incrementChangeCount();

        // Marks that the unlink came from a change, so completion leads to the account-decision
        // screen.
        _changing = true;

        // The listener is added before unlink is called so an event sent during or right after the
        // call reaches this fragment.
        G.get().getBriroto().getLinkedAccountsManager().addListener(this);
        G.get().getBriroto().getLinkedAccountsManager().unlink(FragmentViewModel.getProfile(model).getString("type"));

        // Buttons stay disabled and the loading view stays shown; the fragment is replaced or
        // popped when the result arrives, so they are not re-enabled here.
        _changeAddress.setEnabled(false);
        _removeAddress.setEnabled(false);

        final View root = getView();
        View loading = root.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
    }

    private void showPremiumOwnerWarning() {
        // The title string doubles as the label of the second, confirming button.
        String title = G.getStr(R.string.change_1s, G.getStr(R.string.email));
        String body = G.getStr(R.string.premium_change_email_warning);
        String cancel = G.getStr(R.string.common_cancel);

        DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener() {
            @Override
            public boolean onAction(DialogMsgBox dlg, int buttonId) {
                // Second button confirms the change
                if (buttonId == 2) {
                    unlinkAccount();
                }
                return true;
            }
        };

        // Button order is cancel then change, matching the id 2 check in the listener.
        G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(title, body, cancel, title, false, listener));
    }

    private void confirmLogout() {
        String title = G.getStr(R.string.sign_out);
        String message = G.getStr(R.string.log_out_confirmation_msg);
        String yes = G.getStr(R.string.sign_out);
        String no = G.getStr(R.string.common_cancel);

        DialogMsgBox.MsgBoxListener listener = new DialogMsgBox.MsgBoxListener() {
            @Override
            public boolean onAction(final DialogMsgBox dlg,
                                    int result) {
                // First button confirms the sign out
                if (1 == result) {
                    G.get().clearSettingsAndRelogin();
                }
                return true;
            }
        };

        // Sign out is passed first and cancel second, which is why result 1 means confirm.
        final DialogMsgBox dlg = DialogMsgBox.newInstance(title, message, yes, no, false, listener);
        G.get().getWindowManager().pushDialog(dlg);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object) {
        switch (type) {
            // Linked accounts events: bit 4 on completion, bit 8 on failure
            case 13: {
                // Completion is tested before failure, so a code with both bits, for example 12 (4
                // | 8), is treated as completion; a code with neither bit, such as 1, changes
                // nothing and keeps the listener.
                if ((code & 4) != 0) {
                    G.get().getBriroto().getLinkedAccountsManager().removeListener(this);

                    if (_changing) {
                        // After a change the account-decision screen replaces this one rather than
                        // returning to the previous screen.
                        replaceCurrentFragment(FragmentAccountDecision.newInstance());
                    } else {
                        popFragment();
                    }
                } else if ((code & 8) != 0) {
                    // On failure the user sees a short toast, the listener is removed, and the
                    // screen is popped.
                    Toast.makeText(getContext(), G.getStr(R.string.failed_to_unlink), Toast.LENGTH_SHORT).show();
                    G.get().getBriroto().getLinkedAccountsManager().removeListener(this);

                    popFragment();
                }
                break;
            }
        }
    }

    /**
     * Creates the fragment and stores its arguments in the current activity's ViewModel store;
     * because the key is fixed per class, a later call overwrites the values of an earlier one.
     * Returns null if the model key cannot be built.
     */
    public static FragmentVerificationVerified newInstance(final GPrimitive profile, boolean firstVerified, Class<?> returnScreen) {
        FragmentVerificationVerified f = new FragmentVerificationVerified();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        viewModel.setProfile(profile);
        viewModel.setFirstVerified(firstVerified);
        viewModel.setReturnScreen(returnScreen);

        return f;
    }
}
