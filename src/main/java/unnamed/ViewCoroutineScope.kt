/*
 * Scopes coroutine work to a view, taking its coroutine context from the delegate owner.
 * collectFlow wraps the request in a RequestAdapter, runs a scoped collect that tracks its job in
 * pendingJob, then calls Failures.unreachable.
 */
package unnamed

import android.view.View
import java.util.concurrent.atomic.AtomicReference

class ViewCoroutineScope(
    @JvmField val view: View,
    @JvmField val inputService: InputService,
    @JvmField val delegate: ScopeOwner
) : ScopeOwner {
    @JvmField
    val pendingJob: AtomicReference<Any?> = AtomicReference(null)

    suspend fun collectFlow(selectFlow: InputRequest) {
        val flow = RequestAdapter(1, selectFlow, this)
        val wrappedCollector = SessionTask(this, null, 3)
        ScopeUtils.runScoped(ScopedCollectTask(flow, pendingJob, wrappedCollector, null, 11))
        Failures.unreachable()
    }

    override val coroutineContext: ExecutionContext
        get() = delegate.coroutineContext
}
