/*
 * Routes library log messages to Android's logcat, gated by the public debug flag. The scoped
 * variants also record them as InternalLogEvent entries in the environment's events manager. Those
 * events are recorded only while the environment has current video info, and they carry its bundle
 * id, the given scope and a numeric level. The ...Changed methods remember the last message per
 * tag, so a repeated identical message is emitted once.
 */
package com.jalvibex.library.util;

import android.util.Log;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.serverapi.data.event.InternalLogEvent;
import com.jalvibex.library.serverapi.data.event.LogEvent;
import com.jalvibex.library.serverapi.data.event.Scope;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;

public class LogWrapper {
    /**
     * Gates only logcat output; internal events are recorded whatever its value.
     */
    public static boolean debug = false;

    /**
     * Logs only when msg differs from the last message stored for this tag. The map is shared with
     * warnChanged, so an info and a warn under the same tag overwrite each other's last message.
     */
    public static void infoChanged(String tag, String msg) {
        String lastMessage = sLastLogForTagMap.get(tag);
        if (!ObjectUtils.equals(lastMessage, msg)) {
            sLastLogForTagMap.put(tag, msg);
            LogWrapper.info(tag, msg);
        }
    }

    public static void warnChanged(String tag, String msg, Scope scope) {
        String lastMessage = sLastLogForTagMap.get(tag);
        if (!ObjectUtils.equals(lastMessage, msg)) {
            sLastLogForTagMap.put(tag, msg);
            LogWrapper.warn(tag, msg, scope);
        }
    }

    /**
     * Logcat only; this overload records no internal event.
     */
    public static void info(String tag, String msg) {
        if (debug){
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Scope scope) {
        info(tag, msg);

        // Without current video info there is no bundle id to attach, so only logcat output
        // happens.
        if (JalvibexEnvironment.getInstance().getCurrentVideoInfo() != null) {
            LogEvent logEvent = new InternalLogEvent()
                    .withBundleId(JalvibexEnvironment.getInstance().getCurrentVideoInfo().getBundleId())
                    .withScope(scope)
                    .withLevel(JalvibexLogLevel.Info.getIntValue())
                    .withMessage(MessageFormat.format("{0}: {1}", tag, msg));
            JalvibexEnvironment.getInstance().getEventsManager().addInternalLog((InternalLogEvent) logEvent);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug){
            Log.d(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (debug){
            Log.v(tag, msg);
        }
    }

    /**
     * Defaults the scope to Fragment.
     */
    public static void warn(String tag, String msg) {
        warn(tag, msg, Scope.Fragment);
    }

    public static void warn(String tag, String msg, Scope scope) {
        if (debug){
            Log.w(tag, msg);
        }

        if (JalvibexEnvironment.getInstance().getCurrentVideoInfo() != null) {
            LogEvent logEvent = new InternalLogEvent()
                    .withBundleId(JalvibexEnvironment.getInstance().getCurrentVideoInfo().getBundleId())
                    .withScope(scope)
                    .withLevel(JalvibexLogLevel.Warning.getIntValue())
                    .withMessage(MessageFormat.format("{0}: {1}", tag, msg));
            JalvibexEnvironment.getInstance().getEventsManager().addInternalLog((InternalLogEvent) logEvent);
        }
    }

    /**
     * Defaults the scope to Fragment.
     */
    public static InternalLogEvent logException(String tag, String msg, Throwable tr) {
        return logException(tag, msg, tr, Scope.Fragment);
    }

    /**
     * Returns the recorded event when there is current video info. Otherwise it returns a new
     * blank InternalLogEvent that was never recorded, so the result is never null.
     */
    public static InternalLogEvent logException(String tag, String msg, Throwable tr, Scope scope) {
        if (debug){
            if (tr == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, tr);
            }
        }

        String internalLogMessage;
        if (tr == null) {
            internalLogMessage = MessageFormat.format("{0}: {1}", tag, msg);
        } else {
            // CrashInfo is built from the calling thread and the throwable, and its string form is
            // appended, giving "Tag: msg. Throwable: ...".
            CrashInfo crashInfo = new CrashInfo(Thread.currentThread(), tr);
            internalLogMessage = MessageFormat.format("{0}: {1}. Throwable: {2}", tag, msg, crashInfo);
        }

        InternalLogEvent internalLogEvent;
        if (JalvibexEnvironment.getInstance().getCurrentVideoInfo() != null) {
            LogEvent logEvent = new InternalLogEvent()
                    .withBundleId(JalvibexEnvironment.getInstance().getCurrentVideoInfo().getBundleId())
                    .withScope(scope)
                    .withLevel(JalvibexLogLevel.Error.getIntValue())
                    .withMessage(internalLogMessage);
            JalvibexEnvironment.getInstance().getEventsManager().addInternalLog((InternalLogEvent) logEvent);
            internalLogEvent = (InternalLogEvent) logEvent;
        } else {
            internalLogEvent = new InternalLogEvent();
        }

        return internalLogEvent;
    }

    private LogWrapper() {

    }

    /**
     * Maps each tag to the last message logged through infoChanged or warnChanged. It is declared
     * last but is static, so it is initialized when the class loads, before any of its methods
     * run.
     */
    private static final ConcurrentHashMap<String, String> sLastLogForTagMap = new ConcurrentHashMap<>();
}
