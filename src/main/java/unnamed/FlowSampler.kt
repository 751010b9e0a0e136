/*
 * A suspendable block that moves dragState.position to a fixed point. It packs x and y into one
 * Long before calling PositionOps.moveTo. Label 0 performs the move, and label 1 on resume only
 * rethrows a failure and completes with Unit.
 */
package unnamed

class FlowSampler(
    @JvmField val dragState: DragState,
    @JvmField val x: Float,
    @JvmField val y: Float,
    completion: Callback?
) : CoroutineBlock(2, completion), TwoArgFunction {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: Callback?): Callback {
        val x = this.x
        val y = this.y
        return FlowSampler(dragState, x, y, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as TaskScope?, p2 as Callback?) as FlowSampler).invokeSuspend(UnitValue.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val state = this.label
        if (state != 0) {
            if (state != 1) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            CommonUtils.throwOnFailure(result)
        } else {
            CommonUtils.throwOnFailure(result)
            val position = dragState.position
            // x in the high 32 bits, y in the low 32 bits
            val packed = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
            this.label = 1
            val outcome = PositionOps.moveTo(position, packed, this)
            val suspended = SuspendMarker.COROUTINE_SUSPENDED
            if (outcome === suspended) {
                return suspended
            }
        }
        return UnitValue.INSTANCE
    }
}
