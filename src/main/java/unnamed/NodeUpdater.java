package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The bodies of compose-runtime's Updater.set and Updater.reconcile (members of an inline value
 * class, whose JVM names Java cannot call), as the compiled layout code uses them on a node.
 */
public final class NodeUpdater {

    private NodeUpdater() {
    }

    /** Updater.set: applies the setter when inserting or when the value differs from the last one. */
    public static void set(Composer composer, Function2 setter, Object value) {
        if (composer.getInserting() || !java.util.Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, setter);
        }
    }

    /** Updater.reconcile: always applies the block to the node (ComposeUiNode.ApplyOnDeactivatedNodeAssertion). */
    public static void reconcile(Composer composer, final Function1 block) {
        composer.apply(Unit.INSTANCE, new Function2() {
            @Override
            public Object invoke(Object node, Object unit) {
                return block.invoke(node);
            }
        });
    }
}
