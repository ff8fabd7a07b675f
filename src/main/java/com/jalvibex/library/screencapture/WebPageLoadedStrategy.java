package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames:
 *  - for 500ms after a web page was loaded
 *  - for 150ms after a web page was loading
 * Return true to skip capturing current frame. Return false to do not skip frame and proceed capture as usual.
 */
class WebPageLoadedStrategy implements SkipFramesStrategy {
    private static final int SKIP_AFTER_PAGE_LOADING_PERIOD_MS = 150;
    private static final int SKIP_AFTER_PAGE_LOADED_PERIOD_MS = 500;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();

        // Two independent windows: a loading event within 150 ms or a loaded event within 500 ms
        // each skips on its own.
        boolean wasPageLoadingRecently = secureViewsManager.wasWebPageLoadingAfterTimestamp(currentTime - SKIP_AFTER_PAGE_LOADING_PERIOD_MS);
        boolean wasPageLoadedRecently = secureViewsManager.wasWebPageLoadedAfterTimestamp(currentTime - SKIP_AFTER_PAGE_LOADED_PERIOD_MS);

        // E.g. a loaded event 300 ms ago skips even with no loading event in the last 150 ms. No
        // secure-view condition is added here.
        return wasPageLoadingRecently || wasPageLoadedRecently;
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
