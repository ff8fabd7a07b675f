/*
 * Swaps an incoming network event for a matching supplement from a list given up front.
 * Supplements are grouped by id. update returns the first supplement with the same id and type
 * whose custom field is set, after copying the incoming timestamp onto it, and otherwise returns
 * the incoming event.
 */
package com.jalvibex.library.events.gatherer;

import com.jalvibex.library.serverapi.data.event.NetworkEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetBodyEventUpdater implements EventUpdater<NetworkEvent> {

    private final HashMap<String, List<NetworkEvent>> mIdToEventSupplementsMap = new HashMap<>();

    public SetBodyEventUpdater(List<NetworkEvent> headers) {

        if (headers != null) {
            for (NetworkEvent eventSupplement : headers) {

                // Supplements sharing an id keep their list order, which decides which one update
                // picks first.
                List<NetworkEvent> eventsForId = mIdToEventSupplementsMap.get(eventSupplement.id);

                if (eventsForId == null) {
                    eventsForId = new ArrayList<>();
                }

                eventsForId.add(eventSupplement);
                mIdToEventSupplementsMap.put(eventSupplement.id, eventsForId);
            }
        }
    }

    @Override
    public NetworkEvent update(NetworkEvent headerFull) {

        List<NetworkEvent> eventsForId = mIdToEventSupplementsMap.get(headerFull.id);

        if (eventsForId != null) {

            for (NetworkEvent headerFullMaybeFull : eventsForId) {

                if (headerFullMaybeFull != null &&
                        headerFullMaybeFull.custom != null &&
                        headerFull.type.equals(headerFullMaybeFull.type)) {

                    // The stored supplement itself is changed, so a later event with the same id
                    // and type gets the same instance back with that event's timestamp.
                    headerFullMaybeFull.timestamp = headerFull.timestamp;
                    return headerFullMaybeFull;
                }
            }
        }

        return headerFull;
    }
}
