/*
 * Exports stored network events, either as one JSON string built in memory or streamed straight
 * into an output file. Both paths read the length-prefixed serialized chunks of the listed events
 * files through the inherited getEvents. They keep only events whose timestamp is at or above
 * filterTimestamp.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.events.gatherer.ListEventsGatherer;
import com.jalvibex.library.events.gatherer.SetBodyEventUpdater;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.jalvibex.library.serverapi.data.event.NetworkEventFile;

import java.io.IOException;
import java.util.List;

class NetworkEventsManager extends SimpleEventsStore<NetworkEvent> {
    private static final String sLogTag = NetworkEventsManager.class.getSimpleName();

    /**
     * Emitted as the "version" value both in the JSON string and in the streamed file's end tag.
     */
    private static final int EVENTS_FILE_VERSION = 1;
    
    protected NetworkEventsManager() {
        super(sLogTag);
    }

    @Override
    public String getEventsJson(List<String> eventsToArchive, long filterTimestamp) throws IOException {
        NetworkEventFile result = new NetworkEventFile();
        result.version = EVENTS_FILE_VERSION;
        // Must precede getEvents: it waits for the close task queued by closeEventsFile, so the
        // closed file's final records are on disk before they are read.
        waitForCloseFileFuture(sLogTag);
        ListEventsGatherer<NetworkEvent> gatherer = new ListEventsGatherer<NetworkEvent>();
        getEvents(eventsToArchive, filterTimestamp, gatherer);
        result.events = gatherer.getAll();
        return JsonUtils.convertToString(result.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile) throws IOException {
        // Passes a null event list into the SetBodyEventUpdater given to the writer gatherer.
        writeEventsToFile(eventsFiles, filterTimestamp, outputFile, null);
    }

    void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile,
                           List<NetworkEvent> networkEvents) throws IOException {
        writeEventsToFile(eventsFiles, filterTimestamp, outputFile, "events", EVENTS_FILE_VERSION,
                new SetBodyEventUpdater(networkEvents));
    }
}
