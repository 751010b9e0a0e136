package com.briroto.android.lib;

import com.briroto.android.hal.ErrorReporterBase;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

/**
 * One process-wide instance, created only when signal handlers are enabled. Without it, start and
 * stop do nothing.
 */
class ErrorReporter extends ErrorReporterBase
{
    public static void init()
    {
        // Calling init again after creation does nothing.
        if (null == _errorReporter && Debug.areSignalHandlersEnabled())
        {
            _errorReporter = new ErrorReporter();
        }
    }

    public static void start(GDiagnosticsManager diagnostics)
    {
        //  is the error reporter installed?
        if (null != _errorReporter)
        {
            //  allow reporting using the installed diagnostics object
            _diagSync.block();
            // Catching Exception ensures unblock is reached for any Exception, keeping the mutex
            // from staying held.
            try
            {
                //  only allow using one diagnostics object at a time
                if (null == _errorReporter._diagnostics)
                {
                    // The first diagnostics object wins; later ones are ignored until it is
                    // stopped.
                    _errorReporter._diagnostics = diagnostics;
                }
            }
            catch (Exception ex)
            {
                Debug.ex(ex, false);
            }
            _diagSync.unblock();
        }
    }

    public static void stop(GDiagnosticsManager diagnostics)
    {
        //  is the error reporter installed?
        if (null != _errorReporter)
        {
            //  detach the diagnostics object
            _diagSync.block();
            try
            {
                //  only remove if we have the same diagnostics instance
                if (_errorReporter._diagnostics == diagnostics)
                {
                    // A stop from a different instance leaves the current one attached.
                    _errorReporter._diagnostics = null;
                }
            }
            catch (Exception ex)
            {
                Debug.ex(ex, false);
            }
            _diagSync.unblock();
        }
    }

    public ErrorReporter()
    {
    }

    @Override
    public void handle(String exStr)
    {
        // The flag drops reentrant calls, for example when reporting the error raises another that
        // reaches this handler.
        if (!_inHandler)
        {
            _inHandler = true;

            try
            {
                //  output locally
                Debug.ex(exStr, false);

                //  report the error
                Debug.reportError(exStr, Helpers.staticString("err"), true);

                //  if there is a diagnostics interface, send crash event
                if (null != _diagnostics)
                {
                    _diagnostics.logEvent(Helpers.staticString("crash"));
                }
            }
            catch (Exception ex)
            {
                Debug.ex(ex, true);
            }

            // Reset after the catch, so the handler works again even when reporting threw.
            _inHandler = false;
        }
    }

    private static GMutex _diagSync = HalFactory.createMutex();
    private static ErrorReporter _errorReporter;
    private GDiagnosticsManager _diagnostics;
    private boolean _inHandler = false;
}
