/*
 * Dispatches a three-argument slot call to one of ten FragmentManagePremiumTabbed render methods.
 * The stored fragment always goes first, followed by the three invoke arguments unchanged and in
 * order.
 */
package com.briroto.android.briroto;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.TabIndicatorScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

/**
 * The first argument's type varies by selector: RowScope for 0, 5 and 7; TabIndicatorScope for 1;
 * PaddingValues for 6; LazyItemScope for 2, 3, 4, 8 and the default. A new case must cast its receiver to the type its render method
 * takes. The third argument is unboxed, so null throws NullPointerException.
 */
public final class ManagePremiumTabbedSlot implements Function3 {

    public final int mSelector;
    /**
     * The same fragment reference goes to every method; this class keeps no other state.
     */
    public final FragmentManagePremiumTabbed mTabbed;

    public ManagePremiumTabbedSlot(FragmentManagePremiumTabbed tabbed, int selector) {
        mSelector = selector;
        mTabbed = tabbed;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        int selector = mSelector;
        FragmentManagePremiumTabbed tabbed = mTabbed;
        // The casts sit inside each case, so a wrong receiver only throws for the selector that
        // casts it; for example, a RowScope passed with selector 2 throws ClassCastException when
        // invoke runs.
        switch (selector) {
            // Cases 0, 5 and 7 share the RowScope receiver but call different methods, so their
            // numbers are not interchangeable.
            case 0: return FragmentManagePremiumTabbed.tagListPurchaseLabel(tabbed, (RowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 1: return FragmentManagePremiumTabbed.tabIndicator(tabbed, (TabIndicatorScope) arg1, (Composer) arg2, (Integer) arg3);
            case 2: return FragmentManagePremiumTabbed.tagListPromptItem(tabbed, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 3: return FragmentManagePremiumTabbed.tagListPurchaseItem(tabbed, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 4: return FragmentManagePremiumTabbed.tagListFaqItem(tabbed, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            case 5: return FragmentManagePremiumTabbed.tagListManageLabel(tabbed, (RowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 6: return FragmentManagePremiumTabbed.screenContent(tabbed, (PaddingValues) arg1, (Composer) arg2, (Integer) arg3);
            case 7: return FragmentManagePremiumTabbed.faqButtonContent(tabbed, (RowScope) arg1, (Composer) arg2, (Integer) arg3);
            case 8: return FragmentManagePremiumTabbed.shareListPromptItem(tabbed, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
            // Selector 9, any value above it and any negative value all reach this case.
            default: return FragmentManagePremiumTabbed.shareListFaqItem(tabbed, (LazyItemScope) arg1, (Composer) arg2, (Integer) arg3);
        }
    }
}
