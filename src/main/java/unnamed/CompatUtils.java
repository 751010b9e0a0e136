/*
 * Static helpers that style text spans, build and combine futures, gate work on the device user
 * being unlocked, read theme attributes into interpolators and springs, write JSON, and parse
 * binary headers and ZIP trailers. The future helpers create a derived future and register it as a
 * listener on the input future, so completion of the input drives the result. isDirectBootUnlocked
 * and fromDirectBootCallable share the cached userManager and the volatile directBootUnlocked
 * flag. resolveMotionEasing relies on isFunctionCall and parseControlPoint. Subclasses supply the
 * four abstract conversion and encoding methods.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.os.LocaleList;
import android.os.UserManager;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LocaleSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

public abstract class CompatUtils {

    /**
     * Cached system service for isDirectBootUnlocked. It is dropped after an unlock is seen or
     * after a NullPointerException, and fetched again on the next check.
     */
    public static UserManager userManager;
    /**
     * Volatile so the lock-free fast path in isDirectBootUnlocked sees a true value written under
     * the lock. Once set, it is never cleared by the code here.
     */
    public static volatile boolean directBootUnlocked;
    public static SharedRef firstRef;
    public static SharedRef secondRef;
    /**
     * Shared zero-length array, so callers need not allocate an empty stack trace each time.
     */
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];
    public static final ConverterPair PAIR_1_18;
    public static final ConverterPair PAIR_2_3;
    public static final ConverterPair PAIR_4_5;
    public static final ConverterPair PAIR_6_7;
    public static final ConverterPair PAIR_8_9;
    public static final ConverterPair PAIR_10_11;
    public static final ConverterPair PAIR_12_13;
    public static final ConverterPair PAIR_14_15;
    public static final ConverterPair PAIR_16_17;
    public static final IntBox DEFAULT_BOX;
    public static final IntLimit DEFAULT_LIMIT;

    static {
        // Each pair holds two TaggedConverter instances built from the two integers in its name,
        // so PAIR_1_18 pairs 1 with 18.
        PAIR_1_18 = new ConverterPair(new TaggedConverter(1), new TaggedConverter(18));
        PAIR_2_3 = new ConverterPair(new TaggedConverter(2), new TaggedConverter(3));
        PAIR_4_5 = new ConverterPair(new TaggedConverter(4), new TaggedConverter(5));
        PAIR_6_7 = new ConverterPair(new TaggedConverter(6), new TaggedConverter(7));
        PAIR_8_9 = new ConverterPair(new TaggedConverter(8), new TaggedConverter(9));
        PAIR_10_11 = new ConverterPair(new TaggedConverter(10), new TaggedConverter(11));
        PAIR_12_13 = new ConverterPair(new TaggedConverter(12), new TaggedConverter(13));
        PAIR_14_15 = new ConverterPair(new TaggedConverter(14), new TaggedConverter(15));
        PAIR_16_17 = new ConverterPair(new TaggedConverter(16), new TaggedConverter(17));
        DEFAULT_BOX = new IntBox(20);
        DEFAULT_LIMIT = new IntLimit(10);
    }

    /**
     * Subclasses read a float from the given object, and assign writes one back to it.
     */
    public abstract float toFloatValue(Object obj);

    public abstract void assign(Object obj, float f);

    /**
     * Subclasses write text into buffer between offset and limit and return an int; decodeBytes
     * turns a byte range back into a String or throws DecodeFailure.
     */
    public abstract int encodeInto(String text, byte[] buffer, int offset, int limit);
    public abstract String decodeBytes(byte[] bytes, int offset, int length) throws DecodeFailure;

    public static final void setColorSpan(Spannable spannable, long color, int start, int end) {
        // A color value of exactly 16 adds no span. Any other value is converted to ARGB and
        // applied with flag 33, the platform's exclusive-exclusive span mode.
        if (color != 16L) {
            spannable.setSpan(new ForegroundColorSpan(ColorConversions.toArgb(color)), start, end, 33);
        }
    }

    /**
     * The unit type of fontSize picks the span: one type becomes an absolute pixel size rounded
     * from density.toPx, the other a relative multiplier. Any other unit adds no span.
     */
    public static final void setFontSizeSpan(Spannable spannable, long fontSize, ScreenDensity density, int start, int end) {
        long type = TextUnits.type(fontSize);
        if (UnitTypes.equal(type, 4294967296L)) {
            spannable.setSpan(new AbsoluteSizeSpan(Rounding.roundToInt(density.toPx(fontSize)), false), start, end, 33);
        } else if (UnitTypes.equal(type, 8589934592L)) {
            spannable.setSpan(new RelativeSizeSpan(TextUnits.value(fontSize)), start, end, 33);
        }
    }

    /**
     * A null group adds nothing. Otherwise each entry's locale is copied in order into a
     * LocaleList, which backs one LocaleSpan over start..end.
     */
    public static final void setLocaleSpan(Spannable spannable, LocaleGroup localeGroup, int start, int end) {
        if (localeGroup != null) {
            ArrayList arrayList = new ArrayList(CollectionSizes.sizeOrDefault(localeGroup, 10));
            for (LocaleEntry entry : (List<LocaleEntry>) localeGroup.locales) {
                arrayList.add(entry.locale);
            }
            Locale[] locales = (Locale[]) arrayList.toArray(new Locale[0]);
            LocaleList localeList = new LocaleList(Arrays.copyOf(locales, locales.length));
            spannable.setSpan(new LocaleSpan(localeList), start, end, 33);
        }
    }

    /**
     * Compares the packed model value against four constants and returns its name, or "Unknown"
     * when none matches.
     */
    public static String colorSpaceName(long model) {
        if (isSameValue(model, 12884901888L)) return "Rgb";
        if (isSameValue(model, 12884901889L)) return "Xyz";
        if (isSameValue(model, 12884901890L)) return "Lab";
        if (isSameValue(model, 17179869187L)) return "Cmyk";
        return "Unknown";
    }

    /**
     * Maps 0..4 onto 1..5, so 2 gives 3. Every other input, including negatives, gives 0.
     */
    public static int remapIndex(int i) {
        if (i == 0) return 1;
        if (i == 1) return 2;
        if (i == 2) return 3;
        if (i == 3) return 4;
        if (i == 4) return 5;
        return 0;
    }

    /**
     * Zero or a negative level is reported through Assert.argumentError, for example with the
     * message "Expected positive parallelism level, but got 0".
     */
    public static final void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            Assert.argumentError(MessageJoiner.withNumber(parallelism, "Expected positive parallelism level, but got "));
        }
    }

    /**
     * The bounds check runs first. For (2, 5, 4), toIndex exceeds size and only the index error is
     * reported, because the method returns before the order check. For (3, 2, 4), the bounds pass
     * and fromIndex > toIndex is reported.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            Logger2.indexError(size, RangeMessages.describe(fromIndex, toIndex, "fromIndex: ", ", toIndex: ", ", size: "));
            return;
        }
        if (fromIndex > toIndex) {
            Assert.invalidArgument(MessageJoiner.withTwoNumbers("fromIndex: ", " > toIndex: ", fromIndex, toIndex));
        }
    }

    /**
     * Wraps the callback in its own element and chains it after the existing modifier.
     * attachListener and attachHandler do the same with a different element class.
     */
    public static final UiModifier attachCallback(UiModifier modifier, Callback1 callback) {
        return modifier.chain(new CallbackModifier(callback));
    }

    public static final UiModifier attachListener(UiModifier modifier, Callback1 callback) {
        return modifier.chain(new ListenerModifier(callback));
    }

    public static final UiModifier attachHandler(UiModifier modifier, Callback1 callback) {
        return modifier.chain(new HandlerModifier(callback));
    }

    public static final boolean isSameValue(long first, long second) {
        return first == second;
    }

    /**
     * Emits a box layout node whose modifier depends on whether this content matches the switch
     * state's target (mode 0), matches the pending transition entry (mode 1), or matches neither
     * (the caller's fallback). It then runs content with that match flag and registers a restart
     * block carrying the same arguments.
     */
    public static final void switchContent(SwitchState state, Object key, UiModifier modifier, ModifierElement fallback, boolean flag, Integer index, ComposableBlock content, ComposeHost host, int changed) {
        ComposeHostImpl composer = (ComposeHostImpl) host;
        composer.beginRestartGroup(148083348);
        Object lastContentKey = null;
        boolean lastContentKeyIsKey;
        // When an index is given, it is compared with the state's current key. Otherwise key is
        // compared with the key derived from the target value, or with null when there is no
        // target.
        if (index != null) {
            lastContentKeyIsKey = index.equals(state.currentKey());
        } else {
            Object target = ((MutableStateHolder) state.targetState).getValue();
            lastContentKeyIsKey = Equality.areEqual(key, target != null ? state.keyOf(target) : null);
        }

        UiModifier it;
        if (lastContentKeyIsKey) {
            it = Modifiers.combine(new BaseElement(), new SwitchElement(0, state, flag));
        } else {
            // Not the target, so the pending transition entry is checked. With no entry, the
            // comparison is made against null.
            StateSource pending = (StateSource) state.transition.stateHolder;
            boolean pendingMatches;
            if (index != null) {
                KeyedEntry entry = (KeyedEntry) ((MutableStateHolder) pending).getValue();
                pendingMatches = index.equals(entry != null ? Integer.valueOf(entry.index) : lastContentKey);
            } else {
                KeyedEntry entry = (KeyedEntry) ((MutableStateHolder) pending).getValue();
                pendingMatches = Equality.areEqual(key, entry != null ? entry.key : lastContentKey);
            }
            it = pendingMatches ? Modifiers.combine(new BaseElement(), new SwitchElement(1, state, flag)) : fallback;
        }

        // The chosen element is appended after the caller's modifier, so caller modifiers apply
        // first.
        UiModifier contentTransform = modifier.chain(it);
        composer.beginReplaceGroup(733328855);
        AlignmentValue alignment = Alignments.DEFAULT;
        MeasurePolicyBase measurePolicyKt = BoxPolicies.DEFAULT_POLICY;
        BoxMeasure contentAlignment;
        if (alignment.equals(alignment)) {
            composer.beginGroup(244332343);
            composer.endGroup(false);
            contentAlignment = BoxPolicies.DEFAULT_MEASURE;
        } else {
            composer.beginGroup(244380021);
            boolean rememberedKt = composer.changed(alignment) | composer.changedFlag(false);
            Object remembered = composer.nextSlot();
            if (rememberedKt || remembered == SlotMarkers.EMPTY) {
                remembered = new BoxMeasure(alignment, false);
                composer.updateSlot(remembered);
            }
            contentAlignment = (BoxMeasure) remembered;
            composer.endGroup(false);
        }

        composer.beginReplaceGroup(-1323940314);
        ScreenDensity density = (ScreenDensity) composer.consume(AmbientKeys.SCREEN_DENSITY);
        Direction layoutDirection = (Direction) composer.consume(AmbientKeys.DIRECTION);
        ViewSettings viewConfiguration = (ViewSettings) composer.consume(AmbientKeys.VIEW_SETTINGS);
        NodeDefaults.INSTANCE.getClass();
        NodeConstructor factory = NodeSetters.CONSTRUCTOR;

        TaggedContent contentLambda = new TaggedContent(1, contentTransform);
        ComposableBody body = new ComposableBody(-2123382363, contentLambda, true);
        // Creates a new node while inserting, and reuses the existing one otherwise.
        composer.beginNode();
        if (composer.inserting) {
            composer.createNode(factory);
        } else {
            composer.reuseNode();
        }
        // reusing is switched off while the four node setters run, then restored from
        // reusingGroup.
        composer.reusing = false;
        NodeUpdater.apply(composer, NodeSetters.SET_MEASURE, contentAlignment);
        NodeUpdater.apply(composer, NodeSetters.SET_DENSITY, density);
        NodeUpdater.apply(composer, NodeSetters.SET_DIRECTION, layoutDirection);
        NodeUpdater.apply(composer, NodeSetters.SET_VIEW_SETTINGS, viewConfiguration);
        composer.reusing = composer.reusingGroup >= 0;

        body.render(new UpdaterScope(composer), composer, 0);
        composer.beginReplaceGroup(2058660585);
        composer.beginReplaceGroup(-2137368960);

        Boolean isKey = lastContentKeyIsKey;
        // Takes bits 12..21 of changed masked to 0x380 and ORs in 6. For example, changed =
        // 0x380000 gives 0x380 | 6 = 0x386.
        Integer flags = changed >> 12 & 0x380 | 6;
        content.invoke(BoxScopeImpl.INSTANCE, isKey, composer, flags);

        // These closes must mirror the begins above in reverse order; a missing or extra close
        // would unbalance the composer's group stack.
        composer.endGroup(false);
        composer.endGroup(false);
        composer.endGroup(true);
        composer.endGroup(false);
        composer.endGroup(false);

        RestartScope scopeUpdateScope = composer.endRestartGroup();
        // endRestartGroup can return null, and then no restart block is registered.
        if (scopeUpdateScope == null) {
            return;
        }

        // On recomposition, the block calls back with the same arguments that were captured here.
        scopeUpdateScope.block = new SwitchContentRestart(state, key, modifier, fallback, flag, index, content, changed);
    }

    /**
     * Writes the value recursively. A null reference and type 64 both give null. Type 32 is an
     * escaped string, and an empty input or an empty escape result gives "". Types 16, 8 and 4 are
     * boolean, long and double. Type 2 is an object and type 1 is an array. Any other type code
     * appends nothing.
     */
    public static void appendJson(StringBuilder sb, GPrimitive gPrimitive) {
        if (gPrimitive == null) {
            sb.append("null");
            return;
        }
        int size = 0;
        switch (gPrimitive.type()) {
            case 64:
                sb.append("null");
                return;
            case 32:
                String string = gPrimitive.getString();
                if (Helpers.isEmpty(string)) {
                    sb.append("\"\"");
                    return;
                }
                String esc = Helpers.jsonEncode(string);
                if (Helpers.isEmpty(esc)) {
                    sb.append("\"\"");
                    return;
                } else {
                    sb.append('\"');
                    sb.append(esc);
                    sb.append('\"');
                    return;
                }
            case 16:
                sb.append(gPrimitive.getBool() ? "true" : "false");
                return;
            case 8:
                sb.append(gPrimitive.getLong());
                return;
            case 4:
                double dd = gPrimitive.getDouble();
                // NaN is written as null because JSON has no NaN literal.
                if (Double.isNaN(dd)) {
                    sb.append("null");
                    return;
                } else {
                    sb.append(dd);
                    return;
                }
            // Commas go only between members, so an object with no keys becomes {}. Each value is
            // written by recursion.
            case 2:
                sb.append('{');
                Enumeration<String> keys = gPrimitive.getKeys();
                if (keys.hasMoreElements()) {
                    while (true) {
                        String key = keys.nextElement();
                        sb.append('\"');
                        sb.append(Helpers.jsonEncode(key));
                        sb.append("\":");
                        appendJson(sb, gPrimitive.get(key));
                        if (keys.hasMoreElements()) {
                            sb.append(',');
                        } else {
                            break;
                        }
                    }
                }
                sb.append('}');
                return;
            // Elements are written by index. For a size of 3, commas follow indices 0 and 1 only.
            case 1:
                sb.append('[');
                int count = gPrimitive.size();
                while (size < count) {
                    appendJson(sb, gPrimitive.get(size));
                    if (size < count - 1) {
                        sb.append(',');
                    }
                    size++;
                }
                sb.append(']');
                return;
        }
    }

    // Seconds counted from 1904-01-01 are shifted to the Unix epoch.
    public static Date toDate(long epochSeconds) {
        // For example, 2082844800 seconds maps to Unix time 0.
        return new Date((epochSeconds + -2082844800L) * 1000L);
    }

    /**
     * A null value always gets the shared NULL_RESULT instance, and any other value gets a new
     * wrapper.
     */
    public static ResolvedValueFuture completedFuture(Object value) {
        if (value == null) {
            return ResolvedValueFuture.NULL_RESULT;
        }
        return new ResolvedValueFuture(value);
    }

    /**
     * Reads a 4-byte header at position and, if it passes every check, a 33-bit value taken from
     * the next six bytes. It returns -9223372036854775807 when fewer than 5 bytes remain or when
     * any check fails.
     */
    public static long findFrameHeader(ParsableBuffer buffer, int position, int packetId) {
        buffer.setPosition(position);
        if (buffer.bytesLeft() < 5) return -9223372036854775807L;
        int header = buffer.readInt();
        // Requires bit 23 clear, bits 8..20 equal to packetId, bit 5 set, the next byte at least
        // 7, and at least 7 bytes still left.
        if ((8388608 & header) != 0 || ((header >> 8) & 8191) != packetId || (header & 32) == 0 || buffer.readUnsignedByte() < 7 || buffer.bytesLeft() < 7) return -9223372036854775807L;
        int flags = buffer.readUnsignedByte();
        if ((flags & 16) != 16) return -9223372036854775807L;
        byte[] bArr = new byte[6];
        buffer.readBytes(bArr, 0, 6);
        // Bytes 0..3 supply the upper 32 bits and the top bit of byte 4 the lowest bit. For
        // example, {0,0,0,1,0x80,…} gives (1<<1)|1 = 3.
        return ((bArr[0] & 0xffL) << 25) | ((bArr[1] & 0xffL) << 17) | ((bArr[2] & 0xffL) << 9) | ((bArr[3] & 0xffL) << 1) | ((bArr[4] & 0xffL) >> 7);
    }

    public static SettableResult wrapFailure(Throwable th) {
        // Fails with a NullPointerException on a null throwable before any result is created.
        th.getClass();
        SettableResult result = new SettableResult();
        result.setFailure(th);
        return result;
    }

    /**
     * The future is both the result and the listener on the input, so the input's completion
     * triggers the catch step on the wrapped executor. The three methods below follow the same
     * pattern.
     */
    public static CatchingTransformFuture catchingAsync(ListenableFuture listenableFuture, Class cls, ValueFunction function, Executor executor) {
        int marker = CatchingFutureBase.MARKER;
        CatchingTransformFuture future = new CatchingTransformFuture(listenableFuture, cls, function);
        listenableFuture.addListener(future, ComposeRefresher.wrapExecutor(executor, future));
        return future;
    }

    public static AsyncCatchingFuture catchingAsyncWith(ListenableFuture listenableFuture, Class cls, AsyncTransform transform, Executor executor) {
        int marker = CatchingFutureBase.MARKER;
        AsyncCatchingFuture future = new AsyncCatchingFuture(listenableFuture, cls, transform);
        listenableFuture.addListener(future, ComposeRefresher.wrapExecutor(executor, future));
        return future;
    }

    /**
     * An input that is already done is returned unchanged, and no timer is scheduled.
     */
    public static ListenableFuture withTimeout(ListenableFuture listenableFuture, long timeout, TimeUnit timeUnit, ScheduledExecutorService scheduledExecutorService) {
        if (listenableFuture.isDone()) return listenableFuture;
        DeadlineFuture deadline = new DeadlineFuture();
        // delegate is set before scheduling, so the task always finds it once it fires.
        deadline.delegate = listenableFuture;
        FireTask fire = new FireTask();
        fire.owner = deadline;
        deadline.timer = scheduledExecutorService.schedule(fire, timeout, timeUnit);
        // The same FireTask is scheduled after the timeout and also runs inline when the input
        // completes, so whichever event comes first reaches it.
        listenableFuture.addListener(fire, SameThreadExecutor.INSTANCE);
        return deadline;
    }
    public static AsyncTransformFuture catchingWith(ListenableFuture listenableFuture, AsyncTransform transform, Executor executor) {
        int marker = TransformFutureBase.MARKER;
        AsyncTransformFuture future = new AsyncTransformFuture(listenableFuture, transform);
        listenableFuture.addListener(future, ComposeRefresher.wrapExecutor(executor, future));
        return future;
    }

    public static FunctionTransformFuture catchingWithFunction(ListenableFuture listenableFuture, ValueFunction function, Executor executor) {
        int marker = TransformFutureBase.MARKER;
        FunctionTransformFuture future = new FunctionTransformFuture(listenableFuture, function);
        listenableFuture.addListener(future, ComposeRefresher.wrapExecutor(executor, future));
        return future;
    }

    /**
     * The callback is wrapped in a runnable that is given the future, and runs on executor after
     * the future completes.
     */
    public static void addTaskListener(ListenableFuture listenableFuture, ResultCallback taskCallback, Executor executor) {
        listenableFuture.addListener(new TaskRunnable(0, listenableFuture, taskCallback), executor);
    }

    /**
     * Waits without interruption only for a finished future. Otherwise Assert.stateError is called
     * with the future in its message, and null follows only if that call returns.
     */
    public static Object getDoneFuture(Future future) throws ExecutionException {
        if (future.isDone()) {
            return SafeDispatchKt.awaitUninterruptibly(future);
        }
        Assert.stateError(MessageFormatter.formatMessage("Future was expected to be done: %s", future));
        return null;
    }

    public static Object getUnchecked(ResultSource futuresInput) {
        try {
            return SafeDispatchKt.awaitUninterruptibly(futuresInput);
        } catch (ExecutionException unwrappedError) {
            if (unwrappedError.getCause() instanceof Error) {
                throw new UncheckedError((Error) unwrappedError.getCause());
            }
            throw new TaggedException(19, unwrappedError.getCause());
        }
    }

    /**
     * If the user is already unlocked, the callable runs at once on executor. Otherwise a receiver
     * for USER_UNLOCKED is registered and the method checks again, so an unlock that happens
     * between the first check and registration is not lost.
     */
    public static BaseFuture fromDirectBootCallable(Context context, Callable callable, Executor executor) {
        TaskFuture easyFuture;
        TaggedCallable wrapped = new TaggedCallable(17, callable);
        if (isDirectBootUnlocked(context)) {
            easyFuture = new TaskFuture();
            easyFuture.job = new CallableTask(easyFuture, wrapped);
            executor.execute(easyFuture);
            return easyFuture;
        }

        PendingFuture future = new PendingFuture();
        final AtomicBoolean completed = new AtomicBoolean();
        UnlockReceiver broadcastReceiver = new UnlockReceiver(completed, context, future, wrapped, executor);
        context.registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.USER_UNLOCKED"));
        // The completed flag lets only one of the receiver and this method start the task. If the
        // user is still locked, or the receiver already won, the pending future gets a listener
        // built with the receiver and the flag, and is returned.
        if (!isDirectBootUnlocked(context) || !completed.compareAndSet(false, true)) {
            future.addListener(new TaggedRunnable(future, completed, context, broadcastReceiver, 9, false), InlineExecutor.INSTANCE);
            return future;
        }

        // This method won the race, so the receiver is no longer needed. A failure to unregister
        // is only logged.
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("DirectBootUtils", "Failed to unregister receiver", e);
        }
        easyFuture = new TaskFuture();
        easyFuture.job = new CallableTask(easyFuture, wrapped);
        executor.execute(easyFuture);
        // The pending future is tied to the task future, so callers see the task's result.
        future.setFuture(easyFuture);
        return future;
    }

    /**
     * The task is itself the runnable and the returned handle, so its result appears once the
     * executor runs it.
     */
    public static PendingResult submitCallable(Executor executor, Callable callable) {
        PendingResult task = new PendingResult(callable);
        executor.execute(task);
        return task;
    }

    public static PendingResult submitDeferred(DeferredSource deferred, Executor executor) {
        PendingResult task = new PendingResult();
        task.work = new DeferredTask(task, deferred);
        executor.execute(task);
        return task;
    }

    /**
     * The raw float bits of value go in the upper 32 bits, with horizontal as bit 0 and reverse as
     * bit 1. For example, 1.0f, true, false gives 0x3F80000000000001.
     */
    public static final long packFlags(float value, boolean horizontal, boolean reverse) {
        long horizontalFlag = horizontal ? 1L : 0L;
        long reverseFlag = reverse ? 2L : 0L;
        long bitmask = 0xFFFFFFFFL;
        return (((reverseFlag | horizontalFlag) & bitmask) | (((long) Float.floatToRawIntBits(value)) << 32));
    }

    /**
     * Uses double-checked locking: the volatile flag is read once without the lock and again
     * inside it, so only one thread queries the UserManager at a time.
     */
    public static boolean isDirectBootUnlocked(Context context) {
        if (directBootUnlocked) return true;
        synchronized (CompatUtils.class) {
            if (directBootUnlocked) return true;
            boolean unlocked = false;
            int attempt = 1;
            // Makes at most two attempts. Only a NullPointerException from the UserManager leads
            // to a second attempt with a freshly fetched service.
            while (attempt <= 2) {
                if (userManager == null) {
                    userManager = (UserManager) context.getSystemService(UserManager.class);
                }
                UserManager manager = CompatUtils.userManager;

                // If the service is unavailable, the user is treated as unlocked.
                if (manager == null) {
                    unlocked = true;
                    break;
                }

                try {
                    // A user that is not running also counts as unlocked. The cached manager is
                    // dropped because it is no longer needed.
                    if (manager.isUserUnlocked() || !manager.isUserRunning(android.os.Process.myUserHandle())) {
                        unlocked = true;
                        CompatUtils.userManager = null;
                    }
                } catch (NullPointerException npe) {
                    Log.w("DirectBootUtils", "Failed to check if user is unlocked.", npe);
                    userManager = null;
                    attempt++;
                    continue;
                }
                break;
            }
            // Only a true result is cached. A false result leaves the flag clear, so the next call
            // checks again.
            if (unlocked) {
                directBootUnlocked = true;
            }
            return unlocked;
        }
    }

    /**
     * Returns the text covered by the selection, from its start to its end.
     */
    public static final AnnotatedText extractText(EditingValue value) {
        AnnotatedText text = value.text;
        long selection = value.selection;
        text.getClass();
        return text.subSequence(RangeOps.start(selection), RangeOps.end(selection));
    }

    public static final AnnotatedText takeForward(EditingValue value, int count) {
        AnnotatedText text = value.text;
        AnnotatedText fullText = value.text;
        long selection = value.selection;
        int end = RangeOps.end(selection);
        int selectionEnd = RangeOps.end(selection);
        // Takes up to count characters after the selection end, clamped to the text length. For
        // example, end 5 and count Integer.MAX_VALUE overflow to a negative limit, and the sign
        // test then picks the length.
        int limit = selectionEnd + count;
        // Saturates to the text length when the addition overflows.
        return text.subSequence(end, Math.min(((count ^ limit) & (selectionEnd ^ limit)) < 0 ? fullText.plain.length() : limit, fullText.plain.length()));
    }

    public static final AnnotatedText takeBackward(EditingValue value, int count) {
        AnnotatedText text = value.text;
        long selection = value.selection;

        int start = RangeOps.start(selection);
        // Takes up to count characters before the selection start. For example, start 3 and count
        // 10 give from = -7, which is clamped to 0, so the result is text[0,3).
        int from = start - count;

        // Saturates to zero when the subtraction overflows.
        return text.subSequence(Math.max(0, ((start ^ from) & (count ^ start)) < 0 ? 0 : from), RangeOps.start(selection));
    }

    /**
     * Picks between the paragraph direction and the bidi direction at offset. Empty text always
     * uses the bidi direction.
     */
    public static final ResolvedDirection resolveCursor(LayoutOutcome measuredText, int offset) {
        LayoutInput textLayout = measuredText.input;
        ParagraphGroup multiParagraph = measuredText.paragraphs;

        if (textLayout.text.plain.length() != 0) {
            // Applies at the start of a line, meaning offset 0 or a character on a different line
            // from the one before it. At the end of the text, the bidi direction is used. If the
            // next character is on the same line, the paragraph direction is used. On a
            // one-character line, the bidi direction is used.
            if (offset == 0 || multiParagraph.lineIndexOf(offset) != multiParagraph.lineIndexOf(offset - 1)) {
                if (offset == textLayout.text.plain.length()) return measuredText.bidiDirection(offset);
                return multiParagraph.lineIndexOf(offset) == multiParagraph.lineIndexOf(offset + 1)
                        ? measuredText.paragraphDirection(offset)
                        : measuredText.bidiDirection(offset);
            }
            return measuredText.paragraphDirection(offset);
        }
        return measuredText.bidiDirection(offset);
    }

    /**
     * Calls every registered handler. A handler that throws does not stop the loop: its throwable
     * goes to the thread's uncaught-exception handler. After the loop, the original exception is
     * always delivered there too, carrying a context diagnostic as suppressed.
     */
    public static final void handleCoroutineException(Callback3 context, Throwable exception) {
        for (CoroutineErrorListener handler : (List<CoroutineErrorListener>) HandlerRegistry.handlers) {
            try {
                handler.handle(context, exception);
            } catch (Throwable criticalException) {
                Throwable reported;
                // If the handler rethrew the original exception, it is reported as is. Otherwise
                // the handler's failure is wrapped, and the original is attached as suppressed.
                if (exception == criticalException) {
                    reported = exception;
                } else {
                    RuntimeException handlerException = new RuntimeException(
                            "Exception while trying to handle coroutine exception", criticalException);
                    ThrowableUtils.addSuppressedSafely(handlerException, exception);
                    reported = handlerException;
                }

                Thread currentThread = Thread.currentThread();
                currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, reported);
            }
        }

        // Any failure while attaching the diagnostic is ignored, so the final report still
        // happens.
        try {
            ThrowableUtils.addSuppressedSafely(exception, new ContextDiagnostic(context));
        } catch (Throwable suppressedException) {}

        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, exception);
    }

    /**
     * Checks only the prefix name( and the final ). For example, "path(M0 0)" matches "path", and
     * "pathx(1)" does not.
     */
    public static boolean isFunctionCall(String expression, String functionName) {
        return expression.startsWith(functionName.concat("(")) && expression.endsWith(")");
    }

    public static void updateInputHints(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        // Returns early without a connection, or when a hint is already set.
        if (inputConnection == null) return;
        if (editorInfo.hintText != null) return;

        ViewParent ancestor = textView.getParent();
        // Walks up the parents until it reaches the first ancestor that is not a View.
        while (ancestor instanceof View) {
            ancestor = ancestor.getParent();
        }
    }

    /**
     * Converts a sized value to pixels relative to baseSize. For the relative unit, the result is
     * value × baseSize, so 1.5 with 16 gives 24. Unit types other than the two handled give NaN.
     */
    public static final float toPixels(long size, float baseSize, ScreenDensity density) {
        long type = TextUnits.type(size);
        if (UnitTypes.equal(type, 4294967296L)) {
            // Above a font scale of 1.05, the value is taken as a ratio of baseSize's sp
            // equivalent and multiplied by baseSize, instead of going through toPx directly.
            if (density.fontScale() > 1.05d) {
                long pixelsPerUnit = density.toSp(baseSize);
                return (TextUnits.value(size) / TextUnits.value(pixelsPerUnit)) * baseSize;
            }
            return density.toPx(size);
        }
        if (UnitTypes.equal(type, 8589934592L)) return TextUnits.value(size) * baseSize;
        return Float.NaN;
    }

    /**
     * Returns the attribute's data only when it resolves to type 16, the platform's
     * decimal-integer type; otherwise it returns ordinal.
     */
    public static int resolveIntAttr(Context context, int attr, int ordinal) {
        TypedValue outValue = ThemeAttrs.resolve(context.getTheme(), attr);
        return (outValue != null && outValue.type == 16) ? outValue.data : ordinal;
    }

    /**
     * An unresolved attribute returns the default, and a value that is not type 3 (string) is an
     * error. A string is handled as cubic-bezier(…) or path(…). Any other string loads the
     * interpolator from the resource id.
     */
    public static TimeInterpolator resolveMotionEasing(Context context, int attr, TimeInterpolator ordinal) {
        TypedValue xmlInterpolator = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, xmlInterpolator, true)) return ordinal;
        if (xmlInterpolator.type != 3) {
            Assert.invalidArgument("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
            return null;
        }

        String easing = String.valueOf(xmlInterpolator.string);
        if (!isFunctionCall(easing, "cubic-bezier") && !isFunctionCall(easing, "path")) {
            return AnimationUtils.loadInterpolator(context, xmlInterpolator.resourceId);
        }

        if (isFunctionCall(easing, "cubic-bezier")) {
            // Skips the 13 characters of "cubic-bezier(" and the closing ")". For example,
            // "cubic-bezier(0.2,0,0,1)" splits into four points. Float.parseFloat trims
            // surrounding whitespace, so "0.2, 0" also parses.
            String[] secondsStr = easing.substring(13, easing.length() - 1).split(",");
            if (secondsStr.length != 4) {
                Checks.countError(secondsStr.length,
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ");
                return null;
            }

            float x1 = parseControlPoint(secondsStr, 0);
            float y1 = parseControlPoint(secondsStr, 1);
            float x2 = parseControlPoint(secondsStr, 2);
            float y2 = parseControlPoint(secondsStr, 3);
            return new PathInterpolator(x1, y1, x2, y2);
        } 
        
        if (isFunctionCall(easing, "path")) {
            // Skips the 5 characters of "path(" and the closing ")". The parsed segments are drawn
            // into a Path, and a parse failure is logged and gives null.
            String fullString = easing.substring(5, easing.length() - 1);
            Path path = new Path();
            PathSegment[] nodes = PathDataParser.parseNodes(fullString);
            try {
                PathSegment.applyTo(nodes, path);
            } catch (RuntimeException e) {
                Logger2.parseError("Error in parsing ".concat(fullString), e);
                return null;
            }
            return new PathInterpolator(path);
        }

        Assert.invalidArgument("Invalid motion easing type: ".concat(easing));
        return null;
    }

    /**
     * Uses the attribute's style resource when it resolves, and falls back to defaultStyle when it
     * does not.
     */
    public static SpringConfig resolveMaterialSpring(Context context, int attr, int defaultStyle) {
        TypedValue attrValue = ThemeAttrs.resolve(context.getTheme(), attr);
        TypedArray obtainStyledAttributes;
        if (attrValue == null) {
            obtainStyledAttributes = context.obtainStyledAttributes(null, MaterialStyleables.MaterialSpring, 0, defaultStyle);
        } else {
            obtainStyledAttributes = context.obtainStyledAttributes(attrValue.resourceId, MaterialStyleables.MaterialSpring);
        }
        try {
            // Float.MIN_VALUE marks a missing entry, so both stiffness and damping must be
            // present.
            float f = obtainStyledAttributes.getFloat(MaterialStyleables.MaterialSpring_stiffness, Float.MIN_VALUE);
            if (f == Float.MIN_VALUE) {
                throw new IllegalArgumentException("A MaterialSpring style must have stiffness value.");
            }
            float f2 = obtainStyledAttributes.getFloat(MaterialStyleables.MaterialSpring_damping, Float.MIN_VALUE);
            if (f2 == Float.MIN_VALUE) {
                throw new IllegalArgumentException("A MaterialSpring style must have a damping value.");
            }
            SpringConfig spring = new SpringConfig();
            spring.setStiffness(f);
            spring.setDamping(f2);
            return spring;
        } finally {
            // Recycled in finally, so the TypedArray is returned even when a missing value throws.
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Accepts only values from 0 to 1 inclusive. Text that is not a number throws
     * NumberFormatException from parseFloat.
     */
    public static float parseControlPoint(String[] secondsStr, int index) {
        float value = Float.parseFloat(secondsStr[index]);
        if (value < 0.0f || value > 1.0f) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + value);
        }
        return value;
    }

    /**
     * Scans backward for the ZIP end-of-central-directory record and returns its central directory
     * size and offset, or throws ZipException.
     */
    public static CentralDirectory findEndOfCentralDirectory(RandomAccessFile randomAccessFile) throws IOException {
        long length = randomAccessFile.length();
        // 22 is the fixed record size without a comment, so a shorter file cannot be a ZIP file.
        long position = length - 22;
        if (position < 0) throw new ZipException("File too short to be a zip file: " + randomAccessFile.length());

        long lowest = 0;
        // 65558 is 22 plus the largest 16-bit comment length, so the scan never goes further back
        // than that, nor below 0.
        long searchStart = length - 65558;
        if (searchStart > 0) lowest = searchStart;

        // The signature is byte-reversed because readInt reads big-endian while the format stores
        // little-endian values.
        int reverseBytes = Integer.reverseBytes(101010256);
        do {
            randomAccessFile.seek(position);
            if (randomAccessFile.readInt() == reverseBytes) {
                // Skips four 2-byte fields to reach the 4-byte size and offset fields.
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);
                randomAccessFile.skipBytes(2);

                CentralDirectory eocd = new CentralDirectory(0);
                // Each field is byte-reversed and masked, so values above 2^31 stay positive.
                eocd.size = ((long) Integer.reverseBytes(randomAccessFile.readInt())) & 4294967295L;
                eocd.offset = ((long) Integer.reverseBytes(randomAccessFile.readInt())) & 4294967295L;
                return eocd;
            }
            position--;
        } while (position >= lowest);

        throw new ZipException("End Of Central Directory signature not found");
    }

    /**
     * Builds the handle and the promise before start runs, so the operation can complete or cancel
     * through them.
     */
    public static HandleFuture execute(AsyncOperation projectService) {
        CompletionHandle context = new CompletionHandle();
        context.cancelSignal = new SettableSignal();

        HandleFuture promise = new HandleFuture(context);
        context.future = promise;
        // The tag defaults to the operation's class and is replaced by a non-null return value
        // from start.
        context.tag = projectService.getClass();

        try {
            Object downloadFuture = projectService.start(context);
            if (downloadFuture != null) {
                context.tag = downloadFuture;
            }
        } catch (Exception e) {
            // An exception from start fails the returned promise instead of propagating to the
            // caller.
            promise.delegate.setError(e);
        }

        return promise;
    }

}
