package com.jalvibex.library.privacy;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.MultiWindowState;
import com.jalvibex.library.util.NumberUtils;
import com.jalvibex.library.util.RectangleUtils;
import com.jalvibex.library.util.gui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view's rectangle at a moment in time, tagged with the screen orientation it was captured in.
 */
public class ViewState extends CoordinatesInfo<Rect> {
    // Additional info required when we want to hide status and navigation bars and for multi-window mode.
    public Integer TopLimit;
    public Integer LeftLimit;
    // Bottom bound of the root view in multi-window mode.
    public Integer BottomLimit;
    // Right bound of the root view in multi-window mode.
    public Integer RightLimit;
    // In multi-window mode when we are in top mode we should add needed margins from top.
    public Integer TopAddition;
    // In multi-window mode when we are in left mode we should add needed margins from left.
    public boolean HasLeftAddition;
    // Single rectangle indicates that this item last rectangle from one screen orientation group, it may be important during traversing current records.
    // TODO: this approach is so strange and looks looks worse with time
    // TODO: inspect it when will decide to improve current privacy schema.
    boolean IsFromLastGroup;
    public final int ScreenOrientation;

    public ViewState(long timestamp, Rect coordinates, int screenOrientation) {
        super(coordinates, timestamp);

        this.ScreenOrientation = screenOrientation;
    }

    @Override
    public long getTimestamp() {
        return Timestamp;
    }

    /**
     * The list must not be empty, or get(0) throws. The first rect is copied, so the inputs are
     * not changed. Example: (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10).
     */
    public static Rect getMaxRect(List<ViewState> currentViewStates) {
        final Rect rect = new Rect(currentViewStates.get(0).Coordinates);
        for (int i = 1; i < currentViewStates.size(); i++) {
            final ViewState viewState = currentViewStates.get(i);
            rect.left = Math.min(viewState.Coordinates.left, rect.left);
            rect.top = Math.min(viewState.Coordinates.top, rect.top);
            rect.right = Math.max(viewState.Coordinates.right, rect.right);
            rect.bottom = Math.max(viewState.Coordinates.bottom, rect.bottom);
        }

        return rect;
    }

    /**
     * Returns None for no states and WholeScreen when a multi-window layout needs full hiding.
     * Otherwise returns Rects and appends to currentViewStates. States are still mutated by
     * setLimits even when WholeScreen returns early.
     */
    public static SecureViewsAreaType getActualViewStates(List<ViewState> mainStates,
                                                                 Point upperLeftLimit,
                                                                 Rect decorViewRect,
                                                                 long startTimestamp,
                                                                 long endTimestamp,
                                                                 int currentScreenOrientation,
                                                                 List<ViewState> currentViewStates) {
        if (mainStates.size() == 0) {
            return SecureViewsAreaType.None;
        }

        final boolean isInMultiWindowMode = JalvibexEnvironment.getInstance().getActivityLifecycleInfoProvider().isInMultiWindowMode();
        final DisplayMetrics screenMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(JalvibexEnvironment.getInstance().getApplication());

        // Collect in order to prevent adding new items to currentViewStates if we found problem in the data.
        final List<ViewState> tempViewStates = new ArrayList<>();

        // Each state is judged by the span up to its successor. The last state has no successor
        // and is handled after the loop.
        for (int i = 1; i < mainStates.size(); i++) {
            final ViewState prev = mainStates.get(i - 1);
            final ViewState cur = mainStates.get(i);

            // IsFromLastGroup forces inclusion whatever the timestamps.
            final boolean isInActualTimeFrame = NumberUtils.areIntersected(prev.Timestamp, cur.Timestamp, startTimestamp, endTimestamp)
                    || prev.IsFromLastGroup;

            if (isInActualTimeFrame) {
                // Ignore points and unsafe rectangles (rectangles which are off screen).
                // Last rectangle and point will be processed by out of loop piece of code.
                if (!RectangleUtils.isPoint(prev.Coordinates)
                        && RectangleUtils.isOnScreen(screenMetrics, prev.Coordinates)) {
                    setLimits(prev, upperLeftLimit, decorViewRect, isInMultiWindowMode);

                    if (isInMultiWindowMode) {
                        // TODO: test this piece of code
                        if (updateStateInMultiWindowMode(prev, decorViewRect, currentScreenOrientation, screenMetrics) == SecureViewsAreaType.WholeScreen) {
                            return SecureViewsAreaType.WholeScreen;
                        }
                    }

                    tempViewStates.add(prev);
                }
            }
        }

        // Plays same role as point and rectangle check placed to the previous loop.
        final ViewState lastState = mainStates.get(mainStates.size() - 1);
        // The newest state is always considered, without any time window check.
        if (!RectangleUtils.isPoint(lastState.Coordinates)
                && RectangleUtils.isOnScreen(screenMetrics, lastState.Coordinates)) {
            setLimits(lastState, upperLeftLimit, decorViewRect, isInMultiWindowMode);

            if (isInMultiWindowMode) {
                // TODO: test this piece of code
                if (updateStateInMultiWindowMode(lastState, decorViewRect, currentScreenOrientation, screenMetrics) == SecureViewsAreaType.WholeScreen) {
                    return SecureViewsAreaType.WholeScreen;
                }
            }

            tempViewStates.add(lastState);
        }

        // Only the newest run in the current orientation reaches the caller.
        addWithOrientation(tempViewStates, currentViewStates, currentScreenOrientation);

        return SecureViewsAreaType.Rects;
    }

    private static void setLimits(ViewState state,
                                  Point upperLeftLimit,
                                  Rect rootViewRect,
                                  boolean isInMultiWindowMode) {
        // Limits stay null when unknown. Bottom and right are set only in multi-window mode.
        state.TopLimit = upperLeftLimit == null ? null : upperLeftLimit.y;
        state.LeftLimit = upperLeftLimit == null ? null : upperLeftLimit.x;
        state.BottomLimit = rootViewRect == null || !isInMultiWindowMode ? null : rootViewRect.bottom;
        state.RightLimit = rootViewRect == null || !isInMultiWindowMode ? null : rootViewRect.right;
    }

    // TODO: split up this method to improve testing
    private static SecureViewsAreaType updateStateInMultiWindowMode(ViewState state,
                                                                    Rect rootViewRect,
                                                                    int currentScreenOrientation,
                                                                    DisplayMetrics screenMetrics) {
        // 45 dp converted to pixels for the current device.
        final int oneGiveDipSizeInPixels = ViewUtils.dipsToPixels(JalvibexEnvironment.getInstance().getApplication(), 45.0F);

        // Reset so additions from an earlier call on the same state do not carry over.
        state.TopAddition = null;
        state.HasLeftAddition = false;

        if (rootViewRect != null) {
            final MultiWindowState multiWindowState = MultiWindowState.get(rootViewRect, currentScreenOrientation, screenMetrics);

            // Values with no case leave the state unchanged and return Rects.
            switch (multiWindowState) {
                case Top:
                    state.TopAddition = oneGiveDipSizeInPixels;
                    break;
                case Bottom:
                    // Bottom and Right layouts report the whole screen as secure.
                    return SecureViewsAreaType.WholeScreen;

                case Left:
                    // Changes the stored rect in place, so every later reader of this state sees
                    // the new left edge.
                    state.Coordinates.left = rootViewRect.left;
                    state.HasLeftAddition = true;
                    break;

                case Right:
                    return SecureViewsAreaType.WholeScreen;
            }
        }

        return SecureViewsAreaType.Rects;
    }

    /**
     * Finds the newest entry in the current orientation, then copies entries backward until the
     * orientation changes. Example: orientations [1,2,2,1,1] with current 2 add indices 2 then 1.
     * If nothing matches, nothing is added.
     */
    private static void addWithOrientation(List<ViewState> tempViewStates,
                                           List<ViewState> currentViewStates,
                                           int currentScreenOrientation) {
        // Preform traverse like that to have chance to exit before entering to a group.
        int i;
        for (i = tempViewStates.size() - 1; i >= 0; i--) {
            // Enter loop.
            if (tempViewStates.get(i).ScreenOrientation == currentScreenOrientation) {
                break;
            }
        }

        for (; i >= 0; i--) {
            if (tempViewStates.get(i).ScreenOrientation == currentScreenOrientation) {
                currentViewStates.add(tempViewStates.get(i));
            } else {
                // Exit from a group.
                break;
            }
        }
    }
}
