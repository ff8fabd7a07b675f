package com.jalvibex.library.screencapture;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.SecureViewsManager;

/**
 * Strategy skips frames for a period after a dialog was closed while there are secure views.
 * Return true to skip capturing current frame.
 * Return false to do not skip frame and proceed capture as usual.
 */
class DialogClosedStrategy implements SkipFramesStrategy {
    private static final long KEYBOARD_SHOWN_PERIOD_MS = 2500;
    private static final long DIALOG_WITH_KEYBOARD_CLOSED_PERIOD_MS = 1500;
    private static final long DIALOG_WITHOUT_KEYBOARD_CLOSED_PERIOD_MS = 1000;

    @Override
    public boolean shouldSkipFrames(SecureViewsManager secureViewsManager, ActivityLifecycleInfoProvider activityLifecycleInfoProvider,
                                    boolean isNewGeneration, boolean orientationChanged) {
        long currentTime = System.currentTimeMillis();

        // The keyboard counts as recent if shown within the last 2500 ms.
        long keyboardShownTime = currentTime - KEYBOARD_SHOWN_PERIOD_MS;
        boolean wasKeyboardShown = secureViewsManager.isKeyboardWasShownInPeriod(keyboardShownTime);

        // Skip for a longer period if the keyboard was shown recently
        long skipCloseDialogPeriodMs = wasKeyboardShown ? DIALOG_WITH_KEYBOARD_CLOSED_PERIOD_MS : DIALOG_WITHOUT_KEYBOARD_CLOSED_PERIOD_MS;

        // Both must hold. A dialog closed 1200 ms ago skips when the keyboard was recent (1500 ms
        // window) but not otherwise (1000 ms window).
        return currentTime - JalvibexEnvironment.getInstance().State.getLastCloseDialogTimestamp() < skipCloseDialogPeriodMs &&
                secureViewsManager.hasSecureViews(true);
    }

    @Override
    public boolean isBasedOnActivityLifecycle() {
        return false;
    }
}
