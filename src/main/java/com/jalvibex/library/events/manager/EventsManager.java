/*
 * Routes each incoming event to the store for its kind, and turns a bundle generation plus a list
 * of template paths into per-kind file paths through ResourceStore. Ten stores sit in a map that
 * drives the broadcast calls: setMaxTimestamp, setEventsFilePath and closeEventsFiles. The
 * generation-scoped internal log store is kept out of that map and gets its path only from
 * setGenerationEventFilePath. Write methods resolve paths and delegate to one store. The touch and
 * network writers first read a second store (skipped frames, network supplements) and pass those
 * events along. Construction registers the built-in system trace definitions.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.events.TracesListener;
import com.jalvibex.library.events.TracesProvider;
import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.InternalLogEvent;
import com.jalvibex.library.serverapi.data.event.InternalLogFile;
import com.jalvibex.library.serverapi.data.event.LogEvent;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.serverapi.data.event.Trace;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsManager implements UserEventsManager {

    private static final String sLogTag = EventsManager.class.getSimpleName();

    private enum DataType {
        UserTraces,
        SystemTraces,
        TouchEvents,
        UserGeneralEvents,
        SystemGeneralEvents,
        Logs,
        InternalLogs,
        NetworkEvents,
        NetworkEventsSupplements,
        SkippedFrames;

        /**
         * Each constant maps to its own ResourceStore path getter; every constant has a case, so
         * the null default is not reached by the current constants.
         */
        public static String getFilePath(DataType type,
                                         ResourceStore resourceStore,
                                         int generation,
                                         String templatePath) {
            switch (type) {
                case UserTraces:
                    return resourceStore.getUserTracesFilePath(generation, templatePath);
                case SystemTraces:
                    return resourceStore.getSystemTracesFilePath(generation, templatePath);
                case TouchEvents:
                    return resourceStore.getTouchesFilePath(generation, templatePath);
                case UserGeneralEvents:
                    return resourceStore.getUserGeneralEventsFilePath(generation, templatePath);
                case SystemGeneralEvents:
                    return resourceStore.getSystemGeneralEventsFilePath(generation, templatePath);
                case Logs:
                    return resourceStore.getLogsFilePath(generation, templatePath);
                case InternalLogs:
                    return resourceStore.getInternalLogsFilePath(generation, templatePath);
                case NetworkEvents:
                    return resourceStore.getNetworkEventsFilePath(generation, templatePath);
                case NetworkEventsSupplements:
                    return resourceStore.getNetworkEventsSupplementsFilePath(generation, templatePath);
                case SkippedFrames:
                    return resourceStore.getSkippedFramesFilePath(generation, templatePath);
                default:
                    return null;
            }
        }
    }

    /**
     * Drives every broadcast call; being a HashMap, the order in which stores are visited is
     * unspecified.
     */
    private final HashMap<DataType, BaseEventsStore> mDataTypeToManagerMap = new HashMap<>();

    private final TracesManager mSystemTracesManager;
    private final TracesManager mUserTracesManager;
    private final TouchesManager mTouchesManager;
    private final GeneralEventsManager mSystemEventsManager;
    private final GeneralEventsManager mUserEventsManager;
    private final LogsManager mLogsManager;
    private final InternalLogsManager mFragmentInternalLogsManager;
    private final NetworkEventsManager mNetworkEventsManager;
    private final NetworkEventsManager mNetworkEventsSupplementsManager;
    /**
     * Deliberately absent from the map, so max-timestamp, path switching and closing through the
     * broadcast methods never reach this store.
     */
    private final InternalLogsManager mGenerationInternalLogsManager;
    private final SkippedFramesManager mSkippedFramesManager;

    public EventsManager() {
        mSystemTracesManager = new TracesManager();
        mUserTracesManager = new TracesManager();
        mTouchesManager = new TouchesManager();
        mSystemEventsManager = new GeneralEventsManager();
        mUserEventsManager = new GeneralEventsManager();
        mLogsManager = new LogsManager();
        mFragmentInternalLogsManager = new InternalLogsManager();
        mNetworkEventsManager = new NetworkEventsManager();
        mNetworkEventsSupplementsManager = new NetworkEventsManager();
        mGenerationInternalLogsManager = new InternalLogsManager();
        mSkippedFramesManager = new SkippedFramesManager();

        mDataTypeToManagerMap.put(DataType.SystemTraces, mSystemTracesManager);
        mDataTypeToManagerMap.put(DataType.UserTraces, mUserTracesManager);
        mDataTypeToManagerMap.put(DataType.TouchEvents, mTouchesManager);
        mDataTypeToManagerMap.put(DataType.SystemGeneralEvents, mSystemEventsManager);
        mDataTypeToManagerMap.put(DataType.UserGeneralEvents, mUserEventsManager);
        mDataTypeToManagerMap.put(DataType.Logs, mLogsManager);
        mDataTypeToManagerMap.put(DataType.InternalLogs, mFragmentInternalLogsManager);
        mDataTypeToManagerMap.put(DataType.NetworkEvents, mNetworkEventsManager);
        mDataTypeToManagerMap.put(DataType.NetworkEventsSupplements, mNetworkEventsSupplementsManager);
        mDataTypeToManagerMap.put(DataType.SkippedFrames, mSkippedFramesManager);

        // Runs after all stores exist, because it registers definitions on the system traces
        // store.
        registerSystemTraces();
    }

    // Network Events
    public void addNetworkEvents(NetworkEvent event) {
        // The reason is copied from the custom part to the top-level field before storing, so the
        // stored event carries it directly.
        if (event.custom != null) {
            event.no_body_reason = event.custom.no_body_reason;
        }
        // Supplements go to their own store; writeNetworkEventsJson reads them back and hands them
        // to the main network writer.
        if (event.isSupplement) {
            mNetworkEventsSupplementsManager.addEvent(event, false);
        } else {
            mNetworkEventsManager.addEvent(event, false);
        }
    }

    public void writeNetworkEventsJson(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        // All supplement events for the same generation, templates and minimum timestamp are
        // gathered into memory first, then passed in full to the four-argument write of the main
        // network store.
        ListEventsGatherer<NetworkEvent> allNetworkSupplementEvents = new ListEventsGatherer<>();
        List<String> supplementFilePaths = getPaths(DataType.NetworkEventsSupplements, generation, templatePaths);
        mNetworkEventsSupplementsManager.getEvents(supplementFilePaths, minTimestamp, allNetworkSupplementEvents);

        List<String> filePaths = getPaths(DataType.NetworkEvents, generation, templatePaths);
        mNetworkEventsManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath, allNetworkSupplementEvents.getAll());
    }

    // Logs
    public void addLog(String message) {
        addLog(message, null);
    }

    public void addLog(String message, JalvibexLogLevel level) {
        // A null level falls back to the logs store default, which is Info.
        level = level != null ? level : mLogsManager.getDefaultLogLevel();
        LogEvent logEvent = new LogEvent().withLevel(level.getIntValue()).withMessage(message);
        addLog(logEvent);
    }

    public void addLogs(List<LogEvent> events) {
        mLogsManager.addEvents(events);
    }

    public void addLog(LogEvent event) {
        mLogsManager.addEvent(event, false);
    }

    public void addInternalLog(InternalLogEvent event) {
        // Only Scope.Fragment goes to the fragment store; any other scope, including null, lands
        // in the generation store.
        if (event.scope == Scope.Fragment) {
            mFragmentInternalLogsManager.addEvent(event, false);
        } else {
            mGenerationInternalLogsManager.addEvent(event, false);
        }
    }

    public void writeLogsToFile(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        List<String> filePaths = getPaths(DataType.Logs, generation, templatePaths);
        mLogsManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath);
    }

    /**
     * Builds one internal log document: fragment logs for the given templates and minimum
     * timestamp, followed by logs from the resource store's sorted generation log files. Failures
     * inside the try are not thrown to the caller. Instead a version-1 document is returned that
     * holds only the event produced by logging the exception.
     */
    public String getInternalLogsJson(int generation, List<String> templatePaths, long minTimestamp) throws IOException {
        try {
            List<String> filePaths = getPaths(DataType.InternalLogs, generation, templatePaths);
            InternalLogFile internalLogFile =
                    mFragmentInternalLogsManager.getInternalLogFile(filePaths, minTimestamp);
            File[] generationLogFiles = JalvibexEnvironment.getInstance().getResourceStore().
                    getSortedGenerationsLogFiles(true);
            List<String> generationPaths = getPaths(generationLogFiles);
            InternalLogFile generationLogFile =
                    mGenerationInternalLogsManager.getInternalLogFile(generationPaths, 0);
            // Generation logs are appended after the fragment logs, so fragment entries come first
            // in the output list.
            internalLogFile.logs.addAll(generationLogFile.logs);
            return JsonUtils.convertToString(internalLogFile.toJsonObject());
        } catch (Exception ex) {
            InternalLogEvent internalLogEvent = LogWrapper.logException(sLogTag, "Failed to get internal log for sending", ex, Scope.Generation);
            InternalLogFile logFileToReturn = new InternalLogFile();
            logFileToReturn.version = 1;
            logFileToReturn.logs = new ArrayList<>();
            logFileToReturn.logs.add(internalLogEvent);
            return JsonUtils.convertToString(logFileToReturn.toJsonObject());
        }
    }

    // General Events
    public void addSystemEvent(GeneralEvent event, boolean planIfCannotAddNow) {
        // Unlike the other adders, which always pass false, this one forwards the caller's
        // planIfCannotAddNow.
        mSystemEventsManager.addEvent(event, planIfCannotAddNow);
    }

    public void writeSystemEventsToFile(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        List<String> filePaths = getPaths(DataType.SystemGeneralEvents, generation, templatePaths);
        mSystemEventsManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath);
    }

    public void writeUserEventsToFile(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        List<String> filePaths = getPaths(DataType.UserGeneralEvents, generation, templatePaths);
        mUserEventsManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath);
    }

    @Override
    public void addUserEvent(GeneralEvent event) {
        mUserEventsManager.addEvent(event, false);
    }


    // User Traces
    @Override
    public boolean addUserTraceEvent(String traceName, TraceEvent traceEvent) {
        // The store's acceptance result is returned unchanged to the caller.
        return mUserTracesManager.addTrace(traceName, traceEvent);
    }

    public void writeUserTracesToFile(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        List<String> filePaths = getPaths(DataType.UserTraces, generation, templatePaths);
        mUserTracesManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath);
    }


    // System Traces
    public Object getLastSystemTraceValue(String traceName) {
        return mSystemTracesManager.getLastTraceValue(traceName);
    }

    public boolean addSystemTrace(String traceName, TraceEvent traceEvent) {
        return mSystemTracesManager.addTrace(traceName, traceEvent);
    }

    public void writeSystemTracesToFile(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        List<String> filePaths = getPaths(DataType.SystemTraces, generation, templatePaths);
        mSystemTracesManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath);
    }

    public void setSystemTracesProvider(TracesProvider tracesProvider) {
        mSystemTracesManager.setTracesProvider(tracesProvider);
    }

    public void setSystemTracesListener(TracesListener listener) {
        mSystemTracesManager.setListener(listener);
    }

    public void setMaxTimestamp(long maxTimestamp) {
        // Reaches only the ten mapped stores; the generation internal log store keeps its own
        // bound.
        for (BaseEventsStore manager : mDataTypeToManagerMap.values()) {
            manager.setMaxTimestamp(maxTimestamp);
        }
    }

    public void setEventsFilePath(String templatePath,
                                  long timestamp,
                                  boolean generationFragmentFile) {
        ResourceStore resourceStore = JalvibexEnvironment.getInstance().getResourceStore();
        // Each mapped store gets the path for its kind, built from the template and the resource
        // store's current bundle generation rather than a caller-supplied one. All stores share
        // the same timestamp and flag. For example, one template yields ten different per-kind
        // paths.
        for (Map.Entry<DataType, BaseEventsStore> eventsStoreEntry : mDataTypeToManagerMap.entrySet()) {
            String file = DataType.getFilePath(
                    eventsStoreEntry.getKey(),
                    resourceStore,
                    resourceStore.getCurrentBundleGeneration(),
                    templatePath);
            eventsStoreEntry.getValue().setEventsFilePath(file, timestamp, generationFragmentFile);
        }
    }

    public void setGenerationEventFilePath(String bundleId) {
        // The path comes from the bundle id; the timestamp is fixed at 0 and the
        // generation-fragment flag at true.
        String generationInternalLogsFilePath = JalvibexEnvironment.getInstance().getResourceStore().getGenerationInternalLogsFilePath(bundleId);
        mGenerationInternalLogsManager.setEventsFilePath(generationInternalLogsFilePath, 0, true);
    }

    public void closeEventsFiles() {
        // The generation internal log store is not in the map, so its file stays open here.
        for (BaseEventsStore manager : mDataTypeToManagerMap.values()) {
            manager.closeEventsFile();
        }
    }

    // Touches
    public void addTouchEvent(TouchEvent event) {
        mTouchesManager.addEvent(event, false);
    }

    public void writeTouchEventsJson(int generation, List<String> templatePaths, long minTimestamp, String outputFilePath) throws IOException {
        // Skipped-frame events are read for the same generation, templates and minimum timestamp
        // before the touch file is written, and are passed to the touch writer together with the
        // touch file paths.
        List<SkipFrameEvent> frameEvents = mSkippedFramesManager.getEvents(getPaths(DataType.SkippedFrames, generation, templatePaths), minTimestamp);
        List<String> filePaths = getPaths(DataType.TouchEvents, generation, templatePaths);
        mTouchesManager.writeEventsToFile(filePaths, minTimestamp, outputFilePath, frameEvents);
    }

    // Skipped frames

    public void addSkippedFrameEvent(SkipFrameEvent event) {
        mSkippedFramesManager.addEvent(event, false);
    }

    /* Utils */
    private List<String> getPaths(File[] files) {
        // File order is preserved, so the sorted order from the resource store carries through to
        // reading.
        List<String> resultList = new ArrayList<>(files.length);
        for (File file : files) {
            resultList.add(file.getPath());
        }
        return resultList;
    }

    private List<String> getPaths(DataType dataType, int generation, List<String> templatePaths) {
        ResourceStore resourceStore = JalvibexEnvironment.getInstance().getResourceStore();
        // Yields one path per template in the same order; two templates at generation 3 give two
        // paths for that kind, each built for generation 3.
        List<String> result = new ArrayList<>(templatePaths.size());
        for (int index = 0; index < templatePaths.size(); index++) {
            result.add(DataType.getFilePath(dataType, resourceStore, generation, templatePaths.get(index)));
        }
        return result;
    }

    /**
     * toString returns the lowercase wire value instead of the constant name.
     */
    public enum Capture {
        Paused("paused"),
        Active("active");

        private String mStringValue;

        Capture(String stringValue) {
            mStringValue = stringValue;
        }

        public String toString() {
            return mStringValue;
        }
    }

    public enum AppState {
        Foreground("foreground"),
        Background("background");

        private String mStringValue;

        AppState(String stringValue) {
            mStringValue = stringValue;
        }

        public String toString() {
            return mStringValue;
        }

        /**
         * Matching is exact and case-sensitive against toString: "foreground" gives Foreground,
         * while "Foreground", unknown strings and null all give null.
         */
        public static AppState fromStringValue(String stringValue) {
            AppState[] values = AppState.values();
            for (AppState value : values) {
                if (value.toString().equals(stringValue)) {
                    return value;
                }
            }

            return null;
        }
    }

    /**
     * Registers ten system trace definitions on the system traces store. Three of them are
     * string-typed: view, network and app_state. The other seven are number-typed.
     */
    private void registerSystemTraces() {
        Trace trace = new Trace().withType(Trace.Type.String.toString()).withName("view");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("cpu");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("app_cpu");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("ram_mem_system_free");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("disk_mem_free");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("sd_card_total");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("sd_card_free");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.String.toString()).withName("network");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.String.toString()).withName("app_state");
        mSystemTracesManager.registerTrace(trace);

        trace = new Trace().withType(Trace.Type.Number.toString()).withName("orientation");
        mSystemTracesManager.registerTrace(trace);
    }
}
