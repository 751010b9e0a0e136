/*
 * Offers two choices for a group passed in at creation. Configuring now swaps this screen for the
 * premium-tag configuration screen for that group, and choosing later pops this screen. The group
 * is carried in a Data object attached to the arguments bundle by newInstance and read back in
 * configureTag.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.lib.GGroupPrivate;

public class FragmentTagPurchaseConfirmation extends GFragment {

    /**
     * Holder attached to the arguments through FragmentBase, carrying the group from newInstance
     * to configureTag.
     */
    protected static class Data {
        GGroupPrivate _group;

        public Data(GGroupPrivate group) {
            _group = group;
        }
    }

    private View     _btnConfigure;
    private TextView _btnLater;

    private void configureLater() {
        // Leaves the group unconfigured by popping this screen off the stack.
        popFragment();
    }

    private void configureTag() {
        Data data = getFragmentObject(Data.class);
        // Swaps this screen for the configuration screen, using the group stored by newInstance.
        replaceCurrentFragment(FragmentConfigurePremiumTag.newInstance(data._group));
    }

    public static FragmentTagPurchaseConfirmation newInstance(GGroupPrivate group) {
        FragmentTagPurchaseConfirmation fragment = new FragmentTagPurchaseConfirmation();

        final Bundle bundle = new Bundle();
        // The Data object rides in the arguments bundle rather than a field, so configureTag reads
        // it back with getFragmentObject.
        FragmentBase.attachFragmentObject(bundle, new Data(group));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_purchase_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        _btnConfigure = view.findViewById(R.id.btn_configure);
        _btnLater = (TextView) view.findViewById(R.id.btn_later);

        SpannableString spanString = new SpannableString(G.getStr(R.string.configure_later));
        // Underlines the whole label, from index 0 to its length, so the "later" option reads as a
        // text link.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        _btnLater.setText(spanString);

        _btnConfigure.setOnClickListener(v -> configureTag());
        _btnLater.setOnClickListener(view1 -> configureLater());
    }
}
