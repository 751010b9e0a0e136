/*
 * Runs one of many small deferred jobs from a single Runnable class: the integer kind picks a
 * branch in run, and each branch casts the two stored operands to the types it needs. Pairing a
 * kind with the wrong operands therefore fails with ClassCastException only when run executes, not
 * at construction. Two constructors fix the kind, 19 for a view and rectangle and 0 for a chained
 * future and its input, while the third accepts any kind. Branches share no state of their own;
 * several take locks owned by the objects passed in.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import com.datadog.android.api.InternalLogger
import com.datadog.android.api.feature.FeatureSdkCore
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.internal.CoreFeature
import com.datadog.android.core.internal.DatadogCore
import com.datadog.android.core.internal.persistence.AsyncEventWriteScope
import com.datadog.android.core.internal.persistence.file.advanced.ScheduledWriter
import com.datadog.android.core.internal.time.DatadogNtpEndpoint
import com.datadog.android.core.internal.time.KronosTimeProvider
import com.datadog.android.core.internal.time.LoggingSyncListener
import com.datadog.android.internal.telemetry.InternalTelemetryEvent
import com.datadog.android.ndk.internal.DatadogNdkCrashHandler
import com.datadog.android.privacy.TrackingConsent
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.button.MaterialButton
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicMarkableReference

/**
 * Runnable that performs one of several small deferred tasks, chosen by [kind],
 * on the two operands [target] and [argument].
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run: 0 through 28 each have a case, and any other value treats target
     * as a ScheduledWriter and writes argument through its a field.
     */
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    @JvmField
    val argument: Any?

    constructor(helper: ViewRectHelper, view: View, rect: Rect) {
        this.kind = 19
        this.target = view
        this.argument = rect
    }

    /**
     * Binds branch 0 with the chained future as target and the input future as argument.
     */
    constructor(future: ChainedFuture, input: ListenableFuture<*>, i: Int) {
        this.kind = 0
        this.target = future
        this.argument = input
    }

    /**
     * General form; callers must pass operands whose types match what branch i casts them to.
     */
    constructor(i: Int, obj: Any?, obj2: Any?) {
        this.kind = i
        this.target = obj
        this.argument = obj2
    }

    /**
     * Used by branch 26: holds processor.lock while walking the listener list, so code locking the
     * same object cannot change the list mid-iteration, and reports the work id with false to each
     * listener.
     */
    private fun notifyCompleted() {
        val processor = target as WorkProcessor
        val workId = argument as WorkId
        synchronized(processor.lock) {
            val listeners = processor.listeners
            for (listener in listeners) {
                (listener as CompletionListener).onCompleted(workId, false)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.kind) {
            // Copies the input future's outcome onto the chained future: cancellation clears
            // inputFuture and cancels without interrupting, a normal value becomes the result, an
            // ExecutionException is unwrapped so its cause is stored as the failure, and any other
            // Throwable is stored as is.
            0 -> {
                val future = target as ChainedFuture
                val input = argument as ListenableFuture<*>
                try {
                    if (input.isCancelled) {
                        future.inputFuture = null
                        future.cancel(false)
                    } else {
                        try {
                            future.setResult(FutureUtils.getUninterruptibly(input))
                        } catch (e2: ExecutionException) {
                            future.setFailure(e2.cause)
                        } catch (th: Throwable) {
                            future.setFailure(th)
                        }
                    }
                } finally {
                    future.setResult(null)
                }
            }
            1 -> (target as ChainedFuture).setResult(argument as FutureResult)
            2 -> TranslationHelper.applyResponses(target as TranslationTarget, argument as LongSparseArray<*>)
            // The finally asks the serial executor for its next task even if this one throws, so
            // one failing task does not stall the queue.
            3 -> {
                val serialExecutor = target as SerialExecutor
                val runnable = argument as Runnable
                try {
                    runnable.run()
                } finally {
                    serialExecutor.scheduleNext()
                }
            }
            4 -> {
                val writeScope = target as AsyncEventWriteScope
                val callback = argument as WriteCallback
                // Runs the write callback on writeScope.b while holding writeScope.c, so callbacks
                // guarded by the same lock run one at a time.
                synchronized(writeScope.c) {
                    callback.invoke(writeScope.b)
                }
            }
            5 -> CallbackHelper.cancelById(target as WorkRuntime, (argument as UUID).toString())
            6 -> {
                val activity = target as LifecycleActivity
                val lifecycleTarget = argument as LifecycleTarget
                activity.lifecycle.addObserver(LifecycleCallback(0, lifecycleTarget, activity))
            }
            // Allowed once: only while delegate still equals the EMPTY marker. Under the
            // provider's lock the pending handler is taken and cleared and the delegate set; the
            // handler then runs outside the lock. A second call reaches the illegal-state error.
            7 -> {
                val provider = target as DeferredProvider
                val delegate = argument as ComponentProvider
                if (provider.delegate === DeferredProvider.EMPTY) {
                    val handler: DeferredHandler?
                    synchronized(provider) {
                        handler = provider.handler
                        provider.handler = null
                        provider.delegate = delegate
                    }
                    handler!!.handle(delegate)
                } else {
                    Errors.illegalState("provide() can be called only once.")
                }
            }
            8 -> {
                val providerSet = target as LazyProviderSet
                val provider = argument as ComponentProvider
                // Before values exists, providers are queued in pendingProviders; afterwards each
                // provider is resolved with get() and its value added directly. The lock keeps the
                // two paths from interleaving with other code locked on the same set.
                synchronized(providerSet) {
                    if (providerSet.values == null) {
                        providerSet.pendingProviders.add(provider)
                    } else {
                        providerSet.values!!.add(provider.get())
                    }
                }
            }
            // For every tracked constraint, reads the tracker's current state afresh and sends
            // ConstraintsNotMet with the controller's reason when constrained, or the shared
            // ConstraintsMet instance otherwise, on that constraint's own channel.
            9 -> {
                val tracker = argument as ConstraintTracker
                for (item in target as List<*>) {
                    val constraint = item as TrackedConstraint
                    val state = tracker.currentState
                    val controller = constraint.controller
                    val result: ConstraintState = if (controller.isConstrained(state)) {
                        ConstraintsNotMet(controller.reason())
                    } else {
                        ConstraintsMet.INSTANCE
                    }
                    constraint.channel.send(result)
                }
            }
            10 -> {
                val coreFeature = target as CoreFeature
                var applicationContext = argument as Context
                val logger = coreFeature.a
                // When isAtLeastN holds, switches to device-protected storage, which Android makes
                // readable before first unlock; a null result keeps the original context.
                if (coreFeature.e.isAtLeastN()) {
                    val createDeviceProtectedStorageContext = applicationContext.createDeviceProtectedStorageContext()
                    if (createDeviceProtectedStorageContext != null) {
                        applicationContext = createDeviceProtectedStorageContext
                    }
                }
                // The host names of the four NTP endpoints, in declared order, become the server
                // list for the sync service.
                val list = ArrayUtils.listOf(DatadogNtpEndpoint.NTP_0, DatadogNtpEndpoint.NTP_1, DatadogNtpEndpoint.NTP_2, DatadogNtpEndpoint.NTP_3)
                val arrayList = ArrayList<String>(IterableUtils.sizeOrDefault(list, 10))
                for (endpoint in list) {
                    arrayList.add(endpoint.host)
                }
                val loggingSyncListener = LoggingSyncListener(logger)
                val requestTimeoutMs = NtpDefaults.REQUEST_TIMEOUT_MS
                val maxResponseTimeMs = NtpDefaults.MAX_RESPONSE_TIME_MS
                val deviceClock = DeviceClock(17)
                val preferenceStore = PreferenceStore(
                    14,
                    Objects.requireNonNull(applicationContext.getSharedPreferences("com.lyft.kronos.shared_preferences", 0))
                )
                // Only a device clock that is not an NtpClock is accepted; otherwise the branch
                // ends in the illegal-argument error and neither l nor s is set.
                if (deviceClock !is NtpClock) {
                    val sntpClient = SntpClient(deviceClock, DnsResolver(1), DatagramFactory())
                    val responseCache = ResponseCache(8, preferenceStore, deviceClock)
                    val sntpService = SntpService(
                        sntpClient, deviceClock, responseCache, loggingSyncListener, arrayList,
                        requestTimeoutMs, 300000L, 1800000L, maxResponseTimeMs
                    )
                    val ntpClock = NtpClockImpl(sntpService, deviceClock)
                    // Sync runs at once unless CoreFeature.R is set; an IllegalStateException from
                    // sync is logged as a maintainer error, and the provider and clock are still
                    // installed afterwards.
                    if (!CoreFeature.R) {
                        try {
                            sntpService.sync()
                        } catch (e3: IllegalStateException) {
                            coreFeature.a.log(
                                InternalLogger.Level.ERROR,
                                InternalLogger.Target.MAINTAINER,
                                TimeSyncMessages.syncFailure,
                                e3
                            )
                        }
                    }
                    coreFeature.l = KronosTimeProvider(ntpClock, logger)
                    coreFeature.s = ntpClock
                } else {
                    Errors.illegalArgument("Local clock should implement Clock instead of KronosClock")
                }
            }
            11 -> (target as FlagStore).setFlag(argument as String, java.lang.Boolean.FALSE)
            12 -> {
                val crashReporter = target as CrashReporter
                val userId = argument as String
                val userMetadata = crashReporter.controller.userMetadata
                // The id passes through StringSanitizer.truncate with limit 1024. Under the
                // reference's lock an unchanged value returns from run early so nothing is
                // persisted. A new value is stored with mark true, and a PersistTask of type 9 is
                // queued on the disk writer after the lock is released.
                val sanitized = StringSanitizer.truncate(1024, userId)
                val reference = userMetadata.userId as AtomicMarkableReference<String?>
                synchronized(reference) {
                    val current = reference.reference
                    if (sanitized == current) {
                        return
                    }
                    reference.set(sanitized, true)
                }
                ((userMetadata.workers as WorkerGroup).diskWriter as BackgroundWorker).submit(PersistTask(9, userMetadata))
            }
            13 -> {
                val threadFactory = target as PriorityThreadFactory
                val runnable2 = argument as Runnable
                // Priority and, when present, the StrictMode policy are applied to the current
                // thread before the task runs, so the task runs under both.
                Process.setThreadPriority(threadFactory.priority)
                val threadPolicy = threadFactory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                runnable2.run()
            }
            14 -> {
                val datadogCore = target as DatadogCore
                val trackingConsent = argument as TrackingConsent
                datadogCore.coreFeature.trackingConsentProvider.setConsent(trackingConsent)
            }
            15 -> {
                val datadogCore2 = target as DatadogCore
                val configuration = argument as Configuration
                // Without a registered rum feature no telemetry is sent; proxy and encryption are
                // reduced to whether each is set.
                val feature = datadogCore2.getFeature("rum")
                if (feature != null) {
                    feature.sendEvent(
                        InternalTelemetryEvent.Configuration(
                            configuration.crashReportsEnabled,
                            configuration.coreConfig.batchSize.windowDurationMs,
                            configuration.coreConfig.uploadFrequency.baseStepMs,
                            configuration.coreConfig.proxy != null,
                            configuration.coreConfig.encryption != null,
                            configuration.coreConfig.batchProcessingLevel.maxBatchesPerUploadJob
                        )
                    )
                }
            }
            16 -> {
                val datadogCore3 = target as DatadogCore
                val anonymousId = argument as UUID?
                datadogCore3.coreFeature.userInfoProvider.setAnonymousId(anonymousId?.toString())
            }
            17 -> {
                val datadogNdkCrashHandler = target as DatadogNdkCrashHandler
                val featureSdkCore = argument as FeatureSdkCore
                val ndkCrashLog = datadogNdkCrashHandler.h
                // A stored crash log in h is handled once: a crash event map goes to the rum
                // feature only when a last view event g exists, with an info log if rum is
                // missing. Then g and h are cleared in every case, so a later run finds nothing to
                // send.
                if (ndkCrashLog != null) {
                    val ndkLastViewEvent = datadogNdkCrashHandler.g
                    // Locale.US keeps the message text the same whatever the device locale is.
                    val message = String.format(Locale.US, "NDK crash detected with signal: %s", ndkCrashLog.signalName)
                    if (ndkLastViewEvent != null) {
                        val feature = featureSdkCore.getFeature("rum")
                        if (feature != null) {
                            val entries = arrayOf(
                                NamedValue("type", "ndk_crash"),
                                NamedValue("sourceType", datadogNdkCrashHandler.e),
                                NamedValue("timestamp", ndkCrashLog.timestamp),
                                NamedValue("timeSinceAppStartMs", ndkCrashLog.timeSinceAppStartMs),
                                NamedValue("signalName", ndkCrashLog.signalName),
                                NamedValue("stacktrace", ndkCrashLog.stacktrace),
                                NamedValue("message", message),
                                NamedValue("lastViewEvent", ndkLastViewEvent)
                            )
                            feature.sendEvent(MapUtils.mapOf(*entries))
                        } else {
                            datadogNdkCrashHandler.c.log(
                                InternalLogger.Level.INFO,
                                InternalLogger.Target.USER,
                                NdkLogMessages.noRumFeature
                            )
                        }
                    }
                    datadogNdkCrashHandler.g = null
                    datadogNdkCrashHandler.h = null
                }
            }
            18 -> {
                val gVar = target as com.google.android.material.datepicker.g
                val str = argument as String
                val textInputLayout = gVar.a
                val dateFormat = gVar.c
                val context2 = textInputLayout.context
                val string = context2.getString(MaterialStrings.mtrl_picker_invalid_format)
                val string2 = context2.getString(MaterialStrings.mtrl_picker_invalid_format_use)
                // Spaces become non-breaking spaces, which keeps the pattern and the example from
                // wrapping mid-text in the three-line error set below.
                val format = String.format(string2, str.replace(' ', '\u00a0'))
                val string3 = context2.getString(MaterialStrings.mtrl_picker_invalid_format_example)
                // The example is today's date in the same dateFormat, so the user sees a valid
                // input for the expected pattern.
                val example = dateFormat.format(Date(CalendarUtils.todayCalendar().timeInMillis)).replace(' ', '\u00a0')
                textInputLayout.error = string + "\n" + format + "\n" + String.format(string3, example)
                gVar.a()
            }
            19 -> {
                val view = target as View
                ViewRectHelper.requestRectangle(argument as Rect, view)
            }
            20 -> {
                val gVar2 = target as androidx.fragment.app.g
                val container = argument as ViewGroup
                // Each effect info's operation applies its a field to the fragment's view within
                // the container; operations whose fragment has no view are skipped.
                for (info in gVar2.c) {
                    val operation: androidx.fragment.app.f0 = (info as EffectInfo).operation
                    val view = operation.c.view
                    if (view != null) {
                        FragmentViewStates.apply(operation.a, view, container)
                    }
                }
            }
            21 -> {
                val callable = target as Callable<*>
                val future: SettableFutureBase = (argument as FutureHolder).future as CallableFuture
                try {
                    // Completes the future with the callable's value or with any Exception it
                    // throws; an Error is not caught and leaves the future unset.
                    future.set(callable.call())
                } catch (e4: Exception) {
                    future.setException(e4)
                }
            }
            22 -> {
                val firebaseMessaging = target as FirebaseMessaging
                val taskCompletionSource = argument as TaskCompletionSource<Any?>
                try {
                    // The task completes with null only after a(true) returns; an IOException
                    // becomes its failure, while other exceptions leave it incomplete and
                    // propagate out of run.
                    firebaseMessaging.a(true)
                    taskCompletionSource.setResult(null)
                } catch (e5: IOException) {
                    taskCompletionSource.setException(e5)
                }
            }
            23 -> {
                val supplier = target as ResultSupplier
                val taskCompletionSource2 = argument as TaskCompletionSource<Any?>
                try {
                    // Any Exception from the supplier becomes the task's failure instead of
                    // escaping run.
                    taskCompletionSource2.setResult(supplier.supply())
                } catch (e6: Exception) {
                    taskCompletionSource2.setException(e6)
                }
            }
            24 -> {
                val jobService: JobService = target as JobInfoSchedulerService
                // Passing false reports the job finished without asking the scheduler to
                // reschedule it.
                jobService.jobFinished(argument as JobParameters, false)
            }
            25 -> {
                val materialButton = target as MaterialButton
                val runnable3 = argument as Runnable
                runnable3.run()
                val layoutParams = materialButton.C
                // After the task runs, a non-null C is applied as the button's layout params and
                // then cleared, and z is reset; layout is requested either way.
                if (layoutParams != null) {
                    materialButton.layoutParams = layoutParams
                    materialButton.C = null
                    materialButton.z = Int.MIN_VALUE.toFloat()
                }
                materialButton.requestLayout()
            }
            26 -> notifyCompleted()
            27 -> {
                val uploadTask = target as UploadTask
                val countDownLatch = argument as CountDownLatch
                try {
                    val transport = uploadTask.transport
                    val priority = UploadPriority.HIGHEST
                    // The transport's context is copied with HIGHEST priority and handed to the
                    // uploader with 1; the latch below is counted down afterwards so a thread
                    // waiting on it is released.
                    val context = (transport.transportContext as TransportContextData).withPriority(priority)
                    TransportRuntimeHolder.getInstance().uploader.upload(context, 1)
                } catch (unused: Exception) {
                    // Failures are ignored; the latch is released either way.
                }
                countDownLatch.countDown()
            }
            28 -> (target as CallbackHelper).onTypefaceLoaded(argument as Typeface)
            else -> (target as ScheduledWriter).a.write(argument)
        }
    }
}
