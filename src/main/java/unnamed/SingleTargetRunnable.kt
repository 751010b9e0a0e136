/*
 * Bundles many small deferred actions into one Runnable: the integer kind fixed at construction
 * selects a branch in run, and the single target object is cast to whatever type that branch
 * needs. The branches cover several kinds of work. Some flush or drop stored batches and files,
 * and one recreates an activity. One advances spring animations by a frame, and two diff
 * accessibility and content-capture semantics. Another loads emoji fonts. Instances share no
 * state; each branch reads and writes only its own target's fields, so the creator must pair every
 * kind with a target of the matching type.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Choreographer
import androidx.compose.ui.platform.AbstractComposeView
import com.datadog.android.api.InternalLogger
import com.datadog.android.core.internal.persistence.AbstractStorage
import com.datadog.android.core.internal.persistence.ConsentAwareStorage
import com.datadog.android.core.internal.persistence.datastore.DataStoreFileHandler
import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.datadog.android.core.internal.persistence.file.existsSafe
import com.datadog.android.core.internal.persistence.file.listFilesSafe
import com.datadog.android.core.internal.persistence.file.readTextSafe
import com.datadog.android.ndk.internal.DatadogNdkCrashHandler
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.listitem.ListItemLayout
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import java.io.File

/**
 * Kinds 0 to 28 each have their own branch; any other value, negatives included, reaches the last
 * branch and casts target to MaterialButton. Casts happen only inside run, so a mismatched target
 * fails with ClassCastException when the runnable executes, not when it is built.
 */
class SingleTargetRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as AbstractComposeView).b()
            1 -> {
                // Two drops happen on the same storage target, first on the object returned by
                // a(), then on h_2's value.
                val b = target as AbstractStorage
                b.a().dropAll()
                b.h_2.value.dropAll()
            }
            2 -> {
                val activity = target as Activity

                // An activity that is already finishing is left untouched.
                if (!activity.isFinishing) {
                    // The main handler and relaunch method come from RecreateReflection; the
                    // method may be null, which the branches below check.
                    val handler: Handler = RecreateReflection.mainHandler
                    val recreateHandler1 = RecreateReflection.requestRelaunchMethod

                    // Any unavailable or failing reflective path falls back to a plain recreate
                    when {
                        // From API 28 on, the platform recreate is used directly with no
                        // reflection.
                        android.os.Build.VERSION.SDK_INT >= 28 -> {
                            activity.recreate()
                        }

                        (android.os.Build.VERSION.SDK_INT == 26 || android.os.Build.VERSION.SDK_INT == 27) && recreateHandler1 == null -> {
                            activity.recreate()
                        }

                        // Below API 28 the reflective route also needs at least one of the two
                        // performStop lookups to have succeeded.
                        RecreateReflection.performStop3ParamsMethod == null && RecreateReflection.performStop2ParamsMethod == null -> {
                            activity.recreate()
                        }

                        else -> {
                            try {
                                // Token and main thread are read reflectively from the activity; a
                                // failure in either read lands in the outer catch.
                                val token = RecreateReflection.tokenField.get(activity)
                                if (token == null) {
                                    activity.recreate()
                                } else {
                                    val thread = RecreateReflection.mainThreadField.get(activity)
                                    if (thread == null) {
                                        activity.recreate()
                                    } else {
                                        // The lifecycle listener is registered before the relaunch
                                        // begins, and a message pairing it with the token is
                                        // queued on the main handler, so that message runs only
                                        // after this runnable returns.
                                        val listener = RecreateCallbacks(activity)
                                        val application = activity.application
                                        application.registerActivityLifecycleCallbacks(listener)
                                        handler.post(DualTargetRunnable(1, listener, token))
                                        try {
                                            if (android.os.Build.VERSION.SDK_INT == 26 || android.os.Build.VERSION.SDK_INT == 27) {
                                                // The non-null assertion holds because on API 26 and
                                                // 27 a null relaunch method already took the second
                                                // branch; the call passes thread, token and fixed
                                                // default arguments.
                                                recreateHandler1!!.invoke(thread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } catch (throwable: Throwable) {
                                            // The cleanup message for application and listener is
                                            // queued on the failure path too, then the throwable
                                            // is rethrown so the outer catch ends in a plain
                                            // recreate.
                                            handler.post(PairedRunnable(2, application, listener))
                                            throw throwable
                                        }
                                        // On success the same cleanup message is queued after the
                                        // relaunch call.
                                        handler.post(PairedRunnable(2, application, listener))
                                    }
                                }
                            } catch (throwable: Throwable) {
                                activity.recreate()
                            }
                        }
                    }
                }
            }
            3 -> {
                val b = target as ComposeAccessibilityHelper
                // Each trace section closes in finally, so an exception from layout or the
                // semantics check cannot leave a section open.
                Trace.beginSection("measureAndLayout")
                try {
                    b.view.z(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    b.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is reset only after both steps return normally; an exception leaves it
                // set.
                b.checkingForSemanticsChanges = false
            }
            4 -> {
                val b = target as ContentCaptureHelper
                val enabled = b.isEnabled()
                val view = b.view
                // With capture disabled nothing runs at all, and checkingForChanges keeps its
                // value.
                if (enabled) {
                    Trace.beginSection("ContentCapture:changeChecker")
                    try {
                        view.z(true)

                        val previous = b.previousSemanticsIds
                        val ids = previous.elements
                        val metadata = previous.metadata
                        // lastIndex is metadata.size minus 2; with fewer than two metadata words
                        // the walk is skipped entirely.
                        val lastIndex = metadata.size - 2
                        // Walks the hash set's control bytes, visiting every occupied slot
                        if (lastIndex >= 0) {
                            var group = 0
                            while (true) {
                                var slot = metadata[group]
                                // Groups failing this whole-word mask test are passed over without
                                // checking their eight bytes one by one.
                                if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // count is 8 for every group before lastIndex and 7 for the
                                    // last one. With lastIndex 3, group 1 gives (1-3).inv() = 1,
                                    // and ushr 31 gives 0. Group 3 gives 0.inv() = -1, and ushr 31
                                    // gives 1.
                                    val count = 8 - ((group - lastIndex).inv() ushr 31)
                                    for (index in 0 until count) {
                                        // A low byte below 128 marks an occupied slot, whose
                                        // element index is group times 8 plus the byte position.
                                        if ((slot and 0xffL) < 128L) {
                                            val key = ids[(group shl 3) + index]
                                            // An id present in the previous snapshot but missing
                                            // from the current nodes yields a disappear event
                                            // stamped with snapshotTimestamp. A signal is then
                                            // offered to boundsUpdates with trySend, which does
                                            // not suspend.
                                            if (!b.currentSemanticsNodes().containsKey(key)) {
                                                b.pendingEvents.add(
                                                    CaptureEvent(
                                                        key,
                                                        b.snapshotTimestamp,
                                                        CaptureEventType.VIEW_DISAPPEAR,
                                                        null
                                                    )
                                                )
                                                b.boundsUpdates.trySend(UnitSignal.INSTANCE)
                                            }
                                        }
                                        // Shifting right by 8 moves the next slot's control byte
                                        // into the low byte.
                                        slot = slot shr 8
                                    }
                                    // A group scanned with fewer than 8 slots is the final one, so
                                    // the walk ends there.
                                    if (count != 8) {
                                        break
                                    }
                                }
                                if (group == lastIndex) {
                                    break
                                }
                                group++
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents")
                        try {
                            // Disappear and appear events are both produced before updateSnapshot
                            // receives the current nodes.
                            b.sendAppearEvents(view.semanticsOwner.a(), b.previousRoot)
                        } finally {
                            Trace.endSection()
                        }
                        b.updateSnapshot(b.currentSemanticsNodes())
                        b.notifyChanges()
                        b.checkingForChanges = false
                    } finally {
                        Trace.endSection()
                    }
                }
            }
            // A null action mode is simply skipped.
            5 -> (target as ActionModeHolder).actionMode?.finish()
            6 -> {
                // The target only leads to its dispatcher; the handler actually stepped is the
                // dispatcher's handler, cast to the same type.
                val handler = (target as FrameAnimationHandler).dispatcher.handler as FrameAnimationHandler
                val currentTime: Long = SystemClock.uptimeMillis()
                val animations = handler.animations
                val time2: Long = SystemClock.uptimeMillis()
                var j = 0
                // The size is rechecked on every pass; null entries are skipped here and removed
                // later, only when listDirty is set.
                while (j < animations.size) {
                    val animation = animations[j] as SpringMotion?
                    if (animation != null) {
                        val it: Long? = handler.delayedStartTimes[animation] as Long?
                        if (it != null) {
                            // While the delayed start time is at or after now, the animation waits
                            // this frame; once that time has passed, the entry is removed and
                            // stepping proceeds.
                            if (it >= time2) {
                                j++
                                continue
                            } else {
                                handler.delayedStartTimes.remove(animation)
                            }
                        }
                        val lastFrameTime: Long = animation.lastFrameTime
                        // A zero lastFrameTime marks the first frame, which only records the time
                        // and pushes the current value, with no spring step.
                        if (lastFrameTime == 0L) {
                            animation.lastFrameTime = currentTime
                            animation.setPropertyValue(animation.value)
                        } else {
                            animation.lastFrameTime = currentTime
                            val durationScale: Float = SpringMotion.frameHandler().durationScale
                            // Elapsed time is divided by the duration scale, so 16 ms at scale 0.5
                            // becomes 32 ms. A zero scale uses Int.MAX_VALUE, so one step covers
                            // an effectively unbounded time.
                            val deltaTime: Long = if (durationScale == 0.0f) Int.MAX_VALUE.toLong() else ((currentTime - lastFrameTime) / durationScale).toLong()
                            val endRequested: Boolean = animation.endRequested
                            val endPosition: Float = animation.pendingPosition
                            val completed: Boolean
                            // An end request skips integration: any pending final position is
                            // applied, then the value snaps to the final position with zero
                            // velocity and the frame counts as complete.
                            if (endRequested) {
                                // Float.MAX_VALUE is the sentinel for "no pending final position"
                                // and is restored once the pending value is consumed.
                                if (endPosition != Float.MAX_VALUE) {
                                    animation.spring.finalPosition = endPosition.toDouble()
                                    animation.pendingPosition = Float.MAX_VALUE
                                }
                                animation.value = animation.spring.finalPosition.toFloat()
                                animation.velocity = 0.0f
                                animation.endRequested = false
                                completed = true
                            } else {
                                val spring: SpringSpec = animation.spring
                                val value: Float = animation.value
                                val velocity: Float = animation.velocity
                                if (endPosition != Float.MAX_VALUE) {
                                    // With a pending final position the step is split into two
                                    // halves. The first half runs toward the old target, and the
                                    // second toward the new one from the intermediate state.
                                    // Integer halving drops an odd millisecond, so 33 ms runs as
                                    // two 16 ms steps.
                                    val halfDelta: Long = deltaTime / 2
                                    val firstState: MotionState = spring.step(halfDelta, value, velocity)
                                    val nextSpring: SpringSpec = animation.spring
                                    nextSpring.finalPosition = animation.pendingPosition.toDouble()
                                    animation.pendingPosition = Float.MAX_VALUE
                                    val secondState: MotionState = nextSpring.step(halfDelta, firstState.value, firstState.velocity)
                                    animation.value = secondState.value
                                    animation.velocity = secondState.velocity
                                } else {
                                    val state: MotionState = spring.step(deltaTime, value, velocity)
                                    animation.value = state.value
                                    animation.velocity = state.velocity
                                }
                                // The stepped value is clamped into minValue..maxValue before the
                                // completion test.
                                animation.value = Math.min(
                                    Math.max(animation.value, animation.minValue),
                                    animation.maxValue
                                )
                                val clampedValue: Float = animation.value
                                val currentVelocity: Float = animation.velocity
                                val currentSpring: SpringSpec = animation.spring
                                // Completion needs both speed under velocityThreshold and distance
                                // to the final position under valueThreshold; the value then snaps
                                // exactly to the final position.
                                completed =
                                    Math.abs(currentVelocity) < currentSpring.velocityThreshold &&
                                            Math.abs(clampedValue - currentSpring.finalPosition.toFloat()) < currentSpring.valueThreshold
                                if (completed) {
                                    animation.value = animation.spring.finalPosition.toFloat()
                                    animation.velocity = 0.0f
                                }
                            }
                            // This second clamp also covers the end-request and snap paths, which
                            // set the value without passing the clamp above.
                            animation.value = Math.max(
                                Math.min(animation.value, animation.maxValue),
                                animation.minValue
                            )
                            animation.setPropertyValue(animation.value)
                            if (completed) {
                                animation.endAnimation(false)
                            }
                        }
                    }
                    j++
                }
                if (handler.listDirty) {
                    // Compaction runs backward so removeAt never shifts entries not yet visited.
                    var i2 = animations.size - 1
                    while (i2 >= 0) {
                        if (animations[i2] == null) {
                            animations.removeAt(i2)
                        }
                        i2--
                    }
                    // Once the list is empty on API 33 and above, the duration scale listener is
                    // unregistered and the holder's reference cleared.
                    if (animations.size == 0 && android.os.Build.VERSION.SDK_INT >= 33) {
                        val h = handler.durationScaleHolder
                        val animatorDurationScaleProvider = h.listener
                        ValueAnimator.unregisterDurationScaleChangeListener(animatorDurationScaleProvider as ScaleChangeListener)
                        h.listener = null
                    }
                    handler.listDirty = false
                }
                // A new frame callback is posted only while animations remain, so stepping stops
                // by itself when the list empties.
                if (animations.size > 0) {
                    val animationHandler2 = handler.frameScheduler
                    val frameCallback = handler.frameRunnable
                    val choreographer2 = animationHandler2.choreographer
                    (choreographer2 as Choreographer).postFrameCallback(FrameCallbackRunnable(frameCallback, 0))
                }
            }
            7 -> BrightnessSlideBar.g(target as BrightnessSlideBar)
            8 -> (target as CarouselLayoutManager).X0()
            9 -> (target as PendingStateUpdater).update(true)
            10 -> (target as ColorPickerView).apply {
                b(color, true)
                i(c)
            }
            11 -> (target as RunnableSlot).apply {
                // The action is cleared only after run returns normally; if it throws, it stays
                // set.
                val runnable = action
                if (runnable != null) {
                    runnable.run()
                    action = null
                }
            }
            12 -> DeferredTask.runTask(target as DeferredTask)
            13 -> {
                val storage = target as ConsentAwareStorage
                // Tracked batches are deleted with reason Flushed and the collection is emptied
                // while holding its lock, so other holders of that lock never see it half flushed.
                synchronized(storage.l) {
                    for (batch in storage.l) {
                        val reason = com.datadog.android.core.internal.metrics.RemovalReason.Flushed
                        storage.a(batch.file, batch.metadataFile, reason)
                    }
                    storage.l.clear()
                }

                // Afterwards every file from each of the two orchestrators goes through the same
                // deletion call together with its metadata file, outside the lock.
                val orchestrators = arrayOf<FileOrchestrator>(storage.c, storage.b)

                orchestrators.forEach { orchestrator ->
                    orchestrator.getAllFiles().forEach { batchFile ->
                        val reason = com.datadog.android.core.internal.metrics.RemovalReason.Flushed
                        storage.a(batchFile, orchestrator.getMetadataFile(batchFile), reason)
                    }
                }
            }
            14 -> (target as DataStoreFileHandler).d.clearAllData()
            15 -> (target as CoreTask).invoke()
            16 -> (target as DatadogNdkCrashHandler).apply {
                val directory: File = f
                val logger: InternalLogger = c
                // Nothing is read when the directory does not exist.
                if (directory.existsSafe(logger)) {
                    try {
                        g = d.invoke() as NdkCrashContext
                        // Only a child named crash_log is deserialized; null text sets h to null.
                        directory.listFilesSafe(logger)?.forEach { childFile ->
                            if (childFile.name == "crash_log") {
                                val content = childFile.readTextSafe(internalLogger = logger)
                                h = content?.let { b.deserialize(it) }
                            }
                        }
                    } catch (throwable: SecurityException) {
                        // A SecurityException is logged at ERROR for maintainers and telemetry.
                        // Other exceptions propagate, but a() runs after every outcome.
                        c.log(
                            InternalLogger.Level.ERROR,
                            listOf(
                                InternalLogger.Target.MAINTAINER,
                                InternalLogger.Target.TELEMETRY
                            ),
                            NdkLogMessages.securityFailure,
                            throwable
                        )
                    } finally {
                        a()
                    }
                }
            }
            // The callback is invoked only when non-null.
            17 -> ((target as CallbackHolder).callback as NoArgCallback?)?.let { callback ->
                callback.invoke()
            }
            18 -> {
                ListDispatcher.dispatch(4, target as java.util.ArrayList<*>)
            }
            19 -> (target as androidx.fragment.app.g).apply {
                if (androidx.fragment.app.y.K(2)) {
                    val tag = "Transition for all operations has completed"
                    Log.v("FragmentManager", tag)
                }
                val operations = c
                // The size is read once, so entries appended by an onCompleted callback are not
                // visited in this pass.
                val size = operations.size
                var index = 0
                while (index < size) {
                    val entry = operations[index] as OperationEntry
                    index++
                    entry.effect.onCompleted(this@apply)
                }
            }
            20 -> (target as DropdownIconDelegate).apply {
                val isPopupShowing = autoCompleteView.isPopupShowing
                updateEndIcon(isPopupShowing)
                // popupShowing records the same popup state the end icon was just updated with.
                popupShowing = isPopupShowing
            }
            21 -> this@SingleTargetRunnable.loadEmojiFonts()
            22 -> {
                // The listener collection is expected to be empty at this point
                val iterator = (target as androidx.fragment.app.y).n.iterator()
                if (iterator.hasNext()) {
                    throw IteratorFailures.unexpectedElement(iterator)
                }
            }
            23 -> (target as ListItemUpdate).apply {
                // posted is cleared first so this run can schedule another one.
                posted = false
                val list = layout as ListItemLayout
                val listener = list.a
                val active: Boolean? = listener?.isActive()
                // Without an active listener, the pending pair is applied directly, but only when
                // list.k is 2. With an active one, updateRunnable is posted to the layout again.
                if (active == null || !active) {
                    if (list.k == 2) {
                        list.h(pendingFirst, pendingSecond)
                    }
                } else {
                    val current = pendingFirst

                    val current2 = pendingSecond
                    pendingFirst = current
                    pendingSecond = current2
                    if (!posted) {
                        list.post(updateRunnable as Runnable)
                        posted = true
                    }
                }
            }
            // A null target is allowed, and then cancel is not called.
            24 -> (target as CancelableJob?)
                ?.cancel(null)
            25 -> StreamCloser.closeQuietly(target as java.io.InputStream)
            26 -> StreamCloser.closeZipQuietly(target as java.util.zip.ZipInputStream)
            27 -> {
                val b = target as EnvMapSync
                val semaphore = b.semaphore
                val envMapDataStore = b.dataStore
                // Without a data store nothing is persisted and the semaphore is not touched.
                if (envMapDataStore != null) {
                    try {
                        // acquire sits outside the inner try, so an interrupted wait never
                        // releases a permit it did not get; the interrupt flag is then restored
                        // for the caller.
                        semaphore.acquire()
                        try {
                            val cache2 = b.cache
                            val data = cache2.snapshot()
                            envMapDataStore.write(data)
                        } finally {
                            semaphore.release()
                        }
                    } catch(ignoredInterruptedException: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            28 -> (target as PendingRefresh).refresh()
            else -> MaterialButton.a(target as MaterialButton)
        }
    }

    /**
     * Fetches one emoji font, then builds a typeface and metadata repository from it and hands the
     * result to the loader's callback, reporting any failure through onFailed instead. The
     * callback is checked under loader.lock before any work, so a loader without one does nothing.
     * It is read again under the lock when reporting, so a callback cleared in between is skipped.
     * cleanUp runs after either outcome.
     */
    private fun loadEmojiFonts() {
        val loader = target as EmojiFontLoader

        synchronized(loader.lock) {
            if (loader.callback == null) {
                return
            }
        }
        try {
            val font = loader.fetchFont()
            val resultCode = font.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) {}
            }
            // Any non-zero result code becomes an exception caught below, so it reaches the
            // callback through onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val repo = try {
                val context = loader.context
                val fonts = arrayOf(font)
                // The inner trace sections close in their own finally blocks before the outer
                // buildTypeface section closes.
                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                val typeface = try {
                    TypefaceFactory.impl.createFromFontInfo(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = FileMapping.mmap(loader.context, font.uri)
                // Both the mapped font buffer and the typeface are required; either one being null
                // fails the load.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                try {
                    EmojiMetadataRepo(typeface, MetadataListReader.read(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(loader.lock) {
                loader.callback?.onLoaded(repo)
            }
            loader.cleanUp()
        } catch (throwable: Throwable) {
            synchronized(loader.lock) {
                loader.callback?.onFailed(throwable)
            }
            loader.cleanUp()
        }
    }
}
