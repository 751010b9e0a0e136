/*
 * Base for futures that keeps a volatile waiters set and an integer state, both updated through
 * one shared AtomicHelper chosen when the class loads. The static block tries to build field
 * updaters for those fields; if that throws, it falls back to DefaultAtomicHelper. The failure is
 * logged at SEVERE only after the helper is assigned, so the fallback is in place before logging
 * runs.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SafeFuture extends AbstractFutureBase {

    public static final AtomicHelper atomicHelper;
    public static final Logger logger = Logger.getLogger(SafeFuture.class.getName());
    public volatile Set waiters;
    public volatile int state;

    static {
        AtomicHelper helper;
        Throwable thrown = null;
        try {
            helper = new FieldUpdaterHelper(
                    AtomicReferenceFieldUpdater.newUpdater(SafeFuture.class, Set.class, ""),
                    AtomicIntegerFieldUpdater.newUpdater(SafeFuture.class, ""));
        } catch (Throwable unsafeCause) {
            // Field updaters are unavailable; fall back to the default helper
            thrown = unsafeCause;
            helper = new DefaultAtomicHelper();
        }
        atomicHelper = helper;
        if (thrown != null) {
            logger.log(Level.SEVERE, "SafeAtomicHelper is broken!", thrown);
        }
    }
}
