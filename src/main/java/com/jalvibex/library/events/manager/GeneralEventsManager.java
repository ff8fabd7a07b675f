/*
 * Stores general events; EventsManager uses one instance for user events and one for system
 * events. Reading produces a version-1 GeneralEventFile, and writing to a file uses version 1 with
 * the events under "events".
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.GeneralEventFile;

import java.io.IOException;
import java.util.List;

class GeneralEventsManager extends SimpleEventsStore<GeneralEvent> {
    private static final String sLogTag = GeneralEventsManager.class.getSimpleName();
    private static final int EVENTS_FILE_VERSION = 1;

    public GeneralEventsManager() {
        super(sLogTag);
    }

    @Override
    public String getEventsJson(List<String> filePaths, long minTimestamp) throws IOException {

        GeneralEventFile generalEventFile = new GeneralEventFile();
        generalEventFile.version = EVENTS_FILE_VERSION;
        // Blocks on any queued file close before reading, so the file being closed is complete
        // when read.
        waitForCloseFileFuture(sLogTag);
        ListEventsGatherer<GeneralEvent> events = new ListEventsGatherer<>();
        getEvents(filePaths, minTimestamp, events);
        generalEventFile.events = events.getAll();
        return JsonUtils.convertToString(generalEventFile.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> files, long minTimestamp, String outputFilePath) throws IOException {
        writeEventsToFile(files, minTimestamp, outputFilePath, "events", EVENTS_FILE_VERSION);
    }
}
