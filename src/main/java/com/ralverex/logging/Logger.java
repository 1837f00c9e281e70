/*
 * Writes each message three ways under one lock: to logcat with its priority, as a timestamped
 * line appended to LogJava.txt in the data path, and to the native game's console. Instances carry
 * the class's simple name as tag for info, warning and error. The static logX methods take the tag
 * directly. getLogger and warn are aliases of forClass and warning.
 */
package com.ralverex.logging;

import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Java log: each line goes to logcat, is appended to LogJava.txt in the data path (sent with
 * support e-mails) and is handed to the native game's console.
 */
public class Logger {
    /**
     * Indexed by the Log priority: Log.INFO is 4 and gives 'I', and Log.ERROR is 6 and gives 'E'.
     */
    private static final String LEVELS = "??VDIWE";
    // Only used inside the synchronized write
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final String tag;

    private Logger(final String tag) {
        this.tag = tag;
    }

    public static Logger forClass(final Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public static Logger getLogger(final Class<?> cls) {
        return forClass(cls);
    }

    public void info(final String message) {
        write(Log.INFO, tag, message, null);
    }

    public void warning(final String message) {
        write(Log.WARN, tag, message, null);
    }

    public void warn(final String message) {
        warning(message);
    }

    public void error(final String message) {
        write(Log.ERROR, tag, message, null);
    }

    public void error(final String message, final Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void logInfo(final String tag, final String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void logDebug(final String tag, final String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void logWarning(final String tag, final String message) {
        write(Log.WARN, tag, message, null);
    }

    /**
     * Synchronized so that lines from different threads never interleave in the file and TIME is
     * never used by two threads at once.
     */
    private static synchronized void write(final int priority, final String tag, String message, final Throwable throwable) {
        if (throwable != null) {
            message += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, message);

        // Example: info("ready") on a logger made for AppCenterCrashManager yields "<time>
        // I/AppCenterCrashManager: ready".
        final String line = TIME.format(new Date()) + " " + LEVELS.charAt(priority) + "/" + tag + ": " + message;
        // Before the application object exists there is no data path, so the line goes only to
        // logcat and the console.
        if (FriendsApplication.getInstance() != null) {
            try (FileWriter writer = new FileWriter(new File(FriendsApplication.getDataPath(), "LogJava.txt"), true)) {
                writer.write(line + "\n");
            } catch (IOException e) {
                Log.w("Logger", "LogJava.txt not written: " + e.getMessage());
            }
        }
        BigFishNativeBridge.logToConsole(line, false);
    }
}
