/*
 * Maps ten no-argument actions of the premium tabbed screen onto one Kotlin Function0 class,
 * selected by the fixed kind. Each call passes the captured fragment to the chosen static helper
 * and returns its result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class PremiumTabbedSupplier implements Function0 {
    public final int kind;
    public final FragmentManagePremiumTabbed tabbed;

    public PremiumTabbedSupplier(FragmentManagePremiumTabbed fragmentManagePremiumTabbed, int i) {
        this.kind = i;
        this.tabbed = fragmentManagePremiumTabbed;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 3 serve the prompts view, 4, 7 and 8 the share list, and 5 and 6 the tag
        // list; 9 and any other value, negative included, start the tag-list purchase.
        switch (this.kind) {
            case 0:
                return FragmentManagePremiumTabbed.promptsCreateTag(this.tabbed);
            case 1:
                return FragmentManagePremiumTabbed.promptsCreateInvite(this.tabbed);
            case 2:
                return FragmentManagePremiumTabbed.promptsShowTagDemo(this.tabbed);
            case 3:
                return FragmentManagePremiumTabbed.promptsShowShareDemo(this.tabbed);
            case 4:
                return FragmentManagePremiumTabbed.shareListManageClick(this.tabbed);
            case 5:
                return FragmentManagePremiumTabbed.tagListCreateTag(this.tabbed);
            case 6:
                return FragmentManagePremiumTabbed.tagListShowDemo(this.tabbed);
            case 7:
                return FragmentManagePremiumTabbed.shareListCreateInvite(this.tabbed);
            case 8:
                return FragmentManagePremiumTabbed.shareListShowDemo(this.tabbed);
            default:
                return FragmentManagePremiumTabbed.tagListPurchaseClick(this.tabbed);
        }
    }
}
