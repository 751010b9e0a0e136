/*
 * A ValueCollector whose emit behaviour depends on label, with the four generic fields read as
 * different types in each mode. Label 0 restarts a scoped child collection for each value,
 * cancelling and joining the previous child job kept in target. Label 1 starts or stops a session
 * from a Boolean. Label 2 counts press, hover and focus interactions and refreshes a node when its
 * derived flags flip. Any other label, such as the 3 set by the four-argument constructor, emits
 * the keys whose tracked ints changed. Suspending paths keep their state in a continuation whose
 * label marks the resume point.
 */
package unnamed

class FlowCombiner : ValueCollector {
    /**
     * Chooses the emit mode; the typed constructor fixes it at 3, which reaches emitChangedKeys
     * through the else branch.
     */
    @JvmField
    val label: Int
    /**
     * Read per mode as an ObjectHolder of the child job (0), a Session (1), the press counter (2)
     * or an ObjectHolder of the previous int array (other).
     */
    @JvmField
    val target: Any?
    @JvmField
    val keys: Any?
    @JvmField
    val indices: Any?
    @JvmField
    val collector: Any?

    constructor(target: ObjectHolder, collector: ValueCollector, keys: Array<String>, indices: IntArray) {
        this.label = 3
        this.target = target
        this.collector = collector
        this.keys = keys
        this.indices = indices
    }

    /**
     * Stores the fields untyped, so the casts in emit must match what the chosen label expects or
     * they throw ClassCastException.
     */
    constructor(target: Any?, keys: Any?, indices: Any?, collector: Any?, label: Int) {
        this.label = label
        this.target = target
        this.keys = keys
        this.indices = indices
        this.collector = collector
    }

    /** Emits the keys whose tracked values changed since the previous emission (all keys the first time). */
    fun emitChangedKeys(values: IntArray, callback: Callback?): Any? {
        var owner: FlowCombiner = this
        var current = values
        @Suppress("UNCHECKED_CAST")
        val keyNames = this.keys as Array<String>
        val downstream = this.collector as ValueCollector
        // Reuse the caller's continuation when it is being resumed
        val continuation: ChangeEmitContinuation =
            if (callback is ChangeEmitContinuation && (callback.label and Int.MIN_VALUE) != 0) {
                // Subtracting Int.MIN_VALUE clears the flag bit, for example flag|1 becomes 1, so
                // the state check below sees only the resume point.
                callback.label = callback.label - Int.MIN_VALUE
                callback
            } else {
                ChangeEmitContinuation(this, callback)
            }
        val result = continuation.result
        val state = continuation.label
        if (state == 0) {
            CommonUtils.throwOnFailure(result)
            val previousRef = this.target as ObjectHolder
            val previous = previousRef.value
            val suspended = SuspendMarker.COROUTINE_SUSPENDED
            // First emission: there is no previous array, so every key is reported as changed.
            if (previous == null) {
                val allKeys = ArrayUtils.toSet(keyNames)
                continuation.owner = this
                continuation.values = values
                continuation.label = 1
                if (downstream.emit(allKeys, continuation) === suspended) {
                    return suspended
                }
            } else {
                // indices[i] is the position of keyNames[i] in the arrays. Example: keys
                // ["a","b"], indices [0,2], previous [5,1,7] and values [5,1,9] report only "b".
                val copiedIndices = this.indices as IntArray
                val changedKeys = ArrayList<String>()
                var index = 0
                for (key in keyNames) {
                    val next = index + 1
                    val stored = previousRef.value
                    // The stored array is read again on each pass, and a null here fails with
                    // "Required value was null."
                    if (stored == null) {
                        Failures.illegalState("Required value was null.")
                        return null
                    }
                    val storedValues = stored as IntArray
                    val position = copiedIndices[index]
                    if (storedValues[position] != values[position]) {
                        changedKeys.add(key)
                    }
                    index = next
                }
                // When nothing changed nothing is emitted, but the new array is still stored as
                // the baseline below.
                if (!changedKeys.isEmpty()) {
                    val changedSet = CollectionUtils.toSet(changedKeys)
                    continuation.owner = this
                    continuation.values = values
                    // Labels 1 and 2 mark the two emit sites; both resume through the same branch.
                    continuation.label = 2
                    if (downstream.emit(changedSet, continuation) === suspended) {
                        return suspended
                    }
                }
            }
        } else {
            if (state != 1 && state != 2) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Restores the values and owner saved before suspending, since the locals are lost
            // across the suspension.
            current = continuation.values
            owner = continuation.owner
            CommonUtils.throwOnFailure(result)
        }
        (owner.target as ObjectHolder).value = current
        return UnitValue.INSTANCE
    }

    override fun emit(value: Any?, callback: Callback?): Any? {
        return when (label) {
            0 -> {
                var owner: FlowCombiner = this
                var item = value
                // Reuse the caller's continuation when it is being resumed
                val continuation: RestartContinuation =
                    if (callback is RestartContinuation && (callback.label and Int.MIN_VALUE) != 0) {
                        callback.label = callback.label - Int.MIN_VALUE
                        callback
                    } else {
                        RestartContinuation(this, callback)
                    }
                val result = continuation.result
                val state = continuation.label
                if (state != 0) {
                    if (state != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    item = continuation.value
                    owner = continuation.owner
                    CommonUtils.throwOnFailure(result)
                } else {
                    CommonUtils.throwOnFailure(result)
                    // Cancelling and then joining the previous child makes sure the old collection
                    // has finished before a new one is launched for this value.
                    val job = (target as ObjectHolder).value as ChildJob?
                    if (job != null) {
                        job.cancel(ScopeCancellation("Child of the scoped flow was cancelled"))
                        continuation.owner = this
                        continuation.value = item
                        continuation.label = 1
                        val joined = job.join(continuation)
                        val suspended = SuspendMarker.COROUTINE_SUSPENDED
                        if (joined === suspended) {
                            return suspended
                        }
                    }
                }
                val ref = owner.target as ObjectHolder
                val scope = owner.keys as TaskScope
                // In this mode keys holds the scope, indices the ScopedFlow and collector the
                // downstream collector.
                val block = ScopedCollectBlock(owner.indices as ScopedFlow, owner.collector as ValueCollector, item, null)
                // The new job is stored in target so that the next value can cancel it.
                ref.value = Launcher.launch(scope, null, StartMode.UNDISPATCHED, block, 1)
                UnitValue.INSTANCE
            }
            1 -> {
                val active = value as Boolean
                val config = indices as SessionConfig
                val session = target as Session
                // The session starts only when the value is true and the session is active; every
                // other case stops it.
                if (active && session.isActive()) {
                    SessionControls.start(keys as SessionHost, session, config.resolveOptions(), collector as SessionListener, config.extras)
                } else {
                    SessionControls.stop(session)
                }
                UnitValue.INSTANCE
            }
            2 -> {
                val interaction = value as UserInteraction
                val focusCount = indices as IntHolder
                val hoverCount = keys as IntHolder
                val pressCount = target as IntHolder
                // Start, enter and gain events increment a counter, and release, cancel, exit and
                // lost events decrement it. Each flag is true while its count is above 0, so two
                // presses and one release leave pressed true.
                if (interaction is PressStarted) {
                    pressCount.value++
                } else if (interaction is PressReleased) {
                    pressCount.value--
                } else if (interaction is PressCancelled) {
                    pressCount.value--
                } else if (interaction is HoverEntered) {
                    hoverCount.value++
                } else if (interaction is HoverExited) {
                    hoverCount.value--
                } else if (interaction is FocusGained) {
                    focusCount.value++
                } else if (interaction is FocusLost) {
                    focusCount.value--
                }

                val pressed = pressCount.value > 0
                val hovered = hoverCount.value > 0
                val focused = focusCount.value > 0
                val node = collector as InteractionNode
                var changed = false
                if (node.pressed != pressed) {
                    node.pressed = pressed
                    changed = true
                }
                if (node.hovered != hovered) {
                    node.hovered = hovered
                    changed = true
                }
                if (node.focused != focused) {
                    node.focused = focused
                    changed = true
                }
                // The node is refreshed only when at least one of the three flags actually
                // flipped.
                if (changed) {
                    ComposeRefresher.refresh(node)
                }
                UnitValue.INSTANCE
            }
            else -> emitChangedKeys(value as IntArray, callback)
        }
    }
}
