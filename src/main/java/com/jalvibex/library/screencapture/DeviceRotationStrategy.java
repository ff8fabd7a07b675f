/*
 * Decides whether a capture frame is skipped after the device orientation changes. When the caller
 * reports a change, the strategy records the time, whether multi-window mode is on, and whether a
 * secure web view was visible in the last second; later calls on the same instance compare elapsed
 * time against 700 ms, or 1500 ms for those two cases. The 700 ms and multi-window windows also
 * need a secure view seen within the last 300 ms.
 */
package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames while activity rotating. Return true to skip capturing current frame.
 * Return false to do not skip frame and proceed capture as usual.
 */
class DeviceRotationStrategy implements SkipFramesStrategy {
    private static final long ORIENTATION_SKIP_FRAMES_PERIOD_MS = 700;
    private static final long ORIENTATION_SKIP_FRAMES_IN_MULTI_WINDOW_MODE_PERIOD_MS = 1500;
    private static final long ORIENTATION_SKIP_FRAMES_FOR_WEB_VIEW_PERIOD_MS = 1500;

    /**
     * Stays 0 until the first reported change, so elapsed time is huge and no window applies.
     */
    private long mOrientationChangedTimestamp;
    private boolean mStartedToSkipInMultiWindowMode;
    private boolean mStartedToSkipWithVisibleWebView;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();
        JalvibexEnvironment environment = JalvibexEnvironment.getInstance();

        if (orientationChanged) {
            mOrientationChangedTimestamp = currentTime;
            mStartedToSkipInMultiWindowMode = environment.getActivityLifecycleInfoProvider().isInMultiWindowMode();
            mStartedToSkipWithVisibleWebView = secureViewsManager.hadVisibleSecureWebViewInTimePeriod(currentTime - 1000L);
        }

        boolean isVisibleCarmaView = secureViewsManager.hadVisibleSecureViewInTimePeriod(currentTime - 300L);

        // True while under 700 ms have passed: a change at t gives true at t+500 and false at
        // t+800.
        boolean isPeriodAfterOrientationChangedElapsed = currentTime - mOrientationChangedTimestamp < ORIENTATION_SKIP_FRAMES_PERIOD_MS;
        boolean isPeriodAfterOrientationChangedElapsedInMultiWindowMode = currentTime - mOrientationChangedTimestamp < ORIENTATION_SKIP_FRAMES_IN_MULTI_WINDOW_MODE_PERIOD_MS;

        // The web view window skips even when no secure view was seen in the last 300 ms.
        return (mStartedToSkipWithVisibleWebView && currentTime - mOrientationChangedTimestamp < ORIENTATION_SKIP_FRAMES_FOR_WEB_VIEW_PERIOD_MS) ||
               isVisibleCarmaView && (isPeriodAfterOrientationChangedElapsed ||
                                      mStartedToSkipInMultiWindowMode && isPeriodAfterOrientationChangedElapsedInMultiWindowMode);
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
