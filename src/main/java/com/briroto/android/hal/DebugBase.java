package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.Debug;

import java.io.File;

/**
 * Platform side of the debug log and of error reports.
 */
public class DebugBase
{
    public static void writeConsole(boolean requireTimestamp, String line)
    {
        Log.i(TAG, line);
    }

    //! Writes the stack trace of throwable, with its causes, to builder.
    public static void extractExceptionString(Throwable throwable, StringBuilder builder)
    {
        builder.append(Log.getStackTraceString(throwable));
    }

    //! True if the report text has a frame of the core's own packages.
    public static boolean originInBrirotoCode(String text)
    {
        return (null != text) && text.contains("com.briroto.");
    }

    public static void appendCurrentStack(StringBuilder builder)
    {
        builder.append("\nStack:\n");
        for (StackTraceElement element : Thread.currentThread().getStackTrace())
        {
            builder.append("    at ").append(element.toString()).append('\n');
        }
    }

    //! Native builds list their loaded images here; a Java process has none.
    public static void appendBinaryImages(StringBuilder builder)
    {
    }

    //! Adds the device and app details to a report.
    public static void appendReport(Context context, StringBuilder report)
    {
        report.append("\nDevice:            ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        report.append("\nOS Version:        ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(')');
        report.append("\nApp Package:       ").append(context.getPackageName());
        report.append("\nApp Version:       ").append(Platform.getAppVersion(context));
    }

    public static void logMemory(String tag)
    {
        Runtime runtime = Runtime.getRuntime();
        Debug.log(Debug.INFO, "[Memory" + ((null == tag) ? "" : (" " + tag)) + "] used: " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + "K max: " + (runtime.maxMemory() / 1024) + "K");
    }

    public static void dumpIntent(Intent intent)
    {
        Debug.log(Debug.INFO, "Intent: " + intent);
        if (null != intent)
        {
            dumpBundle(intent.getExtras());
        }
    }

    public static void dumpBundle(Bundle bundle)
    {
        if (null == bundle)
        {
            return;
        }
        for (String key : bundle.keySet())
        {
            Debug.log(Debug.INFO, "  " + key + " = " + bundle.get(key));
        }
    }

    //! Size of a file in the core's files directory.
    public static long getFileSize(Context context, String name)
    {
        return new File(FileDirectory.getBasePath(context), name).length();
    }

    //! The debug view is part of the app, not of this library.
    public static void showDebugView(GBriroto briroto)
    {
        Debug.log(Debug.INFO, "DebugBase.showDebugView() - no debug view on this platform");
    }

    private static final String TAG = "Briroto";
}
