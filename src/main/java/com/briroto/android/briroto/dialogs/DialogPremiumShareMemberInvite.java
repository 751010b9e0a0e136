/*
 * Shows a dialog that asks the premium invites manager to generate an invite link and then
 * displays it. newInstance stores the invite in the current activity's ViewModel under
 * ViewModelProvider's default key. generateLink reads the invite back by that key, registers this
 * dialog as a listener and requests the link. eventsOccurred hands the resulting URL to
 * displayLink and unregisters.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.HalFactory;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogPremiumShareMemberInvite extends DialogBase implements GEventListener {


    /**
     * Carries the invite from newInstance to generateLink through the ViewModel store instead of
     * fragment fields.
     */
    public static class DialogViewModel extends ViewModel {

        private GPremiumInvite _premiumInvite;

        public static GPremiumInvite getPremiumInvite(DialogViewModel $this) {
            return $this._premiumInvite;
        }

        public void setPremiumInvite(GPremiumInvite premiumInvite) {
            _premiumInvite = premiumInvite;
        }
    }

    private TextView _copyUrlText;
    private ContentLoadingProgressBar _loading;

    /**
     * Hides the spinner and shows the URL. When copying is allowed, the URL goes straight to the
     * clipboard. Otherwise the text view's compound drawables are cleared and the text is tinted
     * magenta. The click listener set in onCreateDialog stays in place in both cases.
     */
    private void displayLink(boolean canBeCopied, final String url) {
        _loading.setVisibility(View.GONE);
        _copyUrlText.setText(url);
        H.setVisibility(_copyUrlText, View.VISIBLE);
        if (!canBeCopied) {
            _copyUrlText.setCompoundDrawables(null, null, null, null);
            _copyUrlText.setTextColor(getContext().getColor(R.color.magenta_text));
        } else
            HalFactory.createClipboard(getContext()).copy(url);
    }

    /**
     * The spinner appears before the request. addListener is called on each tap of the generate
     * button, and the matching removeListener runs only when a link event arrives.
     */
    private void generateLink() {
        _loading.setVisibility(View.VISIBLE);
        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelProvider provider = new ViewModelProvider(owner);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            G.get().getBriroto().getPremiumInvitesManager().addListener(this);
            G.get().getBriroto().getPremiumInvitesManager().generateInvite(DialogViewModel.getPremiumInvite(model));
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    /**
     * Returns null after a failed assertion when the Kotlin class has no qualified name.
     */
    public static DialogPremiumShareMemberInvite newInstance(GPremiumInvite premiumInvite) {
        final DialogPremiumShareMemberInvite dialog = new DialogPremiumShareMemberInvite();
        final GActivity activity = BrirotoUtils.requireCurrentActivity();
        final ViewModelProvider provider = new ViewModelProvider(activity);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            ((DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass))
                    .setPremiumInvite(premiumInvite);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Handles only event type 33. The two flag tests are independent: 0x20 displays a copyable
     * link and 0x10 a non-copyable one. If both bits are set, both branches run and the second
     * leaves the non-copyable styling. The payload o is cast to String, so these events must carry
     * the URL.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object o) {
        if (33 == type1) {
            if (0 != (type2 & 0x20)) {
                displayLink(true, (String) o);
                G.get().getBriroto().getPremiumInvitesManager().removeListener(this);
            }
            if (0 != (type2 & 0x10)) {
                displayLink(false, (String) o);
                G.get().getBriroto().getPremiumInvitesManager().removeListener(this);
            }
        }
    }

    /**
     * Tapping the URL text copies whatever it currently shows. The link is only requested when the
     * generate button is pressed, and the Done button just dismisses.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = inflateView(R.layout.dialog_premium_share_member_invite, true);
        _copyUrlText = (TextView) view.findViewById(R.id.btn_copy_url);
        _loading = (ContentLoadingProgressBar) view.findViewById(R.id.loading);
        _copyUrlText.setOnClickListener(v -> HalFactory.createClipboard(getContext()).copy(_copyUrlText.getText().toString()));
        view.findViewById(R.id.btn_generate_link).setOnClickListener(v -> generateLink());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_members);
        builder.setView(view);
        builder.setNeutralButton(R.string.done, (dialogInterface, which) -> dismiss());
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
