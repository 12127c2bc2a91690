package app.sydalio.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's log, under the tag "Sydalio". Messages are String.format patterns; a level (an
 * android.util.Log priority, 7 = off) filters them. A Throwable passed as the last argument is
 * logged with its stack trace when printError is on.
 */
public final class AppLog {

    private static final String TAG = "Sydalio";

    private static int level = Log.INFO;
    private static boolean printError = false;

    private AppLog() {
    }

    /** Debuggable apps log from DEBUG up, others from INFO up, until a level is set. */
    public static void init(Context context) {
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            level = Log.DEBUG;
        }
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLevel() {
        return level;
    }

    /** Takes verbose, debug, info, warn, error or none (any case); anything else leaves the level. */
    public static void setLogLevelFromString(String name) {
        if (name == null) {
            return;
        }
        switch (name.trim().toLowerCase(Locale.US)) {
            case "verbose": level = Log.VERBOSE; break;
            case "debug": level = Log.DEBUG; break;
            case "info": level = Log.INFO; break;
            case "warn": level = Log.WARN; break;
            case "error": level = Log.ERROR; break;
            case "none": level = Log.ASSERT; break;
            default: break;
        }
    }

    public static boolean isPrintError() {
        return printError;
    }

    public static void setPrintError(boolean print) {
        printError = print;
    }

    public static void verbose(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void warnFormat(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    private static void log(int priority, String message, Object... args) {
        if (priority < level) {
            return;
        }
        String text = String.valueOf(message);
        if (args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, text, args);
            } catch (IllegalFormatException e) {
                // the pattern does not fit its arguments: the pattern is logged as it is
            }
        }
        Object last = args != null && args.length > 0 ? args[args.length - 1] : null;
        if (printError && last instanceof Throwable) {
            Log.println(priority, TAG, text + "\n" + Log.getStackTraceString((Throwable) last));
        } else {
            Log.println(priority, TAG, text);
        }
    }
}
