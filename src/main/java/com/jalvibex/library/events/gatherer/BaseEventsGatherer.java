/*
 * Holds an optional updater that can rewrite or drop each event before a subclass stores it;
 * without one, events pass through unchanged.
 */
package com.jalvibex.library.events.gatherer;

public abstract class BaseEventsGatherer<T> implements EventsGatherer<T> {

    private EventUpdater<T> mEventUpdater;

    @Override
    public void setEventUpdater(EventUpdater<T> updater) {

        mEventUpdater = updater;
    }

    protected T updateEvent(T event) {

        return mEventUpdater != null ? mEventUpdater.update(event) : event;
    }
}
