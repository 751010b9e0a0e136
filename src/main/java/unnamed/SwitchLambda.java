/*
 * Zero-argument callback whose work is selected by caseId, with target holding the one object that
 * each case casts and acts on. The cases toggle UI state, measure the screen area around a view,
 * build Datadog SDK messages or fetch its components, and dispose of or reset various holders.
 * Cases run for side effects return UnitValue.a; the others return a value, a message string or a
 * Boolean. A caseId paired with a target of the wrong type fails with ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.datadog.android.api.context.DatadogContext;
import com.datadog.android.api.feature.Feature;
import com.datadog.android.api.feature.FeatureContextUpdateReceiver;
import com.datadog.android.core.internal.CoreFeature;
import com.datadog.android.core.internal.DatadogCore;
import com.datadog.android.core.internal.data.upload.DataOkHttpUploader;
import com.datadog.android.core.internal.persistence.FileEventBatchWriter;
import com.datadog.android.core.internal.persistence.file.advanced.MoveDataMigrationOperation;
import com.datadog.android.core.internal.thread.BackPressuredBlockingQueue;
import com.datadog.android.ndk.internal.DatadogNdkCrashHandler;

import java.util.Arrays;
import java.util.Locale;

public final class SwitchLambda extends d92 implements un1 {
   public final int caseId;
   public final Object target;

   /**
    * Fixes the case at 17; the je4 argument is accepted but not kept.
    */
   public SwitchLambda(g01 callback, je4 unused) {
      super(0);
      this.caseId = 17;
      this.target = callback;
   }

   public SwitchLambda(int caseId, Object target) {
      super(0);
      this.caseId = caseId;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      int caseId = this.caseId;
      Object target = this.target;
      Context hostContext = null;
      // Never changes; case 4 returns it boxed as Boolean true.
      boolean result = true;
      UnitValue unit = UnitValue.a;

      switch(caseId) {
      case 0:
         vf9.f(((cc)target).c, null);
         return unit;
      // Reads the Boolean held in pc's j state and writes back its negation.
      case 1:
         ((vd4)((pc)target).j).setValue(!(Boolean)((vd4)((pc)target).j).getValue());
         return unit;
      case 2:
         ComposeRefresher.w((qc)target);
         return unit;
      case 3:
         return unit;
      case 4:
         ww4 transition = (ww4)target;
         Object currentState = transition.c();
         e81 postExit = e81.PostExit;
         // True only when both the transition's current state and its target state are PostExit;
         // otherwise false.
         return currentState != postExit || ((vd4)transition.targetState).getValue() != postExit ? false : result;
      case 5:
         return ((un1)target).invoke();
      case 6:
         return qx0.h(((BackPressuredBlockingQueue)target).f, "BackPressuredBlockingQueue reached capacity:");
      case 7:
         return (vp3)target;
      case 8:
         xe0 holder = (xe0)target;
         // When l22.a(0L, 0L) holds, the host window is measured; otherwise the size is 0 and only
         // the second value is derived from it.
         boolean isUnspecified = l22.a(0L, 0L);
         View view = holder.a;
         if (isUnspecified) {
            Context viewContext = view.getContext();
            Context current = viewContext;

            // Walk the wrapper chain to the hosting Activity, input method service or Application.
            while(true) {
               // The walk stops without a host at a non-wrapper context, or at a wrapper whose
               // base context is null, so hostContext stays null.
               if (!(current instanceof ContextWrapper)) {
                  break;
               }

               if (current instanceof Activity || current instanceof InputMethodService || current instanceof Application) {
                  hostContext = current;
                  break;
               }

               if (((ContextWrapper)current).getBaseContext() == null) {
                  break;
               }

               current = ((ContextWrapper)current).getBaseContext();
            }

            if (hostContext != null) {
               qb5 provider = ob5.b;
               ContextWrapper hostWrapper = (ContextWrapper)hostContext;
               nb5 metrics;
               // API 34 and up, API 30 to 33, and older releases each use a different metrics
               // source.
               if (Build.VERSION.SDK_INT >= 34) {
                  metrics = fx0.b.a(hostWrapper, provider.b);
               } else if (Build.VERSION.SDK_INT >= 30) {
                  metrics = qz.b.a(hostWrapper, provider.b);
               } else {
                  metrics = fo3.z.a(hostWrapper, provider.b);
               }

               int width = metrics.a().width();
               int height = metrics.a().height();
               // Pack width into the high 32 bits and height into the low 32 bits.
               long size = 0xffffffffL & (long)height | (long)width << 32;
               // The mask keeps a height's sign bits from overwriting the width; for 1080 by 2400
               // pixels, size is 1080 * 2^32 + 2400.
               long dpSize = b05.a(hostContext).j(cu6.x(size));
               return new tx0(size, dpSize);
            } else {
               // Without a host, the configuration's screenWidthDp and screenHeightDp are packed
               // and passed through the view's w0.
               Configuration configuration = viewContext.getResources().getConfiguration();
               dx0 density = b05.a(viewContext);
               long dpSize = ql7.a(configuration.screenWidthDp, configuration.screenHeightDp);
               long pxSize = density.w0(dpSize);
               // Each half of pxSize holds float bits, so each is decoded and truncated, then
               // repacked as two ints in the same layout as the host branch.
               int width = (int)Float.intBitsToFloat((int)(pxSize >> 32));
               int height = (int)Float.intBitsToFloat((int)(pxSize & 0xffffffffL));
               long size = (long)height & 4294967295L | (long)width << 32;
               return new tx0(size, dpSize);
            }
         } else {
            long dpSize = b05.a(view.getContext()).j(cu6.x(0L));
            return new tx0(0L, dpSize);
         }
      case 9:
         return ((CoreFeature)target).getLastViewEvent$dd_sdk_android_core_release();
      case 10:
         return "Unable to find host for site " + ((DatadogContext)target).getSite() + "; we will retry later.";
      case 11:
         DataOkHttpUploader uploader = (DataOkHttpUploader)target;
         // The http.agent property is sanitized first; only if yh4.m0 accepts the result is an
         // agent of the form Datadog/sdkVersion (Linux; U; Android osVersion; deviceModel
         // Build/deviceBuildId) built in its place.
         String userAgent = DataOkHttpUploader._access$sanitizeHeaderValue(uploader, System.getProperty("http.agent"));
         if (yh4.m0(userAgent)) {
            String sdkVersion = uploader.getSdkVersion();
            String osVersion = uploader.getAndroidInfoProvider().getOsVersion();
            String deviceModel = uploader.getAndroidInfoProvider().getDeviceModel();
            String deviceBuildId = uploader.getAndroidInfoProvider().getDeviceBuildId();
            userAgent = zu2.o(ql0.q("Datadog/", sdkVersion, " (Linux; U; Android ", osVersion, "; "), deviceModel, " Build/", deviceBuildId, ")");
         }

         return userAgent;
      case 12:
         return ((DatadogCore)target).getTimeProvider();
      case 13:
         return String.format(Locale.US, "SDK core already has \"%s\" listener registered.", Arrays.copyOf(new Object[]{(FeatureContextUpdateReceiver)target}, 1));
      case 14:
         return ql0.i("Unable to clear the NDK crash report file: ", ((DatadogNdkCrashHandler)target).getNdkCrashDataDirectory$dd_sdk_android_core_release().getAbsolutePath());
      case 15:
         return new zf(1, (h31)target);
      case 16:
         ((wn1)target).invoke(false);
         return unit;
      // Runs the g01 callback and reports true without looking at any result.
      case 17:
         ((g01)target).invoke();
         return true;
      case 18:
         return ((FileEventBatchWriter)target).a.getWritableFile();
      case 19:
         ((tj1)target).P0();
         return unit;
      case 20:
         // Looks up the input method manager through the context of the view stored in dk8's b.
         Object systemService = ((View)((dk8)target).b).getContext().getSystemService("input_method");
         return (InputMethodManager)systemService;
      case 21:
         fa2 owner = ((ba2)target).G;
         // Sets A on owner.p and, when owner.q is present, sets u on it as well.
         owner.p.A = true;
         xk2 child = owner.q;
         if (child != null) {
            child.u = true;
         }

         return unit;
      case 22:
         ha2 state = (ha2)target;
         // Calls l on the stored callback only while the state's g value is false and a callback
         // exists.
         if (!(Boolean)((vd4)state.g).getValue()) {
            kf0 callback = state.c;
            if (callback != null) {
               callback.l();
            }
         }

         return unit;
      case 23:
         bn2 store = (bn2)((uf2)target).a.b;
         // A store already flagged b is skipped; entering again while c is set reports the
         // double-install message before a() runs again.
         if (!store.b) {
            if (store.c) {
               wf3.a("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
            }

            store.a();
            store.c = true;
         }

         return unit;
      case 24:
         return "Dropped scheduled item in LoggingScheduledThreadPoolExecutor queue: " + (Runnable)target;
      case 25:
         // Asks the operation's file mover to move its from directory into its to directory and
         // returns the mover's result.
         return ((MoveDataMigrationOperation)target).getFileMover$dd_sdk_android_core_release().moveFiles(((MoveDataMigrationOperation)target).getFromDir$dd_sdk_android_core_release(), ((MoveDataMigrationOperation)target).getToDir$dd_sdk_android_core_release());
      case 26:
         ((e01)target).dispose();
         return unit;
      case 27:
         return ((tz2)target).d;
      case 28:
         return ((xz2)target).N0();
      // Any caseId outside 0 to 28 treats target as a Feature and returns the missing-SDK-instance
      // message with the feature's name.
      default:
         return String.format(Locale.US, "Feature \"%s\" is being registered, but no SDK instance is available. Make sure the SDK is properly initialized.", Arrays.copyOf(new Object[]{((Feature)target).getName()}, 1));
      }
   }
}
