/*
 * Stores internal log events and limits how many one fragment can hold. The counter is reset
 * whenever the events file path changes. The 201st accepted event is replaced by a marker copy,
 * and later events are refused until the next path change. Reading produces a version-1
 * InternalLogFile; EventsManager also uses getInternalLogFile directly to merge fragment and
 * generation logs.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.InternalLogEvent;
import com.jalvibex.library.serverapi.data.event.InternalLogFile;

import java.io.IOException;
import java.util.List;

class InternalLogsManager extends SimpleEventsStore<InternalLogEvent> {
    private static final String sLogTag = InternalLogsManager.class.getSimpleName();
    private static final int EVENTS_FILE_VERSION = 1;
    private static final int MAX_EVENTS_IN_FRAGMENT = 200;

    /**
     * Counts events accepted since the last path switch; it grows only when the parent store
     * reports success.
     */
    private volatile int mEventsInFragmentCount;

    public InternalLogsManager() {
        super(sLogTag);
    }

    public InternalLogFile getInternalLogFile(List<String> filePaths, long minTimestamp) throws IOException {
        InternalLogFile internalLogFile = new InternalLogFile();
        internalLogFile.version = EVENTS_FILE_VERSION;
        waitForCloseFileFuture(sLogTag);
        ListEventsGatherer<InternalLogEvent> events = new ListEventsGatherer<>();
        getEvents(filePaths, minTimestamp, events);
        internalLogFile.logs = events.getAll();
        return internalLogFile;
    }

    @Override
    public String getEventsJson(List<String> filePaths, long minTimestamp) throws IOException {
        InternalLogFile internalLogFile = getInternalLogFile(filePaths, minTimestamp);
        return JsonUtils.convertToString(internalLogFile.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> files, long minTimestamp, String outputFilePath) throws IOException {
        writeEventsToFile(files, minTimestamp, outputFilePath, "events", EVENTS_FILE_VERSION);
    }

    @Override
    public void setEventsFilePath(String filePath, long timestamp, boolean generationFragmentFile) {
        // The count is cleared before delegating, so the new file starts with a fresh allowance.
        mEventsInFragmentCount = 0;
        super.setEventsFilePath(filePath, timestamp, generationFragmentFile);
    }

    @Override
    protected boolean addEventInternal(InternalLogEvent event, boolean planIfCannotAddNow) {
        boolean isAdded = false;
        // Events past the maximum timestamp are rejected before any counting.
        if (!isActual(event)) {
            return isAdded;
        }

        InternalLogEvent processedEvent = event;
        // Counts 0 to 199 store events unchanged, 200 events in all. At count 200 a copy with a
        // marker message is stored instead and the count becomes 201. If the marker is rejected
        // the count stays 200, and the next event gets the marker instead.
        if (mEventsInFragmentCount == MAX_EVENTS_IN_FRAGMENT) {
            processedEvent = new InternalLogEvent(event);
            processedEvent.withMessage("Too many internal logs for the fragment.");
        } else if(mEventsInFragmentCount > MAX_EVENTS_IN_FRAGMENT) {
            return isAdded;
        }

        isAdded = super.addEventInternal(processedEvent, planIfCannotAddNow);
        if (isAdded) {
            mEventsInFragmentCount += 1;
        }

        return isAdded;
    }
}
