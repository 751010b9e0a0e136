/*
 * One Runnable that carries many small tasks: kind picks the branch in run(), and payload and
 * target are cast to whatever that branch needs. The constructors only fill the three fields. Kind
 * 8 is a serial-executor worker whose drainQueue runs the tasks queued on an h64 under that
 * queue's lock, and toString reports that worker's state. Kinds 6 and 8 reuse payload to hold the
 * task now running, so it is the one mutable field.
 */
package unnamed;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.client.zzr;
import com.google.android.gms.ads.internal.util.client.zzs;
import com.google.android.gms.ads.internal.util.client.zzu;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzchj;
import com.google.android.gms.internal.ads.zzcht;
import com.google.android.gms.internal.ads.zzcix;
import com.google.android.gms.wearable.internal.zzia;
import com.google.android.gms.wearable.internal.zzj;
import com.google.common.util.concurrent.ListenableFuture;
import com.pusher.client.AuthorizationFailureException;
import com.pusher.client.channel.ChannelState;
import com.pusher.client.channel.impl.ChannelManager;
import com.pusher.client.channel.impl.InternalChannel;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.websocket.WebSocketConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run(); kinds other than 0 through 28 fall to the default branch, and
     * toString treats only kinds 0 and 8 specially.
     */
    public final int kind;
    /**
     * Not final: kinds 6 and 8 overwrite it with the task in progress, and toString for kind 8
     * reads it to tell a running worker from an idle one.
     */
    public Object payload;
    public final Object target;

    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    // Overload taking the target before the payload.
    public TaskRunnable(int kind, Object target, Object payload, boolean targetFirst) {
        // Stores the same three fields as the other constructor; the boolean only selects this
        // overload and is not kept.
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs the h64's queued tasks one at a time until queue b is empty. The lock on b is held only
     * to check and change state and to poll, never while a task runs.
     */
    public void drainQueue() {
        boolean interruptIgnored = false;
        boolean draining = false;
        try {
            while (true) {
                synchronized (((h64) this.target).b) {
                    // Done only on the first pass: if c is already 4 another drain is active, so
                    // this one returns; else counter d goes up and c becomes 4, which toString
                    // shows as RUNNING.
                    if (!draining) {
                        if (((h64) this.target).c == 4) {
                            return;
                        }
                        h64 executor = (h64) this.target;
                        executor.d++;
                        executor.c = 4;
                        draining = true;
                    }
                    // The polled task goes into payload so toString can show it; an empty queue
                    // sets c back to 1 (IDLE) and ends the drain while the lock is still held.
                    Runnable nextTask = (Runnable) ((h64) this.target).b.poll();
                    this.payload = nextTask;
                    if (nextTask == null) {
                        ((h64) this.target).c = 1;
                        return;
                    }
                }
                // Clears the interrupt flag before each task so one task's interrupt does not
                // reach the next; the outer finally sets the flag again if any was seen.
                interruptIgnored |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException from one task is logged as SEVERE and the loop moves on;
                    // an Error leaves the method and is handled in run().
                    Logger logger = h64.f;
                    Level level = Level.SEVERE;
                    String valueOf = String.valueOf((Runnable) this.payload);
                    logger.log(level, "Exception while executing runnable " + valueOf, (Throwable) e);
                } finally {
                    // Cleared after every task, even a failed one, so toString stops reporting it
                    // as running.
                    this.payload = null;
                }
            }
        } finally {
            // Restore the interrupt flag cleared while running tasks
            if (interruptIgnored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each branch casts target and payload to its own types, so a task built with the wrong pair
     * fails with ClassCastException when it runs.
     */
    @Override
    public final void run() {
        Object result;
        switch (this.kind) {
            case 0:
                ee8 callback = (ee8) this.target;
                ListenableFuture listenableFuture = (ListenableFuture) this.payload;
                // An id8 future that already holds a failure reports it straight to zza without
                // reading the future.
                if (listenableFuture instanceof id8) {
                    Throwable failure = ((id8) listenableFuture).c();
                    if (failure != null) {
                        callback.zza(failure);
                        return;
                    }
                }
                // ExecutionException is unwrapped so the callback gets the real cause; any other
                // throwable goes to zza as is, and only a result read without error reaches zzb.
                try {
                    result = CompatUtils.getDoneFuture(listenableFuture);
                } catch (ExecutionException e) {
                    callback.zza(e.getCause());
                    return;
                } catch (Throwable th) {
                    callback.zza(th);
                    return;
                }
                callback.zzb(result);
                return;
            case 1:
                ((u4) this.payload).a = this.target;
                return;
            case 2:
                // Passes each c42 to owner.m in list order, then empties the batch and removes
                // that list from the owner's list c.
                lu owner = (lu) this.target;
                ArrayList batch = (ArrayList) this.payload;
                int length = batch.size();
                for (int i = 0; i < length; i++) {
                    owner.m((c42) batch.get(i));
                }
                batch.clear();
                ((ArrayList) owner.c).remove(batch);
                return;
            case 3:
                InternalChannel channel = (InternalChannel) this.payload;
                ChannelManager channelManager = (ChannelManager) this.target;
                // Subscribes only while the connection is CONNECTED; in any other state the branch
                // does nothing.
                if (channelManager.c.getState() == ConnectionState.CONNECTED) {
                    try {
                        channelManager.c.sendMessage(channel.toSubscribeMessage());
                        channel.updateState(ChannelState.SUBSCRIBE_SENT);
                        return;
                    } catch (AuthorizationFailureException e) {
                        channelManager.a.remove(channel.getName());
                        channel.updateState(ChannelState.FAILED);
                        if (channel.getEventListener() != null) {
                            channelManager.b.queueOnEventThread(new t47(4, channel, e));
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                ((wp0) this.target).b.d((Bundle) this.payload);
                return;
            case 5:
                pu0 itemAnimator = (pu0) this.target;
                ArrayList viewHolders = (ArrayList) this.payload;
                int count = viewHolders.size();
                for (int i = 0; i < count; i++) {
                    // Each holder is added to h before its animation starts; the animation fades
                    // alpha to 1 over getAddDuration(), and ku0 gets the holder, view and
                    // animation for when it ends.
                    androidx.recyclerview.widget.r viewHolder = (androidx.recyclerview.widget.r) viewHolders.get(i);
                    View view = viewHolder.itemView;
                    ViewPropertyAnimator animation = view.animate();
                    itemAnimator.h.add(viewHolder);
                    animation.alpha(1.0f).setDuration(itemAnimator.getAddDuration()).setListener(new ku0(itemAnimator, viewHolder, view, animation)).start();
                }
                // The batch list is emptied and removed from e only after all its animations have
                // started.
                viewHolders.clear();
                itemAnimator.e.remove(viewHolders);
                return;
            case 6:
                ag2 limited = (ag2) this.target;
                vl0 dispatcher = limited.d;
                // Runs the task in payload, then keeps taking tasks from limited.Q() on this same
                // thread until Q returns null.
                int runs = 0;
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable e) {
                        // A throwable from one task is passed to ComposeRefresher.r and the loop
                        // goes on.
                        ComposeRefresher.r(a71.a, e);
                    }
                    Runnable next = limited.Q();
                    Runnable runnable = next;
                    if (next == null) {
                        return;
                    }
                    runs++;
                    this.payload = runnable;
                } while (runs < 16 || !dispatcher.O(limited));
                dispatcher.M(limited, (Runnable) this);
                return;
            case 7:
                ((t30) this.target).F((fa1) this.payload);
                return;
            case 8:
                // An Error from the drain sets the state back to 1 under the queue lock before it
                // is rethrown; a state left at 4 would make every later drainQueue return at once.
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((h64) this.target).b) {
                        ((h64) this.target).c = 1;
                    }
                    throw e;
                }
            case 9:
                Future source = (ListenableFuture) this.payload;
                t30 continuation = (t30) this.target;
                // A cancelled future resumes the continuation through c(null) and is not read.
                if (source.isCancelled()) {
                    continuation.c(null);
                    return;
                }
                boolean interruptIgnored = false;
                // get() is retried after an interrupt so the result is not lost, and the interrupt
                // is set again on each way out. A failed future resumes with an nv3 wrapping the
                // cause; any other throwable is rethrown.
                while (true) {
                    try {
                        result = source.get();
                        if (interruptIgnored) {
                            Thread.currentThread().interrupt();
                        }
                        continuation.resumeWith(result);
                        return;
                    } catch (InterruptedException e) {
                        interruptIgnored = true;
                    } catch (ExecutionException e) {
                        if (interruptIgnored) {
                            Thread.currentThread().interrupt();
                        }
                        continuation.resumeWith(new nv3(e.getCause()));
                        return;
                    } catch (Throwable th) {
                        if (interruptIgnored) {
                            Thread.currentThread().interrupt();
                        }
                        throw th;
                    }
                }
            case 10:
                try {
                    // Sends only in CONNECTED state; another state, or an exception from send, is
                    // reported through c with a message naming the state or the payload text.
                    if (((WebSocketConnection) this.target).h == ConnectionState.CONNECTED) {
                        ((WebSocketConnection) this.target).i.send((String) this.payload);
                        return;
                    }
                    WebSocketConnection webSocketConnection = (WebSocketConnection) this.target;
                    webSocketConnection.c("Cannot send a message while in " + ((WebSocketConnection) this.target).h + " state", null, null);
                    return;
                } catch (Exception exc) {
                    ((WebSocketConnection) this.target).c("An exception occurred while sending message [" + ((String) this.payload) + "]", null, exc);
                    return;
                }
            // Reports the exception in payload through the same c method used for send failures.
            case 11:
                ((WebSocketConnection) this.target).c("An exception was thrown by the websocket", null, (Exception) this.payload);
                return;
            case 12:
                ((bq5) ((dg5) this.payload).d).c.remove((String) this.target);
                return;
            case 13:
                // If s0 returns no listener for "onEntityUpdate", the update is dropped.
                w85 listener = ((aq5) this.target).s0("onEntityUpdate");
                if (listener != null) {
                    listener.onEntityUpdate((zzj) this.payload);
                    return;
                }
                return;
            case 14:
                fe3 holder = (fe3) this.payload;
                lk6 item = (lk6) this.target;
                // Queues message 25, carrying a k56 that wraps the item, on engine.a.n and then
                // calls its d().
                String tag = gs7.a;
                r39 engine = (r39) holder.c;
                engine.getClass();
                mg7 messages = engine.a.n;
                messages.c(25, new k56(21, item));
                messages.d();
                return;
            case 15:
                aq5 service = (aq5) this.payload;
                zzia migration = (zzia) this.target;
                service.getClass();
                // The fr0 made from migration.b is closed by try-with-resources, both after the
                // callback and when no listener is found.
                try (fr0 items = new fr0(migration.b)) {
                    w85 listener2 = service.s0("onNodeMigrated");
                    if (listener2 != null) {
                        listener2.onNodeMigrated(migration.a, items);
                    }
                }
                return;
            case 16:
                // If the put into queue b is interrupted, the item is not added and the thread's
                // interrupt flag is set again.
                try {
                    ((rz5) this.target).b.put((b06) this.payload);
                    return;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            case 17:
                Future task = (Future) this.payload;
                // Acts only on a future still pending: it is cancelled with interruption, a line
                // is logged, and the target runnable runs if there is one. A future already done
                // or cancelled is left alone.
                if (!task.isDone() && !task.isCancelled()) {
                    Runnable onTimeout = (Runnable) this.target;
                    task.cancel(true);
                    co6.h("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                        return;
                    }
                    return;
                }
                return;
            case 18:
                d96 fetchTask = (d96) this.target;
                View root = (View) this.payload;
                Context context = null;
                try {
                    // The w86 takes eight fields of the fetch task before the view tree is read.
                    w86 content = new w86(fetchTask.f, fetchTask.g, fetchTask.h, fetchTask.i, fetchTask.j, fetchTask.k, fetchTask.l, fetchTask.o);
                    b96 adsState = zzt.zzg();
                    synchronized (adsState.a) {
                        x86 settings = adsState.b;
                        if (settings != null) {
                            context = settings.b;
                        }
                    }
                    // If the root already has a tag equal to fetchTask.m, under the id named by
                    // setting O0 in the app's package, the fetch stops here.
                    if (context != null && !TextUtils.isEmpty(fetchTask.m)) {
                        String currentTag = (String) root.getTag(context.getResources().getIdentifier((String) zzba.zzc().a(wc6.O0), "id", context.getPackageName()));
                        if (currentTag != null && currentTag.equals(fetchTask.m)) {
                            return;
                        }
                    }
                    ck3 fetchResult = fetchTask.a(root, content);
                    content.b();
                    // The content goes to queue d only when result b or c is nonzero and also c or
                    // content.k is nonzero; when c is zero, content already in the queue's list is
                    // skipped. Example: b=3, c=0, k=2 adds it unless it is already queued.
                    if (fetchResult.b != 0 || fetchResult.c != 0) {
                        int contentCount = fetchResult.c;
                        if (contentCount != 0 || content.k != 0) {
                            if (contentCount == 0) {
                                za queue = fetchTask.d;
                                synchronized (queue.c) {
                                    if (((LinkedList) queue.d).contains(content)) {
                                        return;
                                    }
                                }
                            }
                            fetchTask.d.y(content);
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception is logged and reported, not rethrown, so run() returns
                    // normally.
                    int flag = zze.zza;
                    zzo.zzg("Exception in fetchContentOnUIThread", e);
                    zzt.zzh().d("ContentFetchTask.fetchContent", e);
                    return;
                }
            case 19:
                // Loads only when flag k6 is on; on success the logger goes in c, gets an o33 for
                // the context, and b becomes true. Each of the three caught failures logs one line
                // and leaves b as it was.
                if (((Boolean) zzba.zzc().a(wc6.k6)).booleanValue()) {
                    try {
                        ((ti0) this.payload).c = (o86) zzs.zza((Context) this.target, "com.google.android.gms.ads.clearcut.DynamiteClearcutLogger", co4.e);
                        ((m86) ((ti0) this.payload).c).m(new o33((Context) this.target));
                        ((ti0) this.payload).b = true;
                        return;
                    } catch (zzr e) {
                        zzo.zzd("Cannot dynamite load clearcut");
                        return;
                    } catch (RemoteException e) {
                        zzo.zzd("Cannot dynamite load clearcut");
                        return;
                    } catch (NullPointerException e) {
                        zzo.zzd("Cannot dynamite load clearcut");
                        return;
                    }
                } else {
                    return;
                }
            case 20:
                ((zzu) this.payload).zzc((String) this.target, null);
                return;
            case 21:
                zzchj playerView = (zzchj) this.target;
                MediaPlayer mediaPlayer = (MediaPlayer) this.payload;
                nj6 eventSink = playerView.c;
                qc6 setting = wc6.G2;
                // Metadata is gathered only when flag G2 is on and both the event sink and the
                // player are non-null; if getTrackInfo fails, the error is reported and no
                // metadata is sent.
                if (((Boolean) zzba.zzc().a(setting)).booleanValue() && eventSink != null && mediaPlayer != null) {
                    MediaPlayer.TrackInfo[] trackInfo = null;
                    try {
                        trackInfo = mediaPlayer.getTrackInfo();
                    } catch (RuntimeException e) {
                        zzt.zzh().d("AdMediaPlayerView.reportMetadata", e);
                    }
                    if (trackInfo != null) {
                        HashMap hashMap = new HashMap();
                        for (MediaPlayer.TrackInfo info : trackInfo) {
                            if (info != null) {
                                int trackType = info.getTrackType();
                                // Track type 1 is video and 2 is audio in MediaPlayer.TrackInfo;
                                // other types add nothing.
                                if (trackType != 1) {
                                    if (trackType == 2) {
                                        MediaFormat format = info.getFormat();
                                        if (format != null) {
                                            if (format.containsKey("mime")) {
                                                hashMap.put("audioMime", format.getString("mime"));
                                            }
                                            // The codecs-string key is read only on API level 30
                                            // or later.
                                            if (Build.VERSION.SDK_INT >= 30 && format.containsKey("codecs-string")) {
                                                hashMap.put("audioCodec", format.getString("codecs-string"));
                                            }
                                        }
                                    }
                                } else {
                                    String frameRate = null;
                                    MediaFormat videoFormat = info.getFormat();
                                    if (videoFormat != null) {
                                        if (videoFormat.containsKey("frame-rate")) {
                                            // frame-rate may be stored as a float or an int; a
                                            // ClassCastException from getFloat falls back to
                                            // getInteger.
                                            try {
                                                frameRate = String.valueOf(videoFormat.getFloat("frame-rate"));
                                            } catch (ClassCastException e) {
                                                frameRate = String.valueOf(videoFormat.getInteger("frame-rate"));
                                            }
                                            hashMap.put("frameRate", frameRate);
                                        }
                                        if (videoFormat.containsKey("bitrate")) {
                                            // The bitrate is also kept in playerView.s as it is
                                            // added to the map.
                                            hashMap.put("bitRate", String.valueOf(playerView.s = Integer.valueOf(videoFormat.getInteger("bitrate"))));
                                        }
                                        if (videoFormat.containsKey("width") && videoFormat.containsKey("height")) {
                                            int width = videoFormat.getInteger("width");
                                            int height = videoFormat.getInteger("height");
                                            // Resolution is written as width, x, height, e.g. 1920
                                            // and 1080 give "1920x1080"; the number passed to
                                            // StringBuilder only sets its starting capacity.
                                            hashMap.put("resolution", new StringBuilder(a65.g(width, 1) + String.valueOf(height).length()).append(width).append("x").append(height).toString());
                                        }
                                        if (videoFormat.containsKey("mime")) {
                                            hashMap.put("videoMime", videoFormat.getString("mime"));
                                        }
                                        if (Build.VERSION.SDK_INT >= 30 && videoFormat.containsKey("codecs-string")) {
                                            hashMap.put("videoCodec", videoFormat.getString("codecs-string"));
                                        }
                                    }
                                }
                            }
                        }
                        // An event is sent only when at least one value was found.
                        if (!hashMap.isEmpty()) {
                            eventSink.c("onMetadataEvent", hashMap);
                        }
                    }
                }
                // videoListener.e() runs whether or not metadata was sent.
                zzcht videoListener = playerView.q;
                if (videoListener != null) {
                    videoListener.e();
                    return;
                }
                return;
            case 22:
                zzcix adapter = (zzcix) this.payload;
                String message = (String) this.target;
                // The message is sent as an "error" event whose "what" and "extra" entries hold a
                // fixed label and the message; with no listener it is dropped.
                zzcht errorListener = adapter.g;
                if (errorListener != null) {
                    errorListener.c("error", "what", "ExoPlayerAdapter error", "extra", message);
                    return;
                }
                return;
            case 23:
                ((xv6) this.payload).V((String) this.target);
                return;
            case 24:
                ny6 worker = (ny6) this.payload;
                // The worker and the target runnable are passed to executor ys6.f as a kind-27
                // TypedRunnable.
                ys6.f.execute(new TypedRunnable(27, worker, (Runnable) this.target));
                return;
            case 25:
                mz6 reporter = (mz6) this.payload;
                Throwable error = (Throwable) this.target;
                // Flag Vb picks which of two reporters gets the error, each under its own label.
                if (((Boolean) zzba.zzc().a(wc6.Vb)).booleanValue()) {
                    hp6.k(reporter.a).a("AttributionReporting.getUpdatedUrlAndRegisterSource", error);
                    return;
                } else {
                    hp6.i(reporter.a).a("AttributionReportingSampled.getUpdatedUrlAndRegisterSource", error);
                    return;
                }
            case 26:
                s5 store = (s5) this.payload;
                Integer value = (Integer) this.target;
                // The value is stored only while store.a is 0.
                if (store.a == 0) {
                    store.E(value);
                    return;
                }
                return;
            case 27:
                s5 store2 = (s5) this.payload;
                // Applies the l39 function to store2.f and keeps the result, then posts a t47 with
                // it only if the handler's looper thread is alive; otherwise the new value is kept
                // but not posted.
                Object updated = ((l39) this.target).apply(store2.f);
                store2.f = updated;
                t47 update = new t47(29, store2, updated);
                hq7 looperHandler = (hq7) store2.c;
                if (looperHandler.a.getLooper().getThread().isAlive()) {
                    looperHandler.e(update);
                    return;
                }
                return;
            case 28:
                za8 marker = h97.J;
                ((iv6) this.payload).e("onVideoEvent", (JSONObject) this.target);
                return;
            // Any kind not listed above, including negative ones, ends here.
            default:
                ((de7) this.payload).d.zzc((String) this.target, null);
                return;
        }
    }

    @Override
    public String toString() {
        // Kind 0 builds a kt5 text with the callback as its first v78 entry.
        switch (this.kind) {
            case 0:
                kt5 helper = new kt5(TaskRunnable.class.getSimpleName(), 20);
                ee8 callback = (ee8) this.target;
                v78 entry = new v78(0, false);
                ((v78) helper.d).c = entry;
                helper.d = entry;
                entry.b_3 = callback;
                String text = helper.toString();
                return text;
            case 8:
                // A task in payload means the worker is running, so the state reads 4 whatever c
                // holds. Example: idle worker with c=1 gives
                // "SequentialExecutorWorker{state=IDLE}".
                int ordinal = ((Runnable) this.payload) != null ? 4 : ((h64) this.target).c;
                String str = "null";
                switch (ordinal) {
                    case 1:
                        str = "IDLE";
                        break;
                    case 2:
                        str = "QUEUING";
                        break;
                    case 3:
                        str = "QUEUED";
                        break;
                    case 4:
                        str = "RUNNING";
                        break;
                }
                // While a task runs, its own text is shown in place of the state.
                if (((Runnable) this.payload) != null) {
                    String valueOf = String.valueOf((Runnable) this.payload);
                    str = a65.m(valueOf.length() + 34, "SequentialExecutorWorker{running=", valueOf, "}");
                    return str;
                } else {
                    str = a65.m(str.length() + 32, "SequentialExecutorWorker{state=", str, "}");
                    return str;
                }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 13 task; a null service is rejected here, before any run.
     */
    public TaskRunnable(aq5 service, zzj entity) {
        this.kind = 13;
        this.payload = entity;
        Objects.requireNonNull(service);
        this.target = service;
    }

    /**
     * Kind 8 worker with no payload yet, so toString shows the executor's state until a task is
     * polled.
     */
    public TaskRunnable(h64 executor) {
        this.kind = 8;
        this.target = executor;
    }
}
