/*
 * Writes tagged messages to logcat at the verbose, debug, info, warn and error levels, and while
 * mLoggingInFile is set also appends the same text to a file through logInFile. Each overload that
 * takes a Throwable adds a newline and the throwable's stack trace text first, so both outputs get
 * identical text. All state is static and shared; initialize stores the Context that getLogPrefix
 * needs to read the Android ID.
 */
package com.dranetec.library.internal.common.logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.dranetec.library.internal.common.util.DateTimeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class HTLog {

    /**
     * Public so callers can switch file output directly; it is read on each call, so a change
     * applies to the next message.
     */
    public static boolean mLoggingInFile = false;
    /**
     * Used only by getLogPrefix to read the Android ID, and stays null until initialize runs.
     */
    private static Context mContext;

    public static void initialize(Context context) {
        HTLog.mContext = context;
    }

    /**
     * Guards every logging method; while it is false, neither logcat nor the file receives
     * anything.
     */
    private static boolean mLoggingEnabled = true;

    public static void setLogLevel(int loggingLevel) {
        logLevel = loggingLevel;
    }

    private static int logLevel = Log.WARN;

    /**
     * Log.getStackTraceString returns an empty string for a null throwable, so a null throwable
     * leaves the message followed by a bare newline.
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (mLoggingEnabled) {
            Log.v(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (mLoggingInFile) {
                logInFile(tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }
    }

    public static void v(String tag, String message) {
        if (mLoggingEnabled) {
            Log.v(tag, message);
            if (mLoggingInFile) {
                logInFile(tag, message);
            }
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (mLoggingEnabled) {
            Log.d(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (mLoggingInFile) {
                logInFile(tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }
    }

    public static void d(String tag, String message) {
        if (mLoggingEnabled) {
            Log.d(tag, message);
            if (mLoggingInFile) {
                logInFile(tag, message);
            }
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (mLoggingEnabled) {
            Log.i(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (mLoggingInFile) {
                logInFile(tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }
    }

    public static void i(String tag, String message) {
        if (mLoggingEnabled) {
            Log.i(tag, message);
            if (mLoggingInFile) {
                logInFile(tag, message);
            }
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (mLoggingEnabled) {
            Log.w(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (mLoggingInFile) {
                logInFile(tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }
    }

    public static void w(String tag, String message) {
        if (mLoggingEnabled) {
            Log.w(tag, message);
            if (mLoggingInFile) {
                logInFile(tag, message);
            }
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (mLoggingEnabled) {
            Log.e(tag, message + "\n" + Log.getStackTraceString(throwable));
            if (mLoggingInFile) {
                logInFile(tag, message + "\n" + Log.getStackTraceString(throwable));
            }
        }
    }

    public static void e(String tag, String message) {
        if (mLoggingEnabled) {
            Log.e(tag, message);
            if (mLoggingInFile) {
                logInFile(tag, message);
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount or removed storage returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Appends one line per call to tracker_logs/log.txt under the external storage root, creating
     * the directory on first use, and opens the file in append mode so earlier entries are kept.
     * When storage isn't mounted or the directory can't be made, the message is dropped; write
     * errors are only printed. The method returns 0 in every case.
     */
    public static int logInFile(String tag, String message) {
        if (isExternalStorageWritable()) {
            File traceDir = new File(Environment.getExternalStorageDirectory(), "tracker_logs");
            // exists() is checked first because mkdirs() returns false when the directory is
            // already present.
            if (traceDir.exists() || traceDir.mkdirs()) {
                File file = new File(traceDir, "log.txt");
                try {
                    FileOutputStream writer = new FileOutputStream(file, true);
                    PrintWriter out = new PrintWriter(writer);
                    // For example, tag "Net" and message "ok" give "<current time> (Net)" followed
                    // by a tab and "ok".
                    out.println(DateTimeUtility.getCurrentTime() + " " + "(" + tag + ")" + "\t" + message);
                    out.flush();
                    out.close();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Joins the prefix, the bracketed level name and the message; for example, Log.WARN and "x"
     * give a line that ends in "[WARN]: x".
     */
    private static String getFormattedMessage(int logLevel, String message) {
        String logPrefix = getLogPrefix();
        String logLevelName = getLogLevelName(logLevel);
        return logPrefix + logLevelName + message;
    }

    /**
     * Builds a header separated by pipes: the time, an SDK label, "NONE", "Android-" plus the OS
     * release, the device id and the literal "userID". With no stored Context the id stays empty,
     * and a null from Settings.Secure becomes "DeviceUUID".
     */
    public static String getLogPrefix() {
        String currentTime = DateTimeUtility.getCurrentTime();
        String deviceOs = "Android-" + Build.VERSION.RELEASE;
        String deviceId = "";
        if (mContext != null) {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return currentTime + " " + "SDK/0.4.22" + " " +
                "NONE" + ": " +
                deviceOs + " | "
                + (deviceId == null ? "DeviceUUID" : deviceId) + " | "
                + "userID" + " | ";
    }

    /**
     * Any int that is not an android.util.Log priority constant, such as 0, yields "[NONE]: ".
     */
    private static String getLogLevelName(int logLevel) {
        String logLevelName = "NONE";

        switch (logLevel) {
            case Log.ASSERT:
                logLevelName = "ASSERT";
                break;
            case Log.DEBUG:
                logLevelName = "DEBUG";
                break;
            case Log.ERROR:
                logLevelName = "ERROR";
                break;
            case Log.INFO:
                logLevelName = "INFO";
                break;
            case Log.VERBOSE:
                logLevelName = "VERBOSE";
                break;
            case Log.WARN:
                logLevelName = "WARN";
                break;
        }

        return "[" + logLevelName + "]: ";
    }
}
