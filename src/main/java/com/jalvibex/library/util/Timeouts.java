/*
 * Generates a growing sequence of timeout values: each next() call multiplies the current value by
 * a factor, and once count-1 steps have been taken the last value repeats. reset() rewinds to the
 * start value.
 */
package com.jalvibex.library.util;

public class Timeouts {

    private long mStartValue = 0;
    private int mCount = 0;
    private float mFactor = 0;
    private int mCurrentIndex = 0;
    private long mCurrentValue = 0;
    private boolean mFirstZero;

    public Timeouts(long start, int count, float factor, boolean firstZero) {
        mStartValue = start;
        mCount = count;
        mFactor = factor;
        mFirstZero = firstZero;
        reset();
    }

    public void reset() {
        mCurrentIndex = 0;
        mCurrentValue = mStartValue;
    }

    public long current() {
        return mCurrentValue;
    }

    /**
     * With start 100, count 4, factor 2 and firstZero off, calls return 100, 200, 400 and then 400
     * forever; the first step multiplies by 1, so the start value itself comes out first. In this
     * mode values are truncated by the long cast.
     */
    public long next() {

        // Once finished, keep returning the last value.
        if (isFinished()) {
            return mCurrentValue;
        }

        if (mFirstZero) {
            mCurrentValue = getNextValueWithFirstZero();
        } else {
            float resultValue = mCurrentValue;
            resultValue *= (mCurrentIndex == 0 ? 1.0f : mFactor);
            mCurrentValue = (long)resultValue;
        }

        mCurrentIndex++;

        return mCurrentValue;
    }

    public boolean isFinished() {
        // A count of 1 or less finishes immediately, so next() then always returns the start
        // value.
        return (mCurrentIndex >= (mCount - 1));
    }

    /**
     * Yields 0, then the start value, then each earlier value times the factor rounded to nearest;
     * start 3 and factor 1.5 give 0, 3, 5.
     */
    private long getNextValueWithFirstZero() {
        long result = 0;
        switch (mCurrentIndex) {
            case 0:
                result = 0;
                break;
            case 1:
                result = mStartValue;
                break;
            default:
                float currentValue = mCurrentValue;
                currentValue *= mFactor;
                result = Math.round(currentValue);
                break;
        }
        return result;
    }
}
