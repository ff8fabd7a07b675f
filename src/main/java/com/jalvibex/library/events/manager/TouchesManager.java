/*
 * Exports stored touch events. getEventsJson collects matching events into a TouchFile in memory,
 * while the writeEventsToFile overloads stream them into a file shaped
 * {"events":[...],"version":1}. Only events with a timestamp at or above the filter are kept, and
 * listed events files that don't exist are skipped.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.events.gatherer.SkippedFramesUpdater;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.serverapi.data.event.TouchFile;

import java.io.IOException;
import java.util.List;

/**
 * Manages a list of {@link TouchEvent} events.
 */
class TouchesManager extends SimpleEventsStore<TouchEvent> {
    private static final String sLogTag = TouchesManager.class.getSimpleName();

    private static final int EVENTS_FILE_VERSION = 1;

    public TouchesManager() {
        super(sLogTag);
    }

    @Override
    public String getEventsJson(List<String> eventsToArchive, long filterTimestamp) throws IOException {
        TouchFile result = new TouchFile();
        result.version = EVENTS_FILE_VERSION;
        // Waits for the close task queued by closeEventsFile, so the closed file's final records
        // are on disk before getEvents reads them.
        waitForCloseFileFuture(sLogTag);
        ListEventsGatherer<TouchEvent> gatherer = new ListEventsGatherer<TouchEvent>();
        getEvents(eventsToArchive, filterTimestamp, gatherer);
        result.events = gatherer.getAll();
        return JsonUtils.convertToString(result.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile) throws IOException {
        // Reaches the base writer through the five-argument overload, which hands the writer
        // gatherer a null updater.
        writeEventsToFile(eventsFiles, filterTimestamp, outputFile, "events", EVENTS_FILE_VERSION);
    }

    public void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile,
                                  List<SkipFrameEvent> skipFrameEvents) throws IOException {
        // Same output, but the writer gatherer is given a SkippedFramesUpdater built from
        // skipFrameEvents.
        writeEventsToFile(eventsFiles, filterTimestamp, outputFile, "events", EVENTS_FILE_VERSION,
                new SkippedFramesUpdater(skipFrameEvents));
    }
}
