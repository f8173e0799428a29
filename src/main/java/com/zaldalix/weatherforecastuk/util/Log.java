/*
 * Wraps android.util.Log with a switch for each level. Debug, info and warning follow DEBUG_MODE,
 * while error is always on. While debug logging is on, each message at any level is also kept in
 * two in-memory lists: coloured HTML lines for getHtmlLogs and plain lines for emailLogs.
 * Message-only overloads use a fixed tag, and Object overloads prefix the caller's simple class
 * name, before both reach the protected tag overloads. Crashlytics recording happens only outside
 * debug mode with Crashlytics enabled, and analytics events only when analytics is enabled and
 * available.
 */
package com.zaldalix.weatherforecastuk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zaldalix.weatherforecastuk.application.WeatherForecastUKApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Log {
    /**
     * Public so other code can read or change it. It also decides whether logToFile keeps messages
     * of any level.
     */
    public static boolean WILL_LOG_DEBUG = WeatherForecastUKApplication.DEBUG_MODE;
    private static boolean WILL_LOG_INFO = WeatherForecastUKApplication.DEBUG_MODE;
    private static boolean WILL_LOG_WARNING = WeatherForecastUKApplication.DEBUG_MODE;
    /**
     * Not tied to DEBUG_MODE, and setWillLogForAllTo leaves it unchanged.
     */
    private static boolean WILL_LOG_ERROR = true;

    private static boolean logToExternalFile = false;

    /**
     * Each list gains one entry per message while WILL_LOG_DEBUG is true. They are plain
     * ArrayLists with no locking.
     */
    private static List<String> htmlLogs = new ArrayList<>();
    private static List<String> logs = new ArrayList<>();

    /**
     * Logs now minus start in milliseconds at debug level. Example: a start of 1000 and a current
     * time of 1250 give "250ms".
     */
    public static void performance(Object incomingClass, String message, long performanceStartTime) {
        d("PERFORMANCE-"+incomingClass.getClass().getSimpleName()+": " + message + ": "+(Calendar.getInstance().getTimeInMillis()-performanceStartTime)+"ms");
    }

    public static void d(String message) {
        d("WeatherForecastUK", message);
    }

    public static void d(Object sourceObject, String message) {
        // The class-name prefix goes into the message, not the tag. Example: "LocationDataHelper:
        // text" under the tag WeatherForecastUK.
        d(sourceObject.getClass().getSimpleName() + ": " + message);
    }

    protected static void d(String tag, String message) {
        if (Log.WILL_LOG_DEBUG) android.util.Log.d(tag, message);
        // The capture does not depend on this level's logcat switch, only on WILL_LOG_DEBUG.
        logToFile(android.util.Log.DEBUG, tag, message);
    }

    public static void i(String message) {
        i("WeatherForecastUK", message);
    }

    public static void i(Object sourceObject, String message) {
        i(sourceObject.getClass().getSimpleName() + ": " + message);
    }

    protected static void i(String tag, String message) {
        if (Log.WILL_LOG_INFO) android.util.Log.i(tag, message);
        logToFile(android.util.Log.INFO, tag, message);
    }

    public static void w(String message) {
        w("WeatherForecastUK", message);
    }

    public static void w(Object sourceObject, String message) {
        w(sourceObject.getClass().getSimpleName() + ": " + message);
    }

    protected static void w(String tag, String message) {
        if (Log.WILL_LOG_WARNING) android.util.Log.w(tag, message);
        logToFile(android.util.Log.WARN, tag, message);
    }

    public static void e(String message) {
        e("WeatherForecastUK", message);
    }

    public static void e(Object sourceObject, String message) {
        e(sourceObject.getClass().getSimpleName() + ": " + message);
    }

    public static void e(String message, Throwable throwable) {
        e("WeatherForecastUK", message, throwable);
    }

    public static void e(Object sourceObject, String message, Throwable throwable) {
        e(sourceObject.getClass().getSimpleName() + ": " + message, throwable);
    }

    protected static void e(String tag, String message) {
        if (Log.WILL_LOG_ERROR) android.util.Log.e(tag, message);
        logToFile(android.util.Log.ERROR, tag, message);
    }

    protected static void e(String tag, String message, Throwable throwable) {
        if (Log.WILL_LOG_ERROR) android.util.Log.e(tag, message, throwable);
        // The throwable reaches logcat only. The captured copy holds just the message.
        logToFile(android.util.Log.ERROR, tag, message);
    }

    public static void unexpectedScenario(Exception exception) {
        // Recording happens only in a non-debug build with Crashlytics enabled. Otherwise a
        // warning is logged instead.
        if (!WeatherForecastUKApplication.DEBUG_MODE && WeatherForecastUKApplication.CRASHLYTICS_ENABLED) {
            Log.d("Recording unexpected scenario: " + exception.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        } else {
            Log.w("Not recording unexpected scenario: " + exception.getMessage());
        }
    }

    public static void recordTraceData(Object source, String customKey, String customValue) {
        if (!WeatherForecastUKApplication.DEBUG_MODE && WeatherForecastUKApplication.CRASHLYTICS_ENABLED) {
            d(source, "Recording Crashlytics trace data.  Key: " + customKey + "  Value: " + customValue);
            // The key is prefixed with the source's simple class name, e.g. "Foo: key".
            FirebaseCrashlytics.getInstance().setCustomKey(source.getClass().getSimpleName() + ": " + customKey, customValue);
        } else {
            d(source, "Not recording Crashlytics trace data.  Key: " + customKey + "  Value: " + customValue);
        }
    }

    /**
     * Allowed event-name characters: letters, digits and underscore only.
     */
    private static Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]+$");

    public static void recordEvent(String eventName) {
        recordEvent(eventName, new HashMap<>());
    }

    public static void recordEvent(String eventName, String paramName, String paramValue) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(paramName, paramValue);

        recordEvent(eventName, eventParams);
    }

    public static void recordEvent(String eventName, Map<String, String> eventParams) {
        if (WeatherForecastUKApplication.getAnalytics() != null && WeatherForecastUKApplication.ANALYTICS_ENABLED) {
            Bundle bundle = new Bundle();

            for (String key : eventParams.keySet()) {
                bundle.putString(key, eventParams.get(key));
            }

            // A bad name is only logged as an error; the event is still passed to logEvent.
            if (eventName.length() > 40 || !pattern.matcher(eventName).matches()) {
                Log.e("Event name must be 40 characters or less and only contain letters, numbers or underscores");
            }

            WeatherForecastUKApplication.getAnalytics().logEvent(eventName, bundle);

            Log.d("Recording analytic event: " + eventName);
        }
        else {
            Log.d("Not recording analytic event: " + eventName);
        }
    }



    /**
     * The colour depends on night mode and on level, and unrecognised levels are marked U.
     * Timestamps show the weekday and the time down to milliseconds.
     */
    private static void logToFile(int logLevel, String tag, String message) {
        if (Log.WILL_LOG_DEBUG) {
            String logLevelString = "";
            if (ThemeHelper.isNightMode()) {
                logLevelString = (logLevel == android.util.Log.ERROR) ? "<font color=#BF3030>E" :
                    (logLevel == android.util.Log.WARN) ? "<font color=#A65800>W" :
                        (logLevel == android.util.Log.INFO) ? "<font color=#7479FF>I" :
                            (logLevel == android.util.Log.DEBUG) ? "<font color=#cccccc>D" :
                                "<font color=#A6A600>U";
            }
            else {
                logLevelString = (logLevel == android.util.Log.ERROR) ? "<font color=#FF0000>E" :
                    (logLevel == android.util.Log.WARN) ? "<font color=#FF8C00>W" :
                        (logLevel == android.util.Log.INFO) ? "<font color=#0000BB>I" :
                            (logLevel == android.util.Log.DEBUG) ? "<font color=#333333>D" :
                                "<font color=#333300>U";
            }

            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("E HH:mm:ss.SSS"));
            htmlLogs.add(timestamp + " " + logLevelString + ": " + tag + " : " + message+"</font>");
            logs.add(timestamp + ": " + tag + " : " + message);
        }
    }

    /**
     * Joins the plain lines with newlines and offers them as message text through a chooser. The
     * new-task flag lets the send screen start as its own task.
     */
    public static void emailLogs(Activity activity) {
        StringBuilder logOutput = new StringBuilder();
        for (String line : logs) {
            logOutput.append(line);
            logOutput.append("\n");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weather.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log Output");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.util.Log.d("WeatherForecastUK", "Emailing log file of size "+logOutput.length());
        intent.putExtra(Intent.EXTRA_TEXT, logOutput.toString());
        activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Returns the live list, so messages logged later show up in it.
     */
    public static List<String> getHtmlLogs() {
        return htmlLogs;
    }

    public static boolean logToExternalFile() {
        return logToExternalFile;
    }

    public static void setLogToExternalFile(boolean logToExternalFile) {
        Log.logToExternalFile = logToExternalFile;
    }

    /**
     * The error switch is not touched. Turning debug off also stops the in-memory capture.
     */
    public static void setWillLogForAllTo(boolean willLog) {
        WILL_LOG_DEBUG = willLog;
        WILL_LOG_INFO = willLog;
        WILL_LOG_WARNING = willLog;
    }
}
