package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.hm4;
import unnamed.l83;
import unnamed.mo1;
import unnamed.zb2;
import unnamed.zx3;

/**
 * The first argument's type varies by selector: zx3 for 0, 5 and 7; hm4 for 1; l83 for 6; zb2 for
 * 2, 3, 4, 8 and the default. A new case must cast its receiver to the type its render method
 * takes. The third argument is unboxed, so null throws NullPointerException.
 */
public final class ManagePremiumTabbedSlot implements mo1 {

    public final int mSelector;
    public final FragmentManagePremiumTabbed mTabbed;

    public ManagePremiumTabbedSlot(FragmentManagePremiumTabbed tabbed, int selector) {
        mSelector = selector;
        mTabbed = tabbed;
    }

    @Override
    public final Object a(Object arg1, Object arg2, Object arg3) {
        int selector = mSelector;
        FragmentManagePremiumTabbed tabbed = mTabbed;
        switch (selector) {
            case 0: return FragmentManagePremiumTabbed.renderPurchaseTagLabel(tabbed, (zx3) arg1, (af0) arg2, (Integer) arg3);
            case 1: return FragmentManagePremiumTabbed.renderTabTitle(tabbed, (hm4) arg1, (af0) arg2, (Integer) arg3);
            case 2: return FragmentManagePremiumTabbed.renderTagPromptCard(tabbed, (zb2) arg1, (af0) arg2, (Integer) arg3);
            case 3: return FragmentManagePremiumTabbed.renderTagPurchaseCard(tabbed, (zb2) arg1, (af0) arg2, (Integer) arg3);
            case 4: return FragmentManagePremiumTabbed.renderFaqInTagList(tabbed, (zb2) arg1, (af0) arg2, (Integer) arg3);
            case 5: return FragmentManagePremiumTabbed.renderManageSubscriptionLabel(tabbed, (zx3) arg1, (af0) arg2, (Integer) arg3);
            case 6: return FragmentManagePremiumTabbed.renderPremiumContent(tabbed, (l83) arg1, (af0) arg2, (Integer) arg3);
            case 7: return FragmentManagePremiumTabbed.renderFaqRow(tabbed, (zx3) arg1, (af0) arg2, (Integer) arg3);
            case 8: return FragmentManagePremiumTabbed.renderSharePromptCard(tabbed, (zb2) arg1, (af0) arg2, (Integer) arg3);
            default: return FragmentManagePremiumTabbed.renderShareFaqButton(tabbed, (zb2) arg1, (af0) arg2, (Integer) arg3);
        }
    }
}
