/*
 * Reports crash text through Debug and, when a diagnostics manager is attached, logs a crash event
 * to it. install creates the single static instance only if signal handlers are enabled.
 * setDiagnostics and clearDiagnostics attach and detach the manager under instanceLock, and do
 * nothing until install has created the instance.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.ErrorReporterBase;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

public class CrashReporter extends ErrorReporterBase {

    @Override
    public void handle(String text) {
        if (handling) {
            // We're already in the middle of handling a crash, so we can't
            // do anything about it. We must be crashing in the code below.
            // Abandon ship!
            return;
        }

        handling = true;
        try {
            Debug.ex(text, false);
            Debug.reportError(text, Helpers.staticString("err"), true);

            // Reading the field once means the null check and the call use the same manager, even
            // if clearDiagnostics runs meanwhile.
            GDiagnosticsManager diagnostics = this.diagnostics;
            if (null != diagnostics) {
                diagnostics.logEvent(Helpers.staticString("crash"));
            }
        } catch (Exception e) {
            Debug.ex(e, true);
        }
        // Because exceptions from reporting are caught above, this point is reached after a normal
        // report and re-arms the guard for the next crash.
        handling = false;
    }

    public static void install() {
        if (null == instance) {
            if (Debug.areSignalHandlersEnabled()) {
                instance = new CrashReporter();
            }
        }
    }

    public static void setDiagnostics(GDiagnosticsManager diagnostics) {
        if (null == instance) {
            return;
        }

        instanceLock.block();
        try {
            // The first manager attached wins, and a later call is ignored until clearDiagnostics
            // removes it.
            if (null == instance.diagnostics) {
                instance.diagnostics = diagnostics;
            }
        } catch (Exception e) {
            Debug.ex(e, false);
        }
        instanceLock.unblock();
    }

    public static void clearDiagnostics(GDiagnosticsManager diagnostics) {
        if (null == instance) {
            return;
        }

        instanceLock.block();
        try {
            // Detaches only when the same manager is passed, so a caller holding an older manager
            // cannot remove a newer one.
            if (instance.diagnostics == diagnostics) {
                instance.diagnostics = null;
            }
        } catch (Exception e) {
            Debug.ex(e, false);
        }
        instanceLock.unblock();
    }

    public boolean handling = false;
    public static CrashReporter instance;
    public static GMutex instanceLock = HalFactory.createMutex();
    public GDiagnosticsManager diagnostics;
}
