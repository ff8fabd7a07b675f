package com.jalvibex.library.screencapture;

import android.content.res.Configuration;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.SecureViewsManager;
import com.jalvibex.library.util.gui.ViewUtils;

/**
 * Strategy skips frames while application remains in a portrait orientation and its window isn't focused
 * or has just regained focus.
 * Return true to skip capturing current frame. Return false to do not skip frame and proceed capture as usual.
 */

class AppWindowsNotFocusedStrategy implements SkipFramesStrategy {
    private static final int MAX_APP_WINDOW_FOCUSED_PERIOD_MS = 150;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        final JalvibexEnvironment environment = JalvibexEnvironment.getInstance();
        // Outside portrait orientation this strategy never skips, whatever the focus state.
        final int deviceOrientation = environment.getDeviceInfoProvider().getScreenOrientation(environment.getApplication());
        final boolean isAppWindowFocused = ViewUtils.hasAppWindowFocus(environment.getApplication());

        // Stores focus state on every call, whether or not the frame is then skipped.
        JalvibexEnvironment.getInstance().State.setAppWindowHasFocus(isAppWindowFocused);

        // Milliseconds since the window last gained focus; under 150 (e.g. 100), a focused
        // portrait frame is still skipped unless it starts a new generation.
        final long windowFocusPeriod = System.currentTimeMillis() - JalvibexEnvironment.getInstance().State.getLastAppWindowFocusedTimestamp();

        // The first frame of a generation is not skipped while the window has focus.
        return deviceOrientation == Configuration.ORIENTATION_PORTRAIT &&
               (!isAppWindowFocused || (!isNewGeneration &&
                windowFocusPeriod < MAX_APP_WINDOW_FOCUSED_PERIOD_MS));
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
