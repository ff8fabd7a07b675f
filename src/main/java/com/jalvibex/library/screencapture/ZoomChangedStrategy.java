package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames after zoom changed.
 * Return true to skip capturing current frame. Return false to do not skip frame and proceed capture as usual.
 */
public class ZoomChangedStrategy implements SkipFramesStrategy {
    private static final int SKIP_AFTER_ZOOM_CHANGED_PERIOD_MS = 500;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();
        // Skips while a zoom change happened within the last 500 ms, e.g. 200 ms ago. No
        // secure-view condition is added here.
        return secureViewsManager.wasZoomChangedAfterTimestamp(currentTime - SKIP_AFTER_ZOOM_CHANGED_PERIOD_MS);
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
