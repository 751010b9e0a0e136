/*
 * Shows the screen that follows a purchase and lets the user either configure the purchased item
 * now or defer that and return to the map. The factory methods store the target (a private group
 * or a premium invite) in a FragmentViewModel obtained from the current activity instead of in
 * fragment arguments. The view callbacks read the target back through the provider for
 * viewModelStoreOwner(). That target chooses both the configure button's label and which
 * configuration fragment replaces this one.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.briroto.platform.FavoriteGeneratorKt;
import com.briroto.android.lib.GGroupPrivate;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FragmentPurchaseConfirmation extends GFragment {

    private void configureLater() {
        ((Briroto)getActivity()).navigate(FragmentMap.class);
    }

    /**
     * Opens the configuration screen that matches the stored target. If the view model holds
     * neither a group nor an invite, the click does nothing.
     */
    private void configureNow() {
        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        // A group takes precedence over an invite, matching the label choice in onViewCreated, so
        // the button text and its destination stay consistent.
        if (null != vm._group) {
            replaceCurrentFragment(FragmentConfigurePremiumTag.newInstance(vm._group));
        } else if (null != vm._premiumInvite) {
            replaceCurrentFragment(FragmentConfigurePremiumInvite.newInstance(vm._premiumInvite));
        }
    }

    void onConfigureClick(View v) {
        configureNow();
    }

    void onLaterClick(View v) {
        configureLater();
    }

    private TextView _btnConfigure;
    private TextView _btnLater;

    /**
     * Carries the purchase target across to the fragment's view callbacks. The two factory
     * overloads each set one field and null the other, so at most one of them is non-null after
     * newInstance.
     */
    public static class FragmentViewModel extends ViewModel {
        private GGroupPrivate _group;
        private GPremiumInvite _premiumInvite;

        public void setGroup(GGroupPrivate group) {
            _group = group;
        }

        public void setPremiumInvite(GPremiumInvite premiumInvite) {
            _premiumInvite = premiumInvite;
        }
    }

    /**
     * Both setters are always called, so an invite left over from an earlier use is cleared when a
     * group is passed, and the reverse.
     */
    private static FragmentPurchaseConfirmation newInstance(
        GGroupPrivate group,
        GPremiumInvite invite
    ) {
        FragmentPurchaseConfirmation purchaseConfirmation = new FragmentPurchaseConfirmation();

        FragmentViewModel vm = new ViewModelProvider(BrirotoUtils.requireCurrentActivity()).get(FragmentViewModel.class);
        vm.setGroup(group);
        vm.setPremiumInvite(invite);

        return purchaseConfirmation;
    }

    public static FragmentPurchaseConfirmation newInstance(GGroupPrivate group) {
        return newInstance(group, null);
    }

    public static FragmentPurchaseConfirmation newInstance(GPremiumInvite premiumInvite) {
        return newInstance(null, premiumInvite);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        _btnConfigure = view.findViewById(R.id.btn_configure);
        _btnLater = view.findViewById(R.id.btn_later);

        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class);
        // If neither target is set, the configure button keeps whatever text the layout gives it.
        if (null != vm._group) {
            _btnConfigure.setText(R.string.configure_tag);
            // A favorite is created from the group's name each time the view is built while a
            // group is stored.
            FavoriteGeneratorKt.createFavoriteForTag(vm._group.getName());
        } else if (null != vm._premiumInvite) {
            _btnConfigure.setText(R.string.configure_branding);
        }

        SpannableString content;
        content = new SpannableString(G.getStr(R.string.configure_later));
        // Underlines the whole "configure later" label, from index 0 to its length, so it reads as
        // a link rather than a button.
        content.setSpan(new UnderlineSpan(),0, content.length(), 0);
        _btnLater.setText(content);

        _btnConfigure.setOnClickListener(v -> onConfigureClick(v));
        _btnLater.setOnClickListener(v -> onLaterClick(v));
    }

}
