/*
 * Keeps events in memory after the updater step; events the updater turns into null are dropped.
 */
package com.jalvibex.library.events.gatherer;

import com.jalvibex.library.serverapi.data.event.Event;

import java.util.ArrayList;
import java.util.List;

public class ListEventsGatherer<T extends Event> extends BaseEventsGatherer<T> {

    private final List<T> mList = new ArrayList<>();

    @Override
    public void add(T event) {

        T updatedEvent = updateEvent(event);

        if (updatedEvent != null) {
            mList.add(updatedEvent);
        }
    }

    public List<T> getAll() {

        // Returns the live list, so later adds show up in it.
        return mList;
    }
}
