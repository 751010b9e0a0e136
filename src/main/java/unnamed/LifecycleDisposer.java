/*
 * Cancels the given TaskScope when the observed scope pauses or is destroyed, and does nothing on
 * start. A CancellableScope is cancelled directly. Any other scope is cancelled through
 * SafeDispatchKt.cancel with a CancelCause(1).
 */
package unnamed;

public final class LifecycleDisposer implements ScopeObserver {
    public final TaskScope target;

    public LifecycleDisposer(TaskScope scope) {
        target = scope;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onPause() {
        if (target instanceof CancellableScope) {
            ((CancellableScope) target).cancel();
        } else {
            SafeDispatchKt.cancel(target, new CancelCause(1));
        }
    }

    @Override
    public final void onDestroy() {
        if (target instanceof CancellableScope) {
            ((CancellableScope) target).cancel();
        } else {
            SafeDispatchKt.cancel(target, new CancelCause(1));
        }
    }
}
