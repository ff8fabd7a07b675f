/*
 * Holds the ordered list of ViewState rectangles for one view. The distinct-add methods skip a
 * state whose rectangle equals the last stored one, so a run of identical rectangles keeps only
 * its first timestamp. getMainStates exposes the list itself, so changes made by callers affect
 * it.
 */
package com.jalvibex.library.privacy;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

class ViewStatesContainer {
    private final List<ViewState> mMainStates = new ArrayList<>();

    List<ViewState> getMainStates() {
        return mMainStates;
    }

    void addMainState(ViewState state) {
        mMainStates.add(state);
    }

    /**
     * Returns true when the state was added and false when its rectangle matched the last entry
     * and it was dropped.
     */
    boolean addMainStateDistinctFromPrevious(ViewState state) {
        if (mMainStates.size() == 0
                || !mMainStates.get(mMainStates.size() - 1).Coordinates.equals(state.Coordinates)) {
            addMainState(state);
            return true;
        }

        return false;
    }

    /**
     * Same rule, but the ViewState is created only when it will actually be stored.
     */
    boolean addMainStateDistinctFromPrevious(long timestamp, Rect rect, int screenOrientation) {
        if (mMainStates.size() == 0
                || !mMainStates.get(mMainStates.size() - 1).Coordinates.equals(rect)) {
            addMainState(new ViewState(timestamp, rect, screenOrientation));
            return true;
        }

        return false;
    }

    void removeMainState(int position) {
        mMainStates.remove(position);
    }
}
