/*
 * Pairs a coordinate value with the time it was recorded, and getActualCoordinates picks the
 * values that were in effect during a time window. Each entry is taken to hold from its own
 * timestamp until the next entry's timestamp. The backward scan stops at the first pair lying
 * wholly before the window, so it gives that selection only when the list is ordered by ascending
 * timestamp.
 */
package com.jalvibex.library.privacy;

import com.jalvibex.library.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class CoordinatesInfo<T> implements HasTimestamp {

    public final T Coordinates;
    public final long Timestamp;

    CoordinatesInfo(T coordinates, long timestamp) {
        Coordinates = coordinates;
        Timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return Timestamp;
    }

    @SuppressWarnings({"StatementWithEmptyBody", "UnnecessaryLabelOnBreakStatement"})
    public static <T> List<T> getActualCoordinates(List<? extends CoordinatesInfo<T>> coordinates,
                                                          long startTime,
                                                          long endTime) {
        // TODO: Quick test shown like this method works strange, need to define usage strategies here
        final List<T> currentScreenInfos = new ArrayList<>();

        // Walks adjacent pairs from newest to oldest, so results come out newest first; with fewer
        // than two entries the loop does not run.
        for (int i = coordinates.size() - 1; i > 0; i--) {
            final CoordinatesInfo<T> prev = coordinates.get(i - 1);
            final CoordinatesInfo<T> cur = coordinates.get(i);

            // The span from prev's timestamp to cur's is the time prev was in effect, so prev is
            // kept when that span meets the window.
            if (NumberUtils.areIntersected(prev.Timestamp, cur.Timestamp, startTime, endTime)) {
                currentScreenInfos.add(prev.Coordinates);
            } else if (prev.Timestamp < startTime) {
                break;
            }
        }

        // Add last info.
        if (coordinates.size() > 0) {
            // The last entry is appended whatever the window, since its span has no end; an empty
            // list yields an empty result.
            final CoordinatesInfo<T> last = coordinates.get(coordinates.size() - 1);
            currentScreenInfos.add(last.Coordinates);
        }

        return currentScreenInfos;
    }

    @Override
    public String toString() {
        return "CoordinatesInfo{" +
                "Coordinates=" + Coordinates +
                ", Timestamp=" + Timestamp +
                '}';
    }
}
