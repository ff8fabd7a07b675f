package com.jalvibex.library.events.manager;

import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.events.gatherer.ListEventsGatherer;

import java.io.IOException;
import java.util.List;

/**
 * Skipped frame events manager. A synthetic event is dropped unless it follows an accepted event
 * of a different type; all other events are passed through.
 */
class SkippedFramesManager extends SimpleEventsStore<SkipFrameEvent> {
    private static final String sLogTag = SkippedFramesManager.class.getSimpleName();

    /**
     * Read and written only in addEventInternal, which addEvent and addEvents call while holding
     * mEventsSyncObject.
     */
    private SkipFrameEvent mPreviousEvent;

    SkippedFramesManager() {
        super(sLogTag);
    }

    @Override
    public String getEventsJson(List<String> eventsFiles, long filterTimestamp) throws IOException {
        // This store has no JSON form; use getEvents instead.
        throw new UnsupportedOperationException(SkippedFramesManager.class.getSimpleName()
                + " does not support getEventsJson() operation");
    }

    @Override
    protected boolean addEventInternal(SkipFrameEvent skipFrameEvent, boolean planIfCannotAddNow) {
        boolean isEventAdded;
        // A synthetic event is dropped when nothing came before it or when the previous event has
        // the same type. Non-synthetic events are always passed on.
        if (skipFrameEvent.isSynthetic && (mPreviousEvent == null || mPreviousEvent.type == skipFrameEvent.type)) {
            isEventAdded = false;
        } else {
            // The event becomes the previous one even if the isActual check in super then rejects
            // it.
            mPreviousEvent = skipFrameEvent;
            isEventAdded = super.addEventInternal(skipFrameEvent, planIfCannotAddNow);
        }

        return isEventAdded;
    }

    public List<SkipFrameEvent> getEvents(List<String> eventsFiles, long filterTimestamp) throws IOException {
        // Files are read only after the pending close task has finished. Events come back in file
        // order, filtered by timestamp.
        waitForCloseFileFuture(sLogTag);

        ListEventsGatherer<SkipFrameEvent> gatherer = new ListEventsGatherer<SkipFrameEvent>();
        getEvents(eventsFiles, filterTimestamp, gatherer);
        return gatherer.getAll();
    }

    @Override
    public void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile) throws IOException {
        throw new UnsupportedOperationException(SkippedFramesManager.class.getSimpleName()
                + " does not support writeEventsToFile() operation");
    }
}
