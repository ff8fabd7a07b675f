package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames after scroll position changed.
 * Return true to skip capturing current frame. Return false to do not skip frame and proceed capture as usual.
 */
public class ScrollPositionChangedStrategy implements SkipFramesStrategy {
    private static final int SKIP_AFTER_ZOOM_CHANGED_PERIOD_MS = 500;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();
        // Skips while a scroll position change happened within the last 500 ms. This strategy adds
        // no secure-view condition of its own.
        return secureViewsManager.wasScrollPositionChangedAfterTimestamp(currentTime - SKIP_AFTER_ZOOM_CHANGED_PERIOD_MS);
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
