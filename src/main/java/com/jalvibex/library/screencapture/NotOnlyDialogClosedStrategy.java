package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames for a second when dialog/context menu/popup view is closed. Return true to skip capturing
 * current frame. Return false to do not skip frame and proceed capture as usual.
 */
class NotOnlyDialogClosedStrategy implements SkipFramesStrategy {
    private static final long SKIP_TIME_PERIOD_MS = 1000;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();

        // Skips while under 1000 ms have passed since the recorded close timestamp. Uses
        // hasSecureViews() rather than the visibility check used by
        // AppReturnFromBackgroundStrategy.
        return currentTime - JalvibexEnvironment.getInstance().State.getCloseNotOnlyDialogTimestamp() < SKIP_TIME_PERIOD_MS &&
                secureViewsManager.hasSecureViews();
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
