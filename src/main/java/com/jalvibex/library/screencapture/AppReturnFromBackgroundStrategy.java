package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames for a one second after app is returned from background if there is visible secured views. Return true
 * to skip capturing current frame. Return false to do not skip frame and proceed capture as usual.
 */
class AppReturnFromBackgroundStrategy implements SkipFramesStrategy {
    private static final long SKIP_TIME_PERIOD_MS = 1000;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();

        // Skips only while under 1000 ms have passed since the app last came to the foreground and
        // a secure view is visible; e.g. 400 ms after return with none visible, the frame is
        // captured.
        return currentTime - JalvibexEnvironment.getInstance().State.getLastAppGoToForegroundTimestamp() < SKIP_TIME_PERIOD_MS &&
                secureViewsManager.hasVisibleSecureView();
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
