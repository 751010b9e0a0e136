/*
 * A suspendable block with three modes chosen by kind, each running the wrapped block once with
 * the subject set by create. Kind 0 passes the subject PreferenceMap to block, takes the
 * PreferenceMap it returns and sets that map's frozen flag. Kind 1 copies the subject's entries
 * into a new PreferenceMap, hands the copy to block and returns the copy. Any other kind passes a
 * TaskScope to block and returns Unit. Each mode has one suspension point, tracked by label.
 */
package unnamed

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ReplayCollector(
    @JvmField val block: TwoArgFunction,
    completion: Callback?,
    @JvmField val kind: Int
) : CoroutineBlock(2, completion), TwoArgFunction {
    @JvmField
    var label = 0
    /**
     * Set by create from invoke's first argument. Kind 1 replaces it with the copy so that the
     * copy is still available after a suspension.
     */
    @JvmField
    var subject: Any? = null

    override fun create(value: Any?, completion: Callback?): Callback {
        val kind = this.kind
        val block = this.block
        // The new instance keeps the same kind, so it runs the same mode as the one that created
        // it.
        return when (kind) {
            0 -> {
                val collector = ReplayCollector(block, completion, 0)
                collector.subject = value
                collector
            }
            1 -> {
                val collector = ReplayCollector(block, completion, 1)
                collector.subject = value
                collector
            }
            else -> {
                val collector = ReplayCollector(block, completion, 2)
                collector.subject = value
                collector
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = this.kind
        val unit = UnitValue.INSTANCE
        return when (kind) {
            // The casts set the expected subject types: kinds 0 and 1 take a PreferenceMap and any
            // other kind a TaskScope.
            0 -> (create(p1 as PreferenceMap?, p2 as Callback?) as ReplayCollector).invokeSuspend(unit)
            1 -> (create(p1 as PreferenceMap?, p2 as Callback?) as ReplayCollector).invokeSuspend(unit)
            else -> (create(p1 as TaskScope?, p2 as Callback?) as ReplayCollector).invokeSuspend(unit)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val block = this.block
        var outcome: Any? = null
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        return when (kind) {
            0 -> {
                var value = result
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    CommonUtils.throwOnFailure(value)
                } else {
                    CommonUtils.throwOnFailure(value)
                    val prefs = this.subject as PreferenceMap
                    this.label = 1
                    // On this path value is the block's return value; on resume it is the resumed
                    // result. Either way it is cast to PreferenceMap below.
                    value = block.invoke(prefs, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val updated = value as PreferenceMap
                outcome = updated
                (updated.frozen.value as AtomicBoolean).set(true)
                outcome
            }
            1 -> {
                val state = this.label
                if (state != 0) {
                    if (state == 1) {
                        // On resume the result is the copy kept in subject, not anything the block
                        // produced.
                        outcome = this.subject as PreferenceMap
                        CommonUtils.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    CommonUtils.throwOnFailure(result)
                    val map = (this.subject as PreferenceMap).asMap()
                    // LinkedHashMap keeps the source's entry order, and adding or removing entries
                    // in the copy does not touch the subject's map.
                    val copy = LinkedHashMap(map)
                    outcome = PreferenceMap(copy, false)
                    this.subject = outcome
                    this.label = 1
                    if (block.invoke(outcome, this) === suspended) {
                        // If the block suspends, the marker is returned; otherwise the block's own
                        // return value is ignored and the copy is returned.
                        outcome = suspended
                    }
                }
                outcome
            }
            else -> {
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    CommonUtils.throwOnFailure(result)
                } else {
                    CommonUtils.throwOnFailure(result)
                    val scope = this.subject as TaskScope
                    this.label = 1
                    if (block.invoke(scope, this) === suspended) {
                        return suspended
                    }
                }
                // This mode ignores the block's result and always completes with Unit.
                outcome = UnitValue.INSTANCE
                outcome
            }
        }
    }
}
