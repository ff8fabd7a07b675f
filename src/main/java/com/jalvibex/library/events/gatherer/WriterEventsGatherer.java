/*
 * Streams events to a writer as JSON objects separated by commas, after the updater step. No
 * enclosing brackets are written here.
 */
package com.jalvibex.library.events.gatherer;

import com.jalvibex.library.json.JsonConvertible;
import com.jalvibex.library.json.JsonUtils;

import java.io.IOException;
import java.io.Writer;

public class WriterEventsGatherer<T extends JsonConvertible> extends BaseEventsGatherer<T> {

    private final Writer mWriter;
    private boolean mIsFirstEventAdded;

    public WriterEventsGatherer(Writer writer) {

        mWriter = writer;
    }

    @Override
    public void add(T event) throws IOException {

        T updatedEvent = updateEvent(event);

        if (updatedEvent != null) {

            if (mIsFirstEventAdded) {
                // A comma goes only between events, never before the first.
                mWriter.append(',');
            }

            String eventJson = JsonUtils.convertToString(updatedEvent.toJsonObject());
            mWriter.append(eventJson);

            // The flag is set only after an event is written, so dropped events add no stray
            // comma.
            mIsFirstEventAdded = true;
        }
    }
}
