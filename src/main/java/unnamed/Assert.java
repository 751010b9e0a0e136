package unnamed;

/**
 * Throw helpers that the Kotlin compiler's require/when checks were outlined into. Each one always
 * throws; callers follow it with an unreachable return.
 */
public final class Assert {

    private Assert() {
    }

    /** A failed require(): e.g. a ViewModel class without a qualified name. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A failed check(). */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A when over an enum that matched no branch. */
    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
