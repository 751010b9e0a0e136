package com.briroto.android.hal;

/**
 * Catches uncaught exceptions: installs itself as the default handler, passes the exception text
 * to handle and then to the handler that was installed before.
 */
public abstract class ErrorReporterBase implements Thread.UncaughtExceptionHandler
{
    public ErrorReporterBase()
    {
        _previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract void handle(String text);

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        try
        {
            StringBuilder sb = new StringBuilder(4096);
            DebugBase.extractExceptionString(ex, sb);
            handle(sb.toString());
        }
        catch (Throwable t)
        {
            // Reporting must not hide the original crash.
        }
        if (null != _previous)
        {
            _previous.uncaughtException(thread, ex);
        }
    }

    private final Thread.UncaughtExceptionHandler _previous;
}
