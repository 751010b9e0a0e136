/*
 * A two-argument suspendable block with two behaviours chosen by kind. Kind 0 collects
 * configFetcher.store.data into a StoringCollector bound to configFetcher.latest. Kind 1 returns
 * the first value of that same data. invoke builds a fresh instance through create and runs
 * invokeSuspend on it. label records whether the single suspension point has been passed, so a
 * resume with label 1 only rethrows a failure and finishes.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference

class ActiveSubscription(
    @JvmField val configFetcher: ConfigFetcher,
    completion: Callback?,
    @JvmField val kind: Int
) : CoroutineBlock(2, completion), TwoArgFunction {
    /**
     * 0 before the suspending call and 1 after it; any other value on resume is rejected through
     * Failures.illegalState.
     */
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: Callback?): Callback {
        val kind = this.kind
        val configFetcher = this.configFetcher
        // The value argument is not kept; the copy only carries configFetcher, the completion and
        // the same kind.
        return when (kind) {
            0 -> ActiveSubscription(configFetcher, completion, 0)
            else -> ActiveSubscription(configFetcher, completion, 1)
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        val scope = p1 as TaskScope?
        val completion = p2 as Callback?
        return when (kind) {
            0 -> (create(scope, completion) as ActiveSubscription).invokeSuspend(unit)
            else -> (create(scope, completion) as ActiveSubscription).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val configFetcher = this.configFetcher
        var outcome: Any? = null
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        return when (kind) {
            0 -> {
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    // On resume the result carries the outcome of collect; a failure is rethrown
                    // here, otherwise the block completes with Unit.
                    CommonUtils.throwOnFailure(result)
                } else {
                    CommonUtils.throwOnFailure(result)
                    val data = configFetcher.store.data
                    val latest: AtomicReference<*> = configFetcher.latest
                    val sink = StoringCollector(1, latest)
                    // label is set before the call so that a resume after suspension takes the
                    // state-1 branch instead of collecting again.
                    this.label = 1
                    // If collect finishes without suspending, control falls through and returns
                    // Unit at once.
                    if (data.collect(sink, this) === suspended) {
                        return suspended
                    }
                }
                outcome = UnitValue.INSTANCE
                outcome
            }
            else -> {
                var value = result
                val state = this.label
                if (state != 0) {
                    if (state == 1) {
                        CommonUtils.throwOnFailure(value)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    CommonUtils.throwOnFailure(value)
                    val data = configFetcher.store.data
                    this.label = 1
                    // The first value is returned directly, or the suspend marker is passed up to
                    // the caller; on resume the delivered value is returned as is.
                    value = StreamOps.first(data, this)
                    if (value === suspended) {
                        value = suspended
                    }
                }
                value
            }
        }
    }
}
