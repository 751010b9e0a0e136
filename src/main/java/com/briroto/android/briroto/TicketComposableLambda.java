/*
 * Builds two-argument Compose content for two screens from four captured values. Kind 0 renders a
 * favorite ticket from the GTicket value and its favorites fragment, and any other kind renders
 * image content on the image demo fragment. The Composer and integer of each call are passed after
 * the captured values.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GTicket;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.MutableState;

public final class TicketComposableLambda implements Function2 {
    public final Object value;
    /**
     * Cast to FragmentFavoritesCompose or FragmentImageDemo depending on kind.
     */
    public final GFragment fragment;
    public final Object first;
    public final Object second;
    /**
     * Last constructor argument, so new TicketComposableLambda(ticket, fragment, a, b, 0) selects
     * the favorite ticket branch.
     */
    public final int kind;

    public TicketComposableLambda(Object obj, GFragment gFragment, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.value = obj;
        this.fragment = gFragment;
        this.first = obj2;
        this.second = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 reads first and second as Function0 callbacks for a favorite ticket. Any other
        // kind treats value and second as MutableState and first as a ActivityResultLauncher.
        switch (this.kind) {
            case 0:
                return FragmentFavoritesCompose.renderFavoriteTicket((GTicket) this.value, (FragmentFavoritesCompose) this.fragment, (Function0) this.first, (Function0) this.second, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentImageDemo.renderImageContent((MutableState) this.value, (FragmentImageDemo) this.fragment, (ActivityResultLauncher) this.first, (MutableState) this.second, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
