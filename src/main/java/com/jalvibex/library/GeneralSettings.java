/*
 * Holds a fixed set of library-wide options: two error limits, a background time limit in seconds,
 * two trigger flags, crash reporting, storage card use, a minimum logcat level and network
 * monitoring. The nested Builder collects these through chained with-methods, and build() hands
 * them to the constructor in one call. Each field is final, so a built object never changes after
 * creation.
 */
package com.jalvibex.library;

import com.jalvibex.library.events.JalvibexLogLevel;

public class GeneralSettings {
    private final int mBundleSendMaxErrors;
    private final int mMaxAppInBackgroundSec;
    private final boolean mShakeToTrigger;
    private final boolean mNotificationBarTrigger;
    private final boolean mCrashReport;
    private final boolean mUseSdCard;
    private final JalvibexLogLevel mMinLogcatLogLevel;
    private final boolean mMonitorNetwork;
    private final int mBundleFormMaxErrors;

    /**
     * Stores each argument as given, with no range or null checks, so a negative limit or a null
     * log level is kept as is.
     */
    public GeneralSettings(int bundleSendMaxErrors, int maxAppInBackgroundSec, boolean shakeToTrigger, boolean notificationBarTrigger,
                           boolean crashReport, boolean useSdCard, JalvibexLogLevel minLogcatLogLevel, boolean monitorNetwork,
                           int bundleFormMaxErrors) {
        mBundleSendMaxErrors = bundleSendMaxErrors;
        mMaxAppInBackgroundSec = maxAppInBackgroundSec;
        mShakeToTrigger = shakeToTrigger;
        mNotificationBarTrigger = notificationBarTrigger;
        mCrashReport = crashReport;
        mUseSdCard = useSdCard;
        mMinLogcatLogLevel = minLogcatLogLevel;
        mMonitorNetwork = monitorNetwork;
        mBundleFormMaxErrors = bundleFormMaxErrors;
    }

    public boolean isMonitorNetwork() {
        return mMonitorNetwork;
    }

    public int getBundleSendMaxErrors() {
        return mBundleSendMaxErrors;
    }

    public int getMaxAppInBackgroundSec() {
        return mMaxAppInBackgroundSec;
    }

    public boolean isShakeToTrigger() {
        return mShakeToTrigger;
    }

    public boolean isNotificationBarTrigger() {
        return mNotificationBarTrigger;
    }

    public boolean isCrashReport() {
        return mCrashReport;
    }

    public boolean isUseSdCard() {
        return mUseSdCard;
    }

    public JalvibexLogLevel getMinLogcatLogLevel() {
        return mMinLogcatLogLevel;
    }

    public int getBundleFormMaxErrors() {
        return mBundleFormMaxErrors;
    }

    /**
     * Every value starts at its Java default until set: 0 for the ints, false for the flags and
     * null for the log level. build() with no setters therefore gives all limits 0, all flags off
     * and a null minimum level.
     */
    public static class Builder {
        /**
         * The six public fields can also be assigned directly without the with-methods. The
         * monitor flag, log level and form error limit can only be set through their with-methods.
         */
        public int mBundleSendMaxErrors;
        public int mMaxAppInBackgroundSec;
        public boolean ShakeToTrigger;
        public boolean NotificationBarTrigger;
        public boolean CrashReport;
        public boolean UseSdCard;
        private boolean mMonitorNetwork;
        private JalvibexLogLevel mMinLogcatLogLevel;
        private int mBundleFormMaxErrors;

        public Builder withMonitorNetwork(boolean monitorNetwork) {
            mMonitorNetwork = monitorNetwork;
            return this;
        }

        public Builder withBundleSendMaxErrors(int bundleSendMaxErrors) {
            mBundleSendMaxErrors = bundleSendMaxErrors;
            return this;
        }

        public Builder withMaxAppInBackgroundSec(int maxAppInBackgroundSec) {
            this.mMaxAppInBackgroundSec = maxAppInBackgroundSec;
            return this;
        }

        public Builder withShakeToTrigger(boolean shakeToTrigger) {
            this.ShakeToTrigger = shakeToTrigger;
            return this;
        }

        public Builder withNotificationBarTrigger(boolean notificationBarTrigger) {
            NotificationBarTrigger = notificationBarTrigger;
            return this;
        }

        public Builder withCrashReport(boolean crashReport) {
            CrashReport = crashReport;
            return this;
        }

        public Builder withUseSdCard(boolean useSdCard) {
            UseSdCard = useSdCard;
            return this;
        }

        public Builder withMinLogcatLogLevel(JalvibexLogLevel value) {
            mMinLogcatLogLevel = value;
            return this;
        }

        public Builder withBundleFormMaxErrors(int bundleFormMaxErrors) {
            mBundleFormMaxErrors = bundleFormMaxErrors;
            return this;
        }

        /**
         * Copies the builder's current values into a new object, so the builder can be changed and
         * reused without affecting settings it has already built.
         */
        public GeneralSettings build() {
            return new GeneralSettings(mBundleSendMaxErrors, mMaxAppInBackgroundSec, ShakeToTrigger, NotificationBarTrigger,
                    CrashReport, UseSdCard, mMinLogcatLogLevel, mMonitorNetwork, mBundleFormMaxErrors);
        }
    }
}
