/*
 * Process-wide logging shared by all Briroto instances. log() filters by level, and
 * writeConsoleLines() prefixes each line with thread id, thread name and level code. It then
 * writes to the console, to a registered receiver and, when enabled, to a remote logger. init()
 * stores the context holder once. start() registers instances, and the call that first creates the
 * list reads the level and remote flag from config and creates the remote logger. One mutex guards
 * the shared state, and reportError() forwards error text remotely.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLogReceiver;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.DebugBase;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GLogger;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import unnamed.Strings;

/**
 * Briroto debugging logger support.
 */
public class Debug
{
    // Log levels.
    public static final int                 INFO = 1;
    /**
     * Levels rise with severity. A message passes when its level is at or above loggingLevel, so
     * INFO (1) is the most verbose setting.
     */
    public static final int                 DUMP = 2;
    public static final int                 NOTICE = 3;
    public static final int                 WARNING = 4;
    public static final int                 ERROR = 5;
    public static final int                 CRITICAL = 6;
    /**
     * log() rejects this level and anything above it, so as the threshold NONE hides every
     * message.
     */
    public static final int                 NONE = 7;

    // Log level mask. This allows for two values to be passed in, one being the level, the other being
    // other metadata associated with the log level.
    public static final int                 LEVEL_MASK = 0xffff;

    // Specifies if we're running in a release build.
    public static final boolean             RELEASE = true;

    // Shared logging state.
    public static GMutex                    lock = HalFactory.createMutex();
    /**
     * Non-null after init(). This blocks later init() calls and signal handler changes, and lets
     * reportError() proceed.
     */
    public static GContextHolder            contextHolder;
    /**
     * Instances in start order; the last one supplies the clock for getCurrentTime().
     */
    public static GVector<GBrirotoPrivate>  glympses;
    public static int                       loggingLevel = NONE;
    /**
     * Reentry guard for writeConsoleLines(), held for the whole write so logging triggered by the
     * receiver or remote logger is dropped instead of recursing.
     */
    public static boolean                   logBusy;
    public static boolean                   signalHandlersEnabled = true;
    public static boolean                   remoteLoggingEnabled;
    /**
     * Once set by overrideLoggingLevels(), config levels seen in start() and updateLevels() are
     * ignored.
     */
    public static boolean                   levelOverridden;
    public static GLogger                   logger;
    public static GLogReceiver              logReceiver;

    /**
     * Indexed by level value, so INFO maps to 'I' and CRITICAL to 'C'. No defined level uses index
     * 0, and log() never passes NONE, which would fall outside the array.
     */
    public static final char[] _levelCodes = { 'A', 'I', 'D', 'N', 'W', 'E', 'C' };

    public static void init(GContextHolder holder)
    {
        lock.block();
        try {
            // Only the first call takes effect. This early return releases the lock itself because
            // it skips the unblock at the end.
            if (contextHolder != null) {
                lock.unblock();
                return;
            }
            DiagnosticsReport.contextHolder = holder;
            contextHolder = holder;
            logBusy = false;
            remoteLoggingEnabled = false;
            loggingLevel = Debug.NONE;
        } catch (Exception e) {

        }
        lock.unblock();
    }

    public static void setLogReceiver(GLogReceiver receiver)
    {
        logReceiver = receiver;
    }

    public static void start(GBrirotoPrivate briroto)
    {
        boolean isEmpty;
        GConfigPrivate config;
        String state;

        // Any number of instances may register, but only the call that allocates the list
        // configures logging. The list is never reset to null, so a later start() after every
        // stop() leaves logging settings untouched.
        lock.block();
        try {
            // Is this the first instance?
            isEmpty = null == glympses;
            // Allocate list of briroto instances on first start
            if (isEmpty) {
                glympses = new GVector<GBrirotoPrivate>();
            }
            // Add always to the list of glympses
            glympses.addElement(briroto);
            // Configure only first briroto instance
            if (isEmpty) {
                config = (GConfigPrivate)briroto.getConfig();
                // A level set by overrideLoggingLevels() survives; otherwise the config's debug
                // level replaces NONE.
                if (!levelOverridden) {
                    loggingLevel = (int)config.getDebugLevel();
                }
                // Identify consumer of the remote logging.
                DiagnosticsReport.deviceId = config.getDeviceId();
                remoteLoggingEnabled = config.isRemoteLoggingEnabled();
                // createLogger may give null. Every logger call in this class checks for that, so
                // remote logging simply stays off.
                logger = HalFactory.createLogger();
                if (logger != null) {
                    state = briroto.getConsentManager().getConsentState();
                    logger.setTrackingConsent(state);
                    logger.init(contextHolder);
                    // Verbosity mirrors the local level just chosen.
                    logger.setVerbosity(loggingLevel);
                }
            }
        } catch (Exception e) {

        }
        // Unblocking after the try means an exception in config or logger setup cannot leave the
        // lock held.
        lock.unblock();
    }

    public static void stop(GBrirotoPrivate briroto)
    {
        lock.block();
        // If start() never ran the list is null. The exception is swallowed so stop() still
        // releases the lock.
        try {
            // Remove itself from the glympses
            glympses.removeElement(briroto);
        } catch (Exception e) {
            
        }
        lock.unblock();
    }

    public static void updateLevels(GConfigPrivate config)
    {
        lock.block();
        // An overridden level wins over the configured one; zero means not configured.
        if (!levelOverridden) {
            long debugLevel = config.getDebugLevel();
            if (0L != debugLevel) {
                loggingLevel = (int)debugLevel;
            }
        }
        lock.unblock();
    }

    public static int getLevel()
    {
        return loggingLevel;
    }

    public static boolean areSignalHandlersEnabled()
    {
        return signalHandlersEnabled;
    }

    /**
     * The flag can change only before init() sets the context holder; after that, calls are
     * ignored.
     */
    public static void enableSignalHandlers(boolean enabled) {
        if (signalHandlersEnabled != enabled) {
            if (contextHolder == null) {
                signalHandlersEnabled = enabled;
            }
        }
    }

    public static void setUserInfo(String firstName, String lastName, String email, GMap<String, String> properties)
    {
        if (logger != null) {
            logger.setUserInfo(firstName, lastName, email, properties);
        }
    }

    public static void updateLoggingConsent(String state)
    {
        if (logger != null) {
            logger.setTrackingConsent(state);
        }
    }

    public static void setRemoteLoggingEnabled(boolean enabled)
    {
        // Checked on each dispatchToLogger() call, so it applies to the next message. A later
        // first start() would overwrite it from config.
        remoteLoggingEnabled = enabled;
    }

    public static void saveConfigs()
    {
        try {
            // Persists config and user manager state for each registered instance that is both
            // started and active. Exceptions are swallowed so a failure cannot break the critical
            // error report that calls this.
            if (glympses != null) {
                int brirotoCount = glympses.size();
                for (int brirotoIndex = 0; brirotoIndex < brirotoCount; ++brirotoIndex) {
                    GBrirotoPrivate briroto = glympses.elementAt(brirotoIndex);
                    if (briroto.isStarted() && briroto.isActive()) {
                        ((GConfigPrivate)briroto.getConfig()).save();
                        ((GUserManagerPrivate)briroto.getUserManager()).save();
                    }
                }
            }
        } catch (Exception e){ }
    }

    //===============================================================================
    // Logging functions.
    //===============================================================================

    public static void dispatchToLogger(int level, String message)
    {
        // Remote forwarding needs both a logger and the remote flag. Levels outside INFO to
        // CRITICAL match no case and are dropped, and CRITICAL goes to the logger's wtf call.
        if ((logger != null) && (remoteLoggingEnabled)) {
            switch (level) {
            case INFO:
                logger.info(message);
                break;
            case DUMP:
                logger.dump(message);
                break;
            case NOTICE:
                logger.notice(message);
                break;
            case WARNING:
                logger.warning(message);
                break;
            case ERROR:
                logger.error(message);
                break;
            case CRITICAL:
                logger.wtf(message);
                break;
            }
        }
    }

    public static void log(int level, String message)
    {
        boolean writeToLog;
        // The low 16 bits hold the level, and upper bits carrying other metadata are ignored. For
        // example 0x10004 yields WARNING (4), written when loggingLevel is 4 or lower.
        int actualLevel = level & Debug.LEVEL_MASK;
        if (actualLevel < Debug.NONE) {
            writeToLog = (actualLevel >= loggingLevel);
            if (writeToLog) {
                writeConsoleLines(actualLevel, writeToLog, message, false);
            }
        }
    }

    public static void ex(Throwable throwable, boolean critical)
    {
        StringBuilder builder;

        // Handle exception.
        builder = new StringBuilder(4096);
        DebugBase.extractExceptionString(throwable, builder);
        String string = builder.toString();
        // Local output goes through ex(String, boolean), which prints only when WARNING passes the
        // threshold, whether or not the exception is critical.
        ex(string, critical);
        // Critical exceptions are also reported remotely. reportError drops them if no context
        // holder is set or the text does not originate in Briroto code.
        if (critical) {
            reportError(string, Helpers.staticString("err"), false);
        }
    }

    public static void ex(boolean critical)
    {
        ex((Throwable)null, critical);
    }

    public static void report(String exceptionName, String exceptionDescription)
    {
        // Build the exception string.
        final String lol = Helpers.staticString("???");
        // Builds an assertion-style report with "???" for a missing name or reason. The current
        // stack and binary images follow, and the report is sent without unthread, so it is
        // dispatched at ERROR.
        StringBuilder stringBuilder = Strings.newBuilder(4096, "\nException type:    AssertCondition\nException name:    ");
        stringBuilder.append((exceptionName == null) ? lol : exceptionName);
        stringBuilder.append("\nReason:            ");
        stringBuilder.append((exceptionDescription == null) ? lol : exceptionDescription);

        // Dump stack and binary image information.
        DebugBase.appendCurrentStack(stringBuilder);
        DebugBase.appendBinaryImages(stringBuilder);

        // Report the error.
        reportError(stringBuilder.toString(), Helpers.staticString("err"), false);
    }

    public static void reportCondition(String conditionText, GPrimitive accompanyingObject)
    {
        if (null != logger) {
            logger.reportCondition(conditionText, accompanyingObject);
        }
    }

    /**
     * With unthread set, state is saved first and the text goes out at CRITICAL; otherwise it goes
     * out at ERROR. Either way it reaches the remote logger only when remote logging is on.
     */
    public static void reportError(String text, String logFileNameFormat, boolean unthread)
    {
        // Bail if context holder not set.
        if (null == contextHolder) {
            return;
        }

        // Bail if there is no proper origin.
        if (!DebugBase.originInBrirotoCode(text)) {
            return;
        }

        // Check priority.
        if (unthread) {

            // Save state before reporting a critical error.
            saveConfigs();

            // Dispatch to remote logger.
            dispatchToLogger(Debug.CRITICAL, text);

        } else {

            // Dispatch to remote logger.
            dispatchToLogger(Debug.ERROR, text);
        }
    }

    public static long getCurrentTime()
    {
        // Use the most recently started instance, if any.
        int length = glympses == null? 0 : glympses.size();
        // With instances A then B registered, B's time is used. With none registered, or before
        // the list exists, the concurrent clock is used.
        return (length > 0) ? glympses.elementAt(length - 1).getTime() : Concurrent.getTime();
    }

    public static void writeConsoleLines(int level, boolean logLog, String data, boolean requireTimestamp)
    {
        // Bail immediately to protect against
        // reentry bug on writing lines.
        if (logBusy) {
            // The flag is shared by all threads, so a call made while another write is in progress
            // returns at once without output.
            return;
        }

        // Write data to log place.
        logBusy = true;
        lock.block();
        try {

            // Each non-empty line is written separately with a prefix, for example "[12][main][W]
            // text". The console write happens only when logLog is set.
            GVector<String> lines = Helpers.split(data, "\n");
            int count = lines.length();
            for (int i = 0; i < count; ++i) {
                String line = lines.elementAt(i);
                if (Helpers.isEmpty(line)) {
                    continue;
                }
                final StringBuilder builder = new StringBuilder(256);
                builder.append('[').append(Platform.getThreadId()).append(']');
                builder.append('[').append(Platform.getThreadName()).append(']');
                builder.append('[').append(_levelCodes[level]).append("] ");
                builder.append(line);
                line = builder.toString();
                if (logLog) {
                    DebugBase.writeConsole(requireTimestamp, line);
                }
            }
        } catch (Exception e) {

        }

        // The receiver and remote logger get the whole unsplit text once. The finally block
        // releases the lock and clears logBusy even if either throws, and the exception still
        // reaches the caller.
        try {
            // Write to the log receiver.
            if (null != logReceiver) {
                logReceiver.logEvent(level, data);
            }

            // Dispatch to remote logger.
            dispatchToLogger(level, data);
        } finally {
            lock.unblock();
            logBusy = false;
        }

    }

    public static void dumpLocation(GLocation location)
    {
        // Writes only when loggingLevel is INFO or DUMP.
        final boolean logLog = Debug.DUMP >= loggingLevel;
        if (!logLog) {
            return;
        }

        // Print location.
        writeConsoleLines(DUMP, logLog, formatLocation(location), false);
    }

    public static void dumpPackets(String data)
    {
        // Null data is ignored. Otherwise the text is framed between a header giving its character
        // count and a closing rule, written as three separate calls.
        final boolean logLog = Debug.DUMP >= loggingLevel;
        if ((data == null) || !logLog) {
            return;
        }

        // Print packet contents.
        writeConsoleLines(DUMP, logLog, Helpers.staticString("vvvvvvvv Packet (Size: ")
                + Helpers.toString(data.length())
                + Helpers.staticString(") vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv"), false);
        writeConsoleLines(DUMP, logLog, data, false);
        writeConsoleLines(DUMP, logLog, Helpers.staticString("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"), false);
    }

    public static String formatLocation(GLocation location)
    {
        // One record listing timestamp, latitude, longitude, speed, bearing, altitude and
        // horizontal accuracy, after a leading newline.
        return Strings.newBuilder(80, "\n[Location] ts:").append(location.getTime())
                                       .append(" lat:").append(location.getLatitude())
                                       .append(" lng:").append(location.getLongitude())
                                       .append(" sp:").append(location.getSpeed())
                                       .append(" hd:").append(location.getBearing())
                                       .append(" alt:").append(location.getAltitude())
                                       .append(" hac:").append(location.getHAccuracy())
                                       .toString();
    }

    public static void ex(String string, boolean critical)
    {
        // Null text is ignored. Otherwise the text is framed by two rule lines, all written with a
        // timestamp requested, and only when loggingLevel is WARNING or lower.
        if (null == string) {
            return;
        }

        // Log only when warnings are enabled.
        final boolean logLog = Debug.WARNING >= loggingLevel;
        if (logLog) {

            // Frame the exception text.
            writeConsoleLines(WARNING, logLog, Helpers.staticString("#######################################################################"), true);
            writeConsoleLines(WARNING, logLog, string, true);
            writeConsoleLines(WARNING, logLog, Helpers.staticString("#######################################################################"), true);
        }
    }

    //===============================================================================
    // Debug levels
    //===============================================================================

    public static void overrideLoggingLevels(int flags, int level)
    {
        // The level applies at once to local filtering and to the remote logger's verbosity. The
        // override flag then makes later config levels in start() and updateLevels() ignored.
        loggingLevel = level;
        if (logger != null) {
            logger.setVerbosity(level);
        }
        levelOverridden = true;
    }

    public static void overrideDebugLoggingLevel(int level)
    {
        overrideLoggingLevels(0x00000000, level);
    }

    public static int getDebugLoggingLevel()
    {
        return loggingLevel;
    }
}
