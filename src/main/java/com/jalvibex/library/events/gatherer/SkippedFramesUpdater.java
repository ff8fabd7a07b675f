/*
 * Drops touch events that fall inside periods when frames were skipped. The constructor cleans the
 * given Start/End marker list in place, then update tests each touch timestamp against a leading
 * End, a trailing Start and each Start/End pair. Every boundary is moved 50 ms inward, so touches
 * close to an edge are kept.
 */
package com.jalvibex.library.events.gatherer;

import androidx.annotation.VisibleForTesting;

import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SkippedFramesUpdater implements EventUpdater<TouchEvent> {

    public static final int ASYNC_TOLERANCE_MS = 50;

    private List<SkipFrameEvent> mSkipFrameEvents;

    public SkippedFramesUpdater(List<SkipFrameEvent> skippedFrameEvents) {

        mSkipFrameEvents = skippedFrameEvents;

        if (mSkipFrameEvents != null) {
            // Repair inconsistent sequences of skip frame events.
            removeRepetitiveTypes();
            removeZeroDurationIntervals();
        }
    }

    @Override
    public TouchEvent update(TouchEvent event) {

        // A null event is returned as null.
        if (CollectionUtils.isNullOrEmpty(mSkipFrameEvents) || event == null) {
            return event;
        }

        for (int i = 0; i < mSkipFrameEvents.size(); i++) {

            SkipFrameEvent currentEvent = mSkipFrameEvents.get(i);

            if (i == 0 && currentEvent.type == SkipFrameEvent.Type.End) {
                // A leading End means the list opens mid-interval; touches more than 50 ms before
                // it are dropped.
                if (event.timestamp < (currentEvent.timestamp - ASYNC_TOLERANCE_MS)) {
                    return null;
                }
            }

            if (i == (mSkipFrameEvents.size() - 1) && currentEvent.type == SkipFrameEvent.Type.Start) {
                if (event.timestamp > (currentEvent.timestamp + ASYNC_TOLERANCE_MS)) {
                    return null;
                }
            }

            if (i + 1 < mSkipFrameEvents.size() && currentEvent.type == SkipFrameEvent.Type.Start) {

                SkipFrameEvent nextEvent = mSkipFrameEvents.get(i + 1);

                // Example: for Start at 1000 and End at 2000, a touch at 1040 is kept (not above
                // 1050), one at 1500 is dropped, and one at 1960 is kept (not below 1950).
                if (event.timestamp > (currentEvent.timestamp + ASYNC_TOLERANCE_MS) &&
                        (event.timestamp < (nextEvent.timestamp - ASYNC_TOLERANCE_MS))) {
                    return null;
                }

                // Skips the End just used as this pair's closing marker.
                i++;
            }
        }

        return event;
    }

    @VisibleForTesting
    public ArrayList<SkipFrameEvent> getSkipFrameEvents() {

        return new ArrayList<>(mSkipFrameEvents);
    }

    /**
     * In a run of Starts the first is kept, and in a run of Ends the last is kept, so each
     * interval takes its widest span. Example: Start@100, Start@120, End@200, End@250 becomes
     * Start@100, End@250.
     */
    private void removeRepetitiveTypes() {

        int startEventIndex = 0;
        SkipFrameEvent.Type currentIntervalType = null;

        for (int i = 0; i < mSkipFrameEvents.size(); i++) {

            SkipFrameEvent event = mSkipFrameEvents.get(i);
            int lastEventIndex = 0;
            int removeCount = 0;

            if (event.type != currentIntervalType && currentIntervalType != null) {

                lastEventIndex = i - 1;
                removeCount = i - startEventIndex - 1;

            } else if (i == mSkipFrameEvents.size() - 1) {

                lastEventIndex = i;
                removeCount = i - startEventIndex;
            }

            for (int j = 0; j < removeCount; j++) {

                if (currentIntervalType == SkipFrameEvent.Type.Start) {

                    mSkipFrameEvents.remove(lastEventIndex);
                    lastEventIndex--;

                } else {

                    mSkipFrameEvents.remove(startEventIndex);
                }

                // Stepping i back once per removal keeps it on the same event after the earlier
                // elements shift left.
                i--;
            }

            if (event.type != currentIntervalType) {

                currentIntervalType = event.type;
                // After the removals, i is this event's new index, which marks the start of the
                // next run.
                startEventIndex = i;
            }
        }
    }

    private void removeZeroDurationIntervals() {
        int i = 0;

        while (i < mSkipFrameEvents.size()) {

            // skip until a Start event followed by an End event
            if (mSkipFrameEvents.get(i).type != SkipFrameEvent.Type.Start ||
                    (i + 1 >= mSkipFrameEvents.size()) ||
                    mSkipFrameEvents.get(i + 1).type != SkipFrameEvent.Type.End) {

                i++;
                continue;
            }

            // remove the pair if the interval has zero duration
            if (mSkipFrameEvents.get(i).timestamp == mSkipFrameEvents.get(i + 1).timestamp) {

                mSkipFrameEvents.remove(i);
                // The same index is removed twice because the End shifts into the Start's place.
                mSkipFrameEvents.remove(i);
            } else {

                // go to next pair
                i += 2;
            }
        }
    }
}
