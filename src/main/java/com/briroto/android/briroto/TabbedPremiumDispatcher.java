/*
 * Restarts one section of the premium tabbed screen as a two-argument Compose function, passing
 * the captured fragment and position along with the Composer and integer of the call. Kind picks
 * the section: 0 tabs, 1 share list, 2 tag list, 3 prompts, and any other value the FAQ button.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class TabbedPremiumDispatcher implements Function2 {
    public final int kind;
    public final int position;
    public final FragmentManagePremiumTabbed tabbed;

    /**
     * The middle int is the position and the last is the kind, so (f, 5, 2) restarts the tag list
     * with position 5.
     */
    public TabbedPremiumDispatcher(FragmentManagePremiumTabbed fragmentManagePremiumTabbed, int i, int kind) {
        this.kind = kind;
        this.tabbed = fragmentManagePremiumTabbed;
        this.position = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return FragmentManagePremiumTabbed.restartPremiumTabs(this.tabbed, this.position, (Composer) obj, ((Integer) obj2).intValue());
            case 1:
                return FragmentManagePremiumTabbed.restartPremiumShareList(this.tabbed, this.position, (Composer) obj, ((Integer) obj2).intValue());
            case 2:
                return FragmentManagePremiumTabbed.restartPremiumTagList(this.tabbed, this.position, (Composer) obj, ((Integer) obj2).intValue());
            case 3:
                return FragmentManagePremiumTabbed.restartPremiumPrompts(this.tabbed, this.position, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentManagePremiumTabbed.restartFaqButton(this.tabbed, this.position, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
