/*
 * Tracks a boolean plus the time of its last qualifying change, so callers can ask whether the
 * flag is true now or was within a time window. The update type chooses which change stamps the
 * time: OnTrue stamps when the value becomes true, OnFalse when it becomes false.
 * setContinuousValue stores the new value, while setMomentaryValue only stamps and leaves the
 * stored value as it was.
 */
package com.jalvibex.library.privacy;

@SuppressWarnings("NullableProblems")
public class BoolWithTimestamp {

    public enum UpdateTimestampType {
        OnTrue, OnFalse
    }

    private final Long mActualityPeriod;

    private final UpdateTimestampType mUpdateTimestampType;

    private boolean mValue;
    private Long mLastWasTrueTimestamp;

    public BoolWithTimestamp(long actualityPeriod, UpdateTimestampType updateTimestampType) {
        mActualityPeriod = actualityPeriod;
        mUpdateTimestampType = updateTimestampType;
    }

    public BoolWithTimestamp(UpdateTimestampType updateTimestampType) {
        mUpdateTimestampType = updateTimestampType;
        mActualityPeriod = null;
    }

    public void setContinuousValue(boolean value) {
        if (mValue != value) {
            mValue = value;
            updateTimestampIfNecessary(value);
        }
    }

    /**
     * Since mValue is not updated here, with OnTrue and a stored false every momentary true call
     * stamps again, and a momentary false never stamps.
     */
    public void setMomentaryValue(boolean value) {
        if (mValue != value) {
            updateTimestampIfNecessary(value);
        }
    }

    /**
     * Without an actuality period this returns false even when mValue is true. Example: period
     * 5000, stamp at 1000, now 5500: 5500 - 1000 = 4500 <= 5000, so true.
     */
    public boolean isActual() {
        return mActualityPeriod != null &&
                (mValue || (mLastWasTrueTimestamp != null
                        && System.currentTimeMillis() - mLastWasTrueTimestamp <= mActualityPeriod));
    }

    /**
     * Ignores the actuality period and only checks whether the stamp is at or after the given
     * time.
     */
    public boolean isActual(long timestamp) {
        // TODO: why this is differs from isActual() method?
        return mValue || mLastWasTrueTimestamp != null
                && mLastWasTrueTimestamp >= timestamp;
    }

    private void updateTimestampIfNecessary(boolean value) {
        if ((value && mUpdateTimestampType == UpdateTimestampType.OnTrue)
                || !value && mUpdateTimestampType == UpdateTimestampType.OnFalse) {
            mLastWasTrueTimestamp = System.currentTimeMillis();
        }
    }
}
