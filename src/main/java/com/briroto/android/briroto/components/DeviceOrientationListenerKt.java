/*
 * DeviceOrientationListener runs a DisposableEffect keyed on the context and onOrientationChange,
 * so a change to either key disposes the old effect and starts a new one.
 * DeviceOrientationListener$lambda$0$0 creates and enables a DeviceOrientationEventListener and
 * returns an OrientationListenerDisposable that disables it on dispose. A restart scope lets
 * Compose re-run the composable on its own through restartDeviceOrientationListener.
 */
package com.briroto.android.briroto.components;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.EffectLambda;
import unnamed.RestartLambda;

public final class DeviceOrientationListenerKt {
    public static final void DeviceOrientationListener(Context context, Function1 onOrientationChange, Composer composer, int changed) {
        composer.startRestartGroup(-1370161330);
        int dirty;
        if ((changed & 6) == 0) {
            // When the caller gave no state for context (bits 6 are 0), dirty gets 4 if it changed
            // and 2 if not. The callback gets 32 or 16 in the same way. For example, with nothing
            // changed, dirty = 2 | 16 = 18.
            dirty = (composer.changed(context) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(onOrientationChange) ? 32 : 16;
        }
        // Continuing that example, 18 & 19 = 18, so shouldExecute may skip. If context changed,
        // dirty = 4 | 16 = 20, and 20 & 19 = 16, so the body runs.
        if (composer.shouldExecute((dirty & 19) != 18, dirty & 1)) {
            // The remembered effect is rebuilt when context changes or when the callback's dirty
            // bits read 32, meaning it changed.
            boolean invalid = composer.changed(context) | ((dirty & 112) == 32);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = new EffectLambda(10, context, onOrientationChange);
                composer.updateRememberedValue(remembered);
            }
            Function1 effect = (Function1) remembered;
            EffectsKt.DisposableEffect(context, onOrientationChange, effect, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope ends = composer.endRestartGroup();
        if (ends != null) {
            // The stored lambda keeps the original changed flags, so Compose can recompose this
            // call by itself later.
            ends.updateScope(new RestartLambda(changed, 5, context, onOrientationChange));
        }
    }

    private static final DisposableEffectResult DeviceOrientationListener$lambda$0$0(Context $context, Function1 $onOrientationChange, DisposableEffectScope it) {
        DeviceOrientationEventListener orientationEventListener = new DeviceOrientationEventListener($context,
                $onOrientationChange);
        orientationEventListener.enable();
        return new OrientationListenerDisposable(orientationEventListener);
    }

    private static final Unit DeviceOrientationListener$lambda$1(Context context, Function1 onOrientationChange, int changed, Composer composer, int force) {
        // Adding the force bit (1) stops the restarted call from skipping its body.
        DeviceOrientationListener(context, onOrientationChange, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    public static Unit restartDeviceOrientationListener(Context context, Function1 onOrientationChange, int changed, Composer composer, int force) {
        return DeviceOrientationListener$lambda$1(context, onOrientationChange, changed, composer, force);
    }

    public static DisposableEffectResult createOrientationEffect(Context context, Function1 onOrientationChange, DisposableEffectScope scope) {
        return DeviceOrientationListener$lambda$0$0(context, onOrientationChange, scope);
    }
}
