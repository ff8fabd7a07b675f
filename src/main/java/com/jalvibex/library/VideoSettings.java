/*
 * Holds video recording parameters and turns them into a VideoAttrs object for the server API. The
 * duration, rate, codec and extension values are fixed at construction through the Builder. Frame
 * size and padding stay mutable and are filled in later by setFrameSize. getVideoAttrs reads both
 * groups, so it reports a 0x0 frame with zero padding until setFrameSize has run.
 */
package com.jalvibex.library;

import com.jalvibex.library.serverapi.data.VideoAttrs;
import com.jalvibex.library.util.SizeCompat;

import java.util.concurrent.TimeUnit;

public class VideoSettings {
    private final int mMaxFragmentDurationSec;
    private final int mMaxFinalVideoDurationSec;
    private final String mFileExtension;
    private final int mKeyFrameFrequency;
    private final int mFrameRate;
    private final int mMaxPeriodBetweenFramesMs;
    /**
     * Starts as 0x0 so getFrameSize and getVideoAttrs never see a null size before setFrameSize is
     * called.
     */
    private SizeCompat mFrameSize = new SizeCompat(0, 0);
    private int mHorizontalPadding;
    private int mVerticalPadding;
    private final Codec mCodec;
    private final boolean mIsVideoRecordingPossible;

    public VideoSettings(int maxFragmentDurationSec, int maxFinalVideoDurationSec, String fileExtension,
                         int keyFrameFrequency, int frameRate, int maxPeriodBetweenFramesMs, Codec codec, boolean isVideoRecordingPossible) {
        mMaxFragmentDurationSec = maxFragmentDurationSec;
        mMaxFinalVideoDurationSec = maxFinalVideoDurationSec;
        mFileExtension = fileExtension;
        mKeyFrameFrequency = keyFrameFrequency;
        mFrameRate = frameRate;
        mMaxPeriodBetweenFramesMs = maxPeriodBetweenFramesMs;
        mCodec = codec;
        mIsVideoRecordingPossible = isVideoRecordingPossible;
    }

    public int getMaxFragmentDurationSec() {
        return mMaxFragmentDurationSec;
    }

    public int getMaxFinalVideoDurationSec() {
        return mMaxFinalVideoDurationSec;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public int getKeyFrameFrequency() {
        return mKeyFrameFrequency;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public int getMaxPeriodBetweenFramesMs() {
        return mMaxPeriodBetweenFramesMs;
    }

    public SizeCompat getFrameSize() {
        return mFrameSize;
    }

    /**
     * The argument order is vertical padding first, then horizontal. Swapping them at a call site
     * silently swaps the vpadding and hpadding reported in getVideoAttrs.
     */
    public void setFrameSize(SizeCompat frameSize, int vertical, int horizontal) {
        mFrameSize = frameSize;
        mVerticalPadding = vertical;
        mHorizontalPadding = horizontal;
    }

    /**
     * Builds a fresh VideoAttrs on each call from the current frame size and padding. The codec
     * string comes from Codec.toString, so it is "H264" or "mpeg4", and a codec must have been set
     * or the toString call fails.
     */
    public VideoAttrs getVideoAttrs() {
        VideoAttrs result = new VideoAttrs();
        result.format = mFileExtension;
        result.codec = mCodec.toString();
        result.frame_rate = mFrameRate;
        result.width = mFrameSize.getWidth();
        result.height = mFrameSize.getHeight();
        result.vpadding = mVerticalPadding;
        result.hpadding = mHorizontalPadding;
        return result;
    }

    /**
     * Takes the frame period in microseconds, rounded up, then converts it to the requested unit.
     * For 30 fps, 1000000f/30 is about 33333.33, the ceiling is 33334 µs, and conversion to
     * MILLISECONDS truncates this to 33. A frame rate of 0 gives an infinite quotient, which
     * Math.round clamps to Long.MAX_VALUE.
     */
    public long getStandardFrameDuration(@SuppressWarnings("SameParameterValue") TimeUnit timeUnit) {
        return timeUnit.convert(Math.round(Math.ceil(1000000f / getFrameRate())), TimeUnit.MICROSECONDS);
    }

    public Codec getCodec() {
        return mCodec;
    }

    public boolean isVideoRecordingPossible() {
        return mIsVideoRecordingPossible;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public enum Codec {
        H264("H264"),
        Mpeg4("mpeg4");

        // Holds the wire string returned by toString. For Mpeg4 this differs from the constant's
        // name in case ("mpeg4").
        private final String mStringValue;

        Codec(String value)  {
            mStringValue = value;
        }

        @Override
        public String toString() {
            return mStringValue;
        }
    }

    /**
     * Fields are public and start at Java defaults, so FileExtension and Codec stay null and every
     * int stays 0 unless set. build() passes them through without checks.
     */
    public static class Builder {
        public int MaxFragmentDurationSec;
        public int MaxFinalVideoDurationSec;
        public String FileExtension;
        public int KeyFrameFrequency;
        public int FrameRate;
        public int MaxPeriodBetweenFramesMs;
        public Codec Codec;
        public boolean IsVideoRecordingPossible;

        public Builder withMaxFinalVideoDurationSec(int value) {
            MaxFinalVideoDurationSec = value;
            return this;
        }

        public Builder withMaxFragmentDurationSec(int value) {
            MaxFragmentDurationSec = value;
            return this;
        }

        public Builder withFileExtension(String value) {
            FileExtension = value;
            return this;
        }

        public Builder withKeyFrameFrequency(int value) {
            KeyFrameFrequency = value;
            return this;
        }

        public Builder withFrameRate(int value) {
            FrameRate = value;
            return this;
        }

        public Builder withMaxPeriodBetweenFramesMs(int value) {
            MaxPeriodBetweenFramesMs = value;
            return this;
        }

        public Builder withCodec(Codec value) {
            Codec = value;
            return this;
        }

        public Builder withVideoRecordingPossible(boolean value) {
            IsVideoRecordingPossible = value;
            return this;
        }

        public VideoSettings build() {
            return new VideoSettings(MaxFragmentDurationSec, MaxFinalVideoDurationSec, FileExtension, KeyFrameFrequency,
                    FrameRate, MaxPeriodBetweenFramesMs, Codec, IsVideoRecordingPossible);
        }
    }
}
