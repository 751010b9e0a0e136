/*
 * Runs one of many unrelated small jobs, chosen by an integer type code, so each job can be queued
 * or posted as a plain Runnable. Each constructor stores the code and two untyped slots, and run()
 * casts target and payload back to the classes its branch expects, so a mismatched pairing fails
 * with a ClassCastException only when run() executes. Branches 18 and 20 work together on one
 * ServiceConnectionManager: 18 queues work and starts a bind, and 20 finishes the connection and
 * drains the queue. Branch 22 posts a type 21 instance of this class to load raw HTML.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import androidx.appcompat.widget.ScrollingTabContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zzbv;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.measurement.internal.zzoh;
import com.google.android.gms.wearable.internal.zzl;
import com.google.common.util.concurrent.ListenableFuture;
import com.pusher.client.channel.ChannelState;
import com.pusher.client.channel.impl.ChannelManager;
import com.pusher.client.channel.impl.InternalChannel;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Runnable whose work is selected by {@link #type}; {@link #target} and {@link #payload} carry its arguments.
 */
public final class TypedRunnable implements Runnable {
    /**
     * Selects the branch in run() and toString(); any value not handled by a numbered case falls
     * to the default event-emitter branch.
     */
    public final int type;
    /**
     * Meaning depends on type; no constructor checks that it matches the cast used in run().
     */
    public final Object target;
    /**
     * Meaning depends on type; the four-argument constructor fills this slot from its second
     * parameter rather than its third.
     */
    public final Object payload;

    /**
     * The type 1 constructor makes its own list, used only as scratch space by run(); run() clears
     * it before and after use, so a reused instance never holds connections between runs.
     */
    public TypedRunnable(ConnectionLostChecker checker) {
        this.type = 1;
        this.payload = checker;
        this.target = new ArrayList<>();
    }

    /**
     * Decides from the manager's two fields: if a service is set and no bind is in progress, the
     * task runs now; if a bind is in progress, it is queued; if neither, it is queued and a new
     * bind starts. If a service is set and the binding flag is also true, the task is queued
     * rather than run.
     */
    private final void bindService() {
        ServiceConnectionManager manager = (ServiceConnectionManager) this.target;
        Runnable task = (Runnable) this.payload;
        if ((IInterface) manager.service != null || manager.binding) {
            if (manager.binding) {
                if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                    Log.i("ServiceConnMgrImpl", "Waiting to bind to the service.");
                }
                // Queued tasks run later, in order, when the type 20 branch drains this list after
                // the connection arrives.
                ArrayList pendingTasks = (ArrayList) manager.pendingTasks;
                synchronized (pendingTasks) {
                    pendingTasks.add(task);
                    return;
                }
            } else {
                task.run();
                return;
            }
        } else {
            if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                Log.i("ServiceConnMgrImpl", "Initiate binding to the service.");
            }
            // The task is queued before the bind call so that it is already in the list when the
            // connection branch drains it.
            ArrayList pendingTasks = (ArrayList) manager.pendingTasks;
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
            // The listener and the binding flag are set before bindService, so a second request
            // arriving meanwhile takes the queueing path instead of starting another bind.
            ServiceConnectionListener connectionListener = new ServiceConnectionListener(0, manager);
            manager.listener = connectionListener;
            manager.binding = true;
            // A false return means no bind was started and no connection callback will come.
            if (!((Context) manager.context).bindService((Intent) manager.intent, connectionListener, 65)) {
                if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                    Log.i("ServiceConnMgrImpl", "Failed to bind to the service.");
                }
                // Clearing the flag lets the next request try a fresh bind; the tasks queued so
                // far are discarded without being run.
                manager.binding = false;
                ArrayList failedTasks = (ArrayList) manager.pendingTasks;
                synchronized (failedTasks) {
                    failedTasks.clear();
                }
            }
        }
    }

    /**
     * General constructor; the argument order is target, then payload.
     */
    public TypedRunnable(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    // Takes the payload before the target.
    public TypedRunnable(int type, Object payload, Object target, boolean flag) {
        // The boolean is never read; it only gives this overload a signature distinct from the
        // three-argument one, which has the same int, Object, Object parameters.
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Type 13 carries the notification; requireNonNull makes a null client fail at construction
     * with a NullPointerException instead of later inside run().
     */
    public TypedRunnable(ApiClient apiClient, zzl notification) {
        this.type = 13;
        this.target = notification;
        Objects.requireNonNull(apiClient);
        this.payload = apiClient;
    }

    /**
     * Type 12 carries the node list passed to the connected-nodes callback; a null client fails
     * here, as in the type 13 constructor.
     */
    public TypedRunnable(ApiClient apiClient, ArrayList nodes) {
        this.type = 12;
        this.target = nodes;
        Objects.requireNonNull(apiClient);
        this.payload = apiClient;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Reports failure to the handler without waiting when the future exposes an early
            // failure; otherwise it waits for the result, and only success goes on to record the
            // trigger.
            case 0: {
                ResultHandler resultHandler = (ResultHandler) this.payload;
                ListenableFuture future = (ListenableFuture) this.target;
                if (future instanceof FastFailureFuture) {
                    Throwable failure = ((FastFailureFuture) future).fastFailure();
                    if (failure != null) {
                        resultHandler.onFailure(failure);
                        return;
                    }
                }
                try {
                    // The awaited value is discarded; only whether it completes normally matters.
                    // An ExecutionException is unwrapped so the handler receives the original
                    // cause.
                    FutureHelper.awaitResult(future);
                } catch (ExecutionException e) {
                    resultHandler.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    resultHandler.onFailure(e);
                    return;
                }
                // On success, the stored map from source to timestamp is read, the trigger's entry
                // is added, and the whole map is written back.
                TriggerUriManager manager = (TriggerUriManager) resultHandler.owner;
                manager.zzg();
                MeasurementHost host = (MeasurementHost) manager.host;
                MeasurementPreferences preferences = host.preferences;
                MeasurementHost.checkPreferences(preferences);
                SparseArray uriSources = preferences.readUriSources();
                zzoh triggerUri = (zzoh) resultHandler.triggerUri;
                // SparseArray.put replaces an existing entry with the same key, so registering the
                // same source again overwrites its earlier timestamp rather than adding a second
                // one.
                uriSources.put(triggerUri.c, triggerUri.b);
                MeasurementPreferences storedPreferences = host.preferences;
                MeasurementHost.checkPreferences(storedPreferences);
                // The map is stored as two parallel arrays in SparseArray's ascending key order: a
                // map {3:100, 7:250} becomes uriSources [3, 7] and uriTimestamps [100, 250].
                int[] sources = new int[uriSources.size()];
                long[] timestamps = new long[uriSources.size()];
                for (int index = 0; index < uriSources.size(); index++) {
                    sources[index] = uriSources.keyAt(index);
                    // Each value must be a Long; any other object throws a ClassCastException, and
                    // a null throws a NullPointerException while unboxing.
                    timestamps[index] = (Long) uriSources.valueAt(index);
                }
                Bundle bundle = new Bundle();
                bundle.putIntArray("uriSources", sources);
                bundle.putLongArray("uriTimestamps", timestamps);
                storedPreferences.uriSources.store(bundle);
                // Clears the in-progress flag and resets the retry counter before processing
                // further pending URIs, so the next registration starts fresh.
                manager.registering = false;
                manager.retryAttempt = 1;
                MeasurementLogger logger = host.logger;
                MeasurementHost.checkLogger(logger);
                logger.debug.log(triggerUri.a, "Successfully registered trigger URI");
                manager.processPendingTriggerUris();
                return;
            }
            // Checks a single connection for liveness: it is closed if no pong arrived recently
            // enough, and otherwise pinged when open.
            case 1: {
                ConnectionLostChecker checker = (ConnectionLostChecker) this.payload;
                ArrayList connections = (ArrayList) this.target;
                connections.clear();
                try {
                    connections.addAll(Collections.singletonList(((ClientConnectionLostChecker) checker).connection));
                    // The cutoff is now minus one and a half timeouts, in the units of
                    // System.nanoTime(); with a timeout of 60,000,000,000 the cutoff is
                    // 90,000,000,000 before now, and the double product is truncated back to a
                    // long.
                    long minimumPongTime = (long) (System.nanoTime() - checker.connectionLostTimeout * 1.5);
                    for (Object connection : connections) {
                        if (connection instanceof WebSocketImpl) {
                            WebSocketImpl webSocketImpl = (WebSocketImpl) connection;
                            WebSocketLogger logger = checker.logger;
                            // A last pong older than the cutoff closes the socket with code 1006,
                            // the WebSocket status for an abnormal closure.
                            if (webSocketImpl.lastPong < minimumPongTime) {
                                logger.trace(webSocketImpl, "Closing connection due to no pong received: {}");
                                webSocketImpl.close(1006, "The connection was closed because the other endpoint did not respond with a pong in time. For more information check: https://github.com/TooTallNate/Java-WebSocket/wiki/Lost-connection-detection", false);
                            } else if (webSocketImpl.isOpen()) {
                                // The listener builds the ping frame; a null frame is rejected
                                // with a NullPointerException instead of being sent.
                                Framedata onPreparePing = webSocketImpl.listener.onPreparePing(webSocketImpl);
                                if (onPreparePing != null) {
                                    webSocketImpl.sendFrame(onPreparePing);
                                } else {
                                    throw new NullPointerException("onPreparePing(WebSocket) returned null. PingFrame to sent can't be null.");
                                }
                            } else {
                                logger.trace(webSocketImpl, "Trying to ping a non open connection: {}");
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Empties the scratch list again so the connection is not kept between runs.
                connections.clear();
                return;
            }
            // Detaches the tracker from the Application's activity lifecycle callbacks.
            case 2:
                ((Application) this.target).unregisterActivityLifecycleCallbacks((ActivityLifecycleTracker) this.payload);
                return;
            // Delivers the loaded typeface only while a receiver is attached; with none, the
            // result is dropped.
            case 3: {
                FontRequestCallback fontCallback = (FontRequestCallback) this.target;
                Typeface typeface = (Typeface) this.payload;
                TypefaceReceiver receiver = (TypefaceReceiver) fontCallback.receiver;
                if (receiver != null) {
                    receiver.onTypefaceLoaded(typeface);
                    return;
                }
                return;
            }
            // Sends the channel's unsubscribe message first and only then marks the channel
            // UNSUBSCRIBED, so the state change follows the send.
            case 4: {
                ChannelManager channelManager = (ChannelManager) this.payload;
                InternalChannel internalChannel = (InternalChannel) this.target;
                channelManager.c.sendMessage(internalChannel.toUnsubscribeMessage());
                internalChannel.updateState(ChannelState.UNSUBSCRIBED);
                return;
            }
            // Starts the batched move animations: each item view is animated from its current
            // translation back to zero over the animator's move duration.
            case 5: {
                ListItemAnimator itemAnimator = (ListItemAnimator) this.payload;
                ArrayList moves = (ArrayList) this.target;
                for (Object move : moves) {
                    MoveInfo moveInfo = (MoveInfo) move;
                    RecyclerView.ViewHolder holder = moveInfo.holder;
                    int fromX = moveInfo.fromX;
                    int fromY = moveInfo.fromY;
                    int toX = moveInfo.toX;
                    int toY = moveInfo.toY;
                    View itemView = holder.itemView;
                    // The deltas are computed here for the listener: moving from (10, 20) to (40,
                    // 20) gives deltaX 30 and deltaY 0.
                    int deltaX = toX - fromX;
                    int deltaY = toY - fromY;
                    // Only an axis that moved gets a translation target, so a zero-delta axis is
                    // left untouched.
                    if (deltaX != 0) {
                        itemView.animate().translationX(0.0F);
                    }
                    if (deltaY != 0) {
                        itemView.animate().translationY(0.0F);
                    }
                    ViewPropertyAnimator viewAnimator = itemView.animate();
                    // The holder is recorded as running before start(), so the animator counts it
                    // as active while the animation plays.
                    itemAnimator.moveAnimations.add(holder);
                    viewAnimator.setDuration(itemAnimator.getMoveDuration())
                            .setListener(new MoveAnimationListener(itemAnimator, holder, deltaX, itemView, deltaY, viewAnimator)).start();
                }
                // After starting every move, the batch is emptied and removed from the animator's
                // list of pending batches.
                moves.clear();
                itemAnimator.movesList.remove(moves);
                return;
            }
            // Logs the work spec id and hands the spec to the dispatcher's scheduler.
            case 6: {
                Logger logger = Logger.get();
                String tag = WorkDispatcher.TAG;
                WorkSpec workSpec = (WorkSpec) this.target;
                logger.debug(tag, "Scheduling work " + workSpec.id);
                ((WorkDispatcher) this.payload).scheduler.schedule(workSpec);
                return;
            }
            // Resumes the delegate for this request with the shared unit value as its result.
            case 7:
                ((Delegate) this.target).resume((Request) this.payload, UnitValue.INSTANCE);
                return;
            // Scrolls the tab strip so the tab view sits centred in the container.
            case 8: {
                View view = (View) this.target;
                int left = view.getLeft();
                ScrollingTabContainerView tabContainer = (ScrollingTabContainerView) this.payload;
                // The target scroll is left minus half the unused width: left 500, container 300
                // and view 100 give 500 - (300 - 100) / 2 = 400, putting the 100-pixel tab between
                // 100 and 200 of the 300 visible.
                tabContainer.smoothScrollTo(left - (tabContainer.getWidth() - view.getWidth()) / 2, 0);
                tabContainer.a = null;
                return;
            }
            // The finally block releases the lock even when the payload throws, and the release is
            // done while holding the lock's monitor.
            case 9:
                try {
                    ((Runnable) this.payload).run();
                } finally {
                    Lock lock = (Lock) this.target;
                    synchronized (lock.lock) {
                        lock.release();
                    }
                }
                return;
            // Bridges a callback future to a continuation: cancellation cancels it, a value
            // resumes it, and an ExecutionException resumes it with a Failure wrapping the cause.
            case 10: {
                CallbackFuture callbackFuture = (CallbackFuture) this.target;
                ContinuationDelegate continuation = (ContinuationDelegate) this.payload;
                if (callbackFuture.isCancelled()) {
                    continuation.cancelWith(null);
                    return;
                }
                try {
                    continuation.resumeWith(AwaitKt.awaitImpl(callbackFuture));
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // An ExecutionException with no cause cannot be turned into a Failure, so a
                    // NullCauseException is thrown out of run() instead.
                    if (cause == null) {
                        NullCauseException exception = new NullCauseException();
                        ExceptionHelper.sanitize(exception, ExceptionHelper.class.getName());
                        throw exception;
                    }
                    continuation.resumeWith(new Failure(cause));
                    return;
                }
            }
            // Forwards the state change to the listener on whatever thread runs this.
            case 11:
                ((ConnectionEventListener) this.target).onConnectionStateChange((ConnectionStateChange) this.payload);
                return;
            // Looks up the connected-nodes callback by name; with none registered, the node list
            // is dropped.
            case 12: {
                WearableCallback callback = ((ApiClient) this.payload).getCallback("onConnectedNodes");
                if (callback != null) {
                    callback.onConnectedNodes((List) this.target);
                    return;
                }
                return;
            }
            // Same lookup for the notification callback; with none registered, the notification is
            // dropped.
            case 13: {
                WearableCallback callback = ((ApiClient) this.payload).getCallback("onNotificationReceived");
                if (callback != null) {
                    callback.onNotificationReceived((zzl) this.target);
                    return;
                }
                return;
            }
            // Removes the listener entry keyed by the payload string from the client's listener
            // map.
            case 14:
                ((HsdpListener) ((HsdpClient) this.target).client).listeners.remove((String) this.payload);
                return;
            // Builds a request from the dispatcher's current parameters and dispatches it with
            // code 1020; the callback ties the outcome to the pending result.
            case 15: {
                BindingHolder holder = (BindingHolder) this.target;
                PendingResult pendingResult = (PendingResult) this.payload;
                synchronized (pendingResult) {
                }
                String tag = Tags.DEFAULT;
                RequestDispatcher dispatcher = ((ServiceOwner) holder.owner).service.dispatcher;
                OutgoingRequest request = dispatcher.createRequest((RequestParams) dispatcher.state.params);
                dispatcher.dispatch(request, 1020, new RequestCallback(request, pendingResult));
                return;
            }
            // Reports the billing result with a null purchase list; without a listener the result
            // is only logged as a warning.
            case 16: {
                BillingHolder billingHolder = (BillingHolder) this.target;
                BillingResult billingResult = (BillingResult) this.payload;
                if (((PurchasesUpdatedListener) billingHolder.broadcastManager.listener) != null) {
                    ((PurchasesUpdatedListener) billingHolder.broadcastManager.listener).onPurchasesUpdated(billingResult, null);
                } else {
                    BillingLogger.warn("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            }
            // Removes the loading view only while it is still attached, since getParent() is null
            // once it has been removed.
            case 17: {
                LoadingPanel loadingPanel = (LoadingPanel) this.target;
                View loadingView = (View) this.payload;
                Log.i("HsdpLoadingPanel", "hideLoading");
                try {
                    if (loadingView.getParent() != null) {
                        ((WindowManager) loadingPanel.windowManager).removeView(loadingView);
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from the WindowManager is logged, and the panel still
                    // forgets the view below.
                    Log.e("HsdpLoadingPanel", "Error removing view from WindowManager", e);
                }
                // Cleared whether or not removal succeeded, so the panel no longer refers to the
                // old view.
                loadingPanel.loadingView = null;
                return;
            }
            // Queues the payload task on the target manager or starts its bind, as described in
            // bindService.
            case 18:
                bindService();
                return;
            // Passes a task's cancellation on to the future; cancel(true) also allows the future's
            // running thread to be interrupted. An uncancelled task changes nothing.
            case 19:
                if (((Task) this.target).isCancelled()) {
                    ((Future) this.payload).cancel(true);
                    return;
                }
                return;
            // Connection callback for the bind begun by type 18: it stores the service, links the
            // death recipient, clears the binding flag, and runs every queued task.
            case 20: {
                ServiceConnectionListener connectionListener = (ServiceConnectionListener) this.target;
                ServiceConnectionManager manager = (ServiceConnectionManager) connectionListener.manager;
                // The service field is set before the flag is cleared and the queue drained, so
                // queued tasks and later requests see a connected service.
                manager.service = (IInterface) ((ServiceInterfaceFactory) manager.serviceProvider).asInterface((IBinder) this.payload);
                Log.i("ServiceConnMgrImpl", "notifyOnConnected");
                for (HsdpListener hsdpListener : (CopyOnWriteArrayList<HsdpListener>) manager.listeners) {
                    Log.i("HsdpClientImpl", "HSDP bound service connected");
                }
                if (Log.isLoggable("ServiceConnMgrImpl", 4)) {
                    Log.i("ServiceConnMgrImpl", "linkToDeath");
                }
                // A RemoteException here means the binder has already died; it is logged, and the
                // queued tasks still run.
                try {
                    ((IInterface) manager.service).asBinder().linkToDeath((ServiceDeathRecipient) manager.deathRecipient, 0);
                } catch (RemoteException e) {
                    Log.e("ServiceConnMgrImpl", "linkToDeath failed", e);
                }
                ServiceConnectionManager connectedManager = (ServiceConnectionManager) connectionListener.manager;
                connectedManager.binding = false;
                // Holding the list's lock while draining keeps type 18 from adding to the list
                // mid-drain; Java monitors are reentrant, so a task that queues work on this
                // thread does not deadlock.
                synchronized ((ArrayList) connectedManager.pendingTasks) {
                    ArrayList pendingTasks = (ArrayList) connectedManager.pendingTasks;
                    // Tasks run in the order they were queued, and the list is cleared once all of
                    // them have run.
                    int size = pendingTasks.size();
                    for (int index = 0; index < size; index++) {
                        ((Runnable) pendingTasks.get(index)).run();
                    }
                    ((ArrayList) connectedManager.pendingTasks).clear();
                }
                return;
            }
            // Loads the payload string as HTML into the engine's web view; if the engine has no
            // web view, nothing happens.
            case 21: {
                JavascriptEngine engine = (JavascriptEngine) this.target;
                String html = (String) this.payload;
                AdWebContainer webView = engine.webView;
                if (webView != null) {
                    webView.loadData(html, "text/html", "UTF-8");
                    return;
                }
                return;
            }
            // Creates a script engine on a hidden web view, registers its load and reload
            // handlers, starts loading the script in a form chosen from the path, and schedules a
            // delayed load task.
            case 22: {
                EngineLoadCallback callback = (EngineLoadCallback) this.payload;
                JavascriptEngineFactory factory = (JavascriptEngineFactory) this.target;
                // The start time is taken before the web view is built, so the listeners and the
                // delayed task all measure from the same moment.
                long currentTimeMillis = zzt.zzk().currentTimeMillis();
                // One list is shared by the loaded listener and the delayed task.
                ArrayList pendingEvaluations = new ArrayList<>();
                JavascriptEngine engine;
                try {
                    zze.zza("loadJavascriptEngine > Before createJavascriptEngine");
                    Context context = (Context) factory.context;
                    VersionInfoParcel versionInfo = (VersionInfoParcel) factory.versionInfo;
                    engine = new JavascriptEngine();
                    zzt.zzd();
                    (engine.webView = AdWebViewFactory.create(context, new WebViewSize(0, 0, 0), "", false, false, null, null,
                            versionInfo, null, null, new WebViewOptions(), null, null, null, null, null)).zzE().setWillNotDraw(true);
                    zze.zza("loadJavascriptEngine > After createJavascriptEngine");
                } catch (Throwable e) {
                    int level = zze.zza;
                    zzo.zzg("Error creating webview.", e);
                    if (((Boolean) zzba.zzc().a(ConfigKeys.propagateEngineCreationError)).booleanValue()) {
                        callback.reportFailure("SdkJavascriptFactory.loadJavascriptEngine.createJavascriptEngine", e);
                        return;
                    } else if (((Boolean) zzba.zzc().a(ConfigKeys.reportEngineCreationError)).booleanValue()) {
                        zzt.zzh().e("SdkJavascriptFactory.loadJavascriptEngine", e);
                        callback.onLoadFailed();
                        return;
                    } else {
                        zzt.zzh().d("SdkJavascriptFactory.loadJavascriptEngine", e);
                        callback.onLoadFailed();
                        return;
                    }
                }
                zze.zza("loadJavascriptEngine > Before setting new engine loaded listener");
                EngineLoadedListener loadedListener = new EngineLoadedListener(factory, pendingEvaluations, currentTimeMillis, callback, engine);
                AdWebContainer webView = engine.webView;
                if (webView != null) {
                    webView.zzP().h = new ListenerAdapter(3, loadedListener);
                }
                zze.zza("loadJavascriptEngine > Before registering GmsgHandler for /jsLoaded");
                engine.registerHandler("/jsLoaded", new JsLoadedHandler(factory, currentTimeMillis, callback, engine));
                zzbv reloadHandlerHolder = new zzbv();
                ReloadRequestHandler reloadHandler = new ReloadRequestHandler(factory, engine, reloadHandlerHolder);
                reloadHandlerHolder.zzb(reloadHandler);
                zze.zza("loadJavascriptEngine > Before registering GmsgHandler for /requestReload");
                // The reload handler is registered when the feature flag is off, or when the host
                // package name equals the name compared here.
                if (!((Boolean) FeatureFlags.instance.getValue()).booleanValue()
                        || TextUtils.equals(((Context) factory.context).getPackageName(), "com.google.android.gms")) {
                    engine.registerHandler("/requestReload", reloadHandler);
                }
                // The path must not be null, since endsWith would throw a NullPointerException.
                String javascriptPath = (String) factory.javascriptPath;
                zze.zza("loadJavascriptEngine > javascriptPath: ".concat(String.valueOf(javascriptPath)));
                // The checks run in order: "lib/x.js" becomes a minimal page with a script tag
                // whose src is that path; a string starting with "<html>" is loaded as-is through
                // type 21; anything else goes to the wrapper task. A string starting with "<html>"
                // but ending in ".js" takes the first branch.
                if (javascriptPath.endsWith(".js")) {
                    zze.zza("loadJavascriptEngine > Before newEngine.loadJavascript");
                    zze.zza("loadJavascript on adWebView from path: ".concat(javascriptPath));
                    String script = "<!DOCTYPE html><html><head><script src=\"" + javascriptPath
                            + "\"></script></head><body></body></html>";
                    JavascriptEngine.post(new LoadScriptTask(engine, script, 0));
                    zze.zza("loadJavascriptEngine > After newEngine.loadJavascript");
                } else if (javascriptPath.startsWith("<html>")) {
                    zze.zza("loadJavascriptEngine > Before newEngine.loadHtml");
                    zze.zza("loadHtml on adWebView from html");
                    JavascriptEngine.post(new TypedRunnable(21, engine, javascriptPath));
                    zze.zza("loadJavascriptEngine > After newEngine.loadHtml");
                } else {
                    zze.zza("loadJavascriptEngine > Before newEngine.loadHtmlWrapper");
                    zze.zza("loadHtmlWrapper on adWebView from path: ".concat(javascriptPath));
                    JavascriptEngine.post(new LoadHtmlWrapperTask(21, engine, javascriptPath));
                    zze.zza("loadJavascriptEngine > After newEngine.loadHtmlWrapper");
                }
                zze.zza("loadJavascriptEngine > Before calling ADMOB_UI_HANDLER.postDelayed");
                // The delayed task shares the engine, list, callback and start time; its delay is
                // the configured integer, which Handler.postDelayed reads as milliseconds.
                Handler uiHandler = zzs.zza;
                DelayedLoadTask delayedLoadTask = new DelayedLoadTask(factory, callback, engine, pendingEvaluations, currentTimeMillis, 0);
                uiHandler.postDelayed(delayedLoadTask, ((Integer) zzba.zzc().a(ConfigKeys.engineLoadTimeout)).intValue());
                return;
            }
            // Writes the payload in length-prefixed form: a four-byte big-endian length, then the
            // bytes, so three bytes go out as 00 00 00 03 followed by the data.
            case 23: {
                ParcelFileDescriptor.AutoCloseOutputStream outputStream = (ParcelFileDescriptor.AutoCloseOutputStream) this.target;
                byte[] data = (byte[]) this.payload;
                DataOutputStream dataOutputStream = null;
                try {
                    dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.writeInt(data.length);
                    dataOutputStream.write(data);
                } catch (IOException e) {
                    int level = zze.zza;
                    zzo.zzg("Error transporting the ad response", e);
                    zzt.zzh().d("LargeParcelTeleporter.pipeData.1", e);
                } finally {
                    // Closing the wrapper also closes the underlying stream.
                    if (dataOutputStream == null) {
                        // When the wrapper could not be created, the raw stream is closed directly
                        // so the pipe does not stay open.
                        IOUtils.closeQuietly(outputStream);
                    } else {
                        IOUtils.closeQuietly(dataOutputStream);
                    }
                }
                return;
            }
            // Stores the audio service in the shared static field before completing the signal, so
            // any code waiting on the signal finds the field already set.
            case 24: {
                Context context = (Context) this.target;
                ReadySignal readySignal = (ReadySignal) this.payload;
                AdWebView.audioManager = (AudioManager) context.getSystemService("audio");
                readySignal.complete();
                return;
            }
            // Sends the payload map to the web view as an onGcacheInfoEvent event.
            case 25: {
                AtomicInteger instanceCount = VideoCacheMonitor.instanceCount;
                ((AdWebContainer) this.target).dispatchEvent("onGcacheInfoEvent", (HashMap) this.payload);
                return;
            }
            // Sends the payload map to the controller's web view as a pubVideoCmd event.
            case 26: {
                PubVideoController controller = (PubVideoController) this.target;
                HashMap command = (HashMap) this.payload;
                controller.webView.dispatchEvent("pubVideoCmd", command);
                return;
            }
            // Must run on the main thread, or checkMainThread throws. It returns early when there
            // are no adapter settings, when the payload runnable throws, or when no rewarded
            // listener is set.
            case 27: {
                RewardedAdapterInitializer initializer = (RewardedAdapterInitializer) this.target;
                Runnable runnable = (Runnable) this.payload;
                Preconditions.checkMainThread("Adapters must be initialized on the main thread.");
                HashMap adapterSettings = zzt.zzh().g().zzi().c;
                if (!adapterSettings.isEmpty()) {
                    if (runnable != null) {
                        try {
                            runnable.run();
                        } catch (Throwable e) {
                            int level = zze.zza;
                            zzo.zzj("Could not initialize rewarded ads.", e);
                            return;
                        }
                    }
                    if ((RewardedListener) ((AtomicReference) initializer.settings.container.listenerRef).get() != null) {
                        // Groups ad unit ids by adapter class: entries {u1: [A, B]} and {null:
                        // [A]} give A -> [u1] and B -> [u1]. An adapter listed only with a null ad
                        // unit still gets an entry with an empty list.
                        HashMap adUnitsByAdapter = new HashMap<>();
                        Iterator iterator = adapterSettings.values().iterator();
                        while (iterator.hasNext()) {
                            for (AdapterEntry settingsEntry : (List<AdapterEntry>) ((AdapterSettings) iterator.next()).entries) {
                                String adUnitId = settingsEntry.adUnitId;
                                for (String adapterClassName : (List<String>) settingsEntry.adapterClassNames) {
                                    if (!adUnitsByAdapter.containsKey(adapterClassName)) {
                                        adUnitsByAdapter.put(adapterClassName, new ArrayList<>());
                                    }
                                    if (adUnitId != null) {
                                        ((List) adUnitsByAdapter.get(adapterClassName)).add(adUnitId);
                                    }
                                }
                            }
                        }
                        // One empty JSONObject instance is passed to every create call.
                        JSONObject parameters = new JSONObject();
                        for (Map.Entry adapterEntry : (Set<Map.Entry>) adUnitsByAdapter.entrySet()) {
                            String key = (String) adapterEntry.getKey();
                            try {
                                // Each adapter is handled separately: a null result or a skipped
                                // adapter is passed over, and any error becomes an InitException
                                // that is logged for that key, so the remaining adapters still
                                // run.
                                AdapterResult result = initializer.adapterFactory.create(key, parameters);
                                if (result != null) {
                                    NetworkAdapter networkAdapter = (NetworkAdapter) result.networkAdapter;
                                    if (!networkAdapter.isSkipped()) {
                                        Adapter adapter = networkAdapter.adapter;
                                        boolean canInitialize;
                                        try {
                                            canInitialize = adapter.zzx();
                                        } catch (Throwable e) {
                                            throw new InitException(e);
                                        }
                                        // Only an adapter whose check returns true is initialized,
                                        // with the wrapped context, its configuration and the ad
                                        // units gathered for its class.
                                        if (canInitialize) {
                                            try {
                                                adapter.initialize(new ObjectWrapper(initializer.context), (AdapterConfig) result.config, (List) adapterEntry.getValue());
                                            } catch (Throwable e) {
                                                throw new InitException(e);
                                            }
                                            int level = zze.zza;
                                            zzo.zzd("Initialized rewarded video mediation adapter " + key);
                                        }
                                    }
                                }
                            } catch (InitException e) {
                                int level = zze.zza;
                                zzo.zzj("Failed to initialize rewarded video mediation adapter \"" + key + "\"", e);
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Logs the JSON text and then calls the page's AFMA_updateActiveView function with the
            // same object.
            case 28: {
                JSONObject activeView = (JSONObject) this.target;
                String json = activeView.toString();
                String message = "Calling AFMA_updateActiveView(" + json + ")";
                int level = zze.zza;
                zzo.zzd(message);
                ((AdWebContainer) this.payload).invokeJs("AFMA_updateActiveView", activeView);
                return;
            }
            // Any type code without its own case treats target as an event emitter and passes it
            // the payload; errors are reported and logged instead of being thrown out of run().
            default: {
                EventEmitter emitter = (EventEmitter) this.target;
                try {
                    emitter.onEvent(this.payload);
                } catch (Throwable e) {
                    zzt.zzh().e("EventEmitter.notify", e);
                    zze.zzb("Event emitter exception.", e);
                }
                return;
            }
        }
    }

    /**
     * Type 0 appends the payload to the helper's chain by linking a new node after the current
     * tail and moving the tail to it; all other types use Object.toString().
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                ToStringHelper helper = new ToStringHelper(TypedRunnable.class.getSimpleName());
                Object obj = this.payload;
                ToStringNode toStringNode = new ToStringNode(25, false);
                ((ToStringNode) helper.tail).next = toStringNode;
                helper.tail = toStringNode;
                toStringNode.value = obj;
                return helper.toString();
            default:
                return super.toString();
        }
    }
}
