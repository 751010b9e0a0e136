package unnamed;

import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * R8 outlines of code that repeats in the compiled composables: remember { MutableInteractionSource() },
 * the key-hash step of a layout node, and a two-string concatenation.
 */
public final class ComposeShortcuts {

    private ComposeShortcuts() {
    }

    /** The miss branch of remember { MutableInteractionSource() }: creates and stores the source. */
    public static MutableInteractionSource rememberInteractions(Composer composer) {
        MutableInteractionSource source = InteractionSourceKt.MutableInteractionSource();
        composer.updateRememberedValue(source);
        return source;
    }

    /** Sets the node's composite key hash, then reconciles the node (see NodeUpdater). */
    public static void setKeyHash(int keyHash, Composer composer, Function2 setKeyHash, Composer nodeComposer, Function1 reconcile) {
        NodeUpdater.set(composer, setKeyHash, keyHash);
        NodeUpdater.reconcile(nodeComposer, reconcile);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
