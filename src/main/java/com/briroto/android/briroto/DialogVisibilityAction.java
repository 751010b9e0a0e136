/*
 * Wraps twelve static open, close and clear helpers as no-argument Kotlin functions, picked by the
 * fixed kind; invoke passes the captured state to the helper and returns what it returns.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * Dialog and menu toggles for several screens share this class. Every branch receives the same
 * MutableState.
 */
public final class DialogVisibilityAction implements Function0 {
    public final int kind;
    public final MutableState owner;

    public DialogVisibilityAction(MutableState state, int i) {
        this.kind = i;
        this.owner = state;
    }

    @Override
    public final Object invoke() {
        // Open and close pairs sit side by side: 0 and 1 for the color picker (0 closes, 1 opens),
        // 2 and 3 favorites, 4 and 5 image dialog, 6 and 7 source menu, 8 and 9 preview. Kind 10
        // dismisses the select-tag dialog, and any value above 10 or below 0 clears the tags
        // selection.
        switch (this.kind) {
            case 0:
                return FragmentColorDemo.closeColorPicker(this.owner);
            case 1:
                return FragmentColorDemo.openColorPicker(this.owner);
            case 2:
                return FragmentFavoritesCompose.openFavoritesDialog(this.owner);
            case 3:
                return FragmentFavoritesCompose.closeFavoritesDialog(this.owner);
            case 4:
                return FragmentImageDemo.openImageDialog(this.owner);
            case 5:
                return FragmentImageDemo.closeImageDialog(this.owner);
            case 6:
                return FragmentImageDemo.openSourceMenu(this.owner);
            case 7:
                return FragmentImageDemo.closeSourceMenu(this.owner);
            case 8:
                return FragmentImageDemo.openPreviewDialog(this.owner);
            case 9:
                return FragmentImageDemo.closePreviewDialog(this.owner);
            case 10:
                return FragmentManagePremiumTabbed.dismissSelectTagDialog(this.owner);
            default:
                return FragmentTags.clearSelection(this.owner);
        }
    }
}
