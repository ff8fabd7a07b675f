/*
 * Stores user log events. Reading produces a version-1 LogFile, and writing to a file uses version
 * 1 with the entries under "logs".
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.LogEvent;
import com.jalvibex.library.serverapi.data.event.LogFile;

import java.io.IOException;
import java.util.List;

public class LogsManager extends SimpleEventsStore<LogEvent> {

    private static final String sLogTag = LogsManager.class.getSimpleName();

    private static final int LOG_FILE_VERSION = 1;

    public LogsManager() {
        super(sLogTag);
    }

    @Override
    public String getEventsJson(List<String> filePaths, long minTimestamp) throws IOException {
        LogFile logFile = new LogFile();
        logFile.version = LOG_FILE_VERSION;
        // Any queued file close finishes before the files are read.
        waitForCloseFileFuture(sLogTag);
        ListEventsGatherer<LogEvent> events = new ListEventsGatherer<>();
        getEvents(filePaths, minTimestamp, events);
        logFile.logs = events.getAll();
        return JsonUtils.convertToString(logFile.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> files, long minTimestamp, String outputFilePath) throws IOException {
        writeEventsToFile(files, minTimestamp, outputFilePath, "logs", LOG_FILE_VERSION);
    }

    /**
     * EventsManager.addLog uses this level when the caller passes none.
     */
    public JalvibexLogLevel getDefaultLogLevel() {
        return JalvibexLogLevel.Info;
    }
}
