/*
 * Records the screen as a series of video fragments with matching event files, or as event files
 * alone when video is not granted. start either begins events-only collection or opens the
 * permission activity. handleActivityResult then builds a MediaProjection virtual display that
 * feeds an ImageReader, whose frames arrive on a private handler thread. Each frame has its secure
 * views masked, is replaced by a blank placeholder in secure mode, or is held back while skip
 * strategies object, and is then encoded through MediaCodecWrapper. Encoding, fragment rollover
 * and stop all lock the environment's shared sync object and check mIsScreenCaptureStarted, so
 * work still queued after stop does nothing.
 */
package com.jalvibex.library.screencapture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.VideoSettings;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.encode.mediacodec.MediaCodecWrapper;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.privacy.SecureViewsArea;
import com.jalvibex.library.privacy.SecureViewsAreaType;
import com.jalvibex.library.privacy.SecureViewsManager;
import com.jalvibex.library.privacy.ViewState;
import com.jalvibex.library.resourcestore.JalvibexPreferences;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.RectangleUtils;
import com.jalvibex.library.util.SizeCompat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton: the static projection and the one background thread made in the
 * constructor are shared by every caller.
 */
public class ScreenCapture {
    private static ScreenCapture sInstance;

    private static final String sLogTag = ScreenCapture.class.getSimpleName();

    /**
     * Cleared only in stop(); handleActivityResult overwrites it with the new projection, or with
     * null when no result data arrived.
     */
    private static MediaProjection sMediaProjection;

    private MediaProjectionManager mProjectionManager;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;

    /**
     * Capture size from getNormalizedDpSize, set in handleActivityResult; getLastFrame sizes its
     * bitmap from these, so they must describe the frame held in mLastFrameBuffer.
     */
    private int mWidth;
    private int mHeight;

    private ResourceStore mResourceStore;

    /**
     * Scratch list reused by hideSecureViews for each frame; both callers of that method run under
     * the encoding lock.
     */
    private final List<Rect> mNormalizedViewRects = new ArrayList<>();

    private PersistentCompositeVideoInfo mVideoInfo;

    private MediaCodecWrapper mMediaCodecWrapper;
    private final SkipFramesHelper mSkipFramesHelper = new SkipFramesHelper();
    /**
     * -1 means no fragment has started since construction or the last stop(), which is exactly
     * what isAfterRestart() tests; volatile because the handler thread and the events-only timer
     * task both read and write it.
     */
    private volatile long mFirstFrameTimestampMs = -1;

    /**
     * Secure-view states are looked up from this long before a frame's time up to the frame, so a
     * view that just went away is still masked; a frame at 10,000 ms uses states from 9,850 to
     * 10,000 ms.
     */
    private static final long HIDE_VIEW_ADDITIONAL_PERIOD_MS = 150;

    /**
     * Image callbacks, fragment rollover, lifecycle checks and skipped-frame encoding all run on
     * this one looper, so they never overlap each other; post and remove calls lock on mHandler
     * itself.
     */
    private final Handler mHandler;

    private Listener mListener;

    /**
     * -1 until the first frame, so the first updateLastRotationAngle call reports no change.
     */
    private int mLastRotationAngle = -1;

    /**
     * Reused native-order int buffer and staging array for the merged rects handed to
     * VideoUtilities.hideRects; initializeHiddenViewsRects grows the two together.
     */
    private int[] mHiddenViewsRectsInts;
    private IntBuffer mHiddenViewsRectsBuffer;

    private final Object mIsLocalSecureModeSyncObject = new Object();
    private boolean mIsLocalSecureMode;

    /**
     * Time of the last rotation seen in secure mode; it starts at 0, so the 700 ms grace check in
     * onImageAvailable stays false until a rotation is recorded.
     */
    private long mRotationAngleChangedInSecureModeMs;
    private static final long KEEP_SECURE_MODE_AFTER_ORIENTATION_CHANGED_PERIOD_MS = 700;

    /**
     * Taken from the environment once; stop(), image callbacks and the fragment and skipped-frame
     * runnables all synchronize on this same object.
     */
    private final Object mEncodingSynchronizeObject;

    private final Object mLastFrameBufferSyncObject = new Object();
    /**
     * Points at the encoder's previous-frame buffer after each real frame, or null after a
     * placeholder; the lock is needed because getLastFrame may run on another thread.
     */
    private ByteBuffer mLastFrameBuffer;

    /**
     * All-zero frame at the encoder's frame size, built lazily and dropped in stop() so a new size
     * is picked up next time.
     */
    private ByteBuffer mPlaceholderFrameBuffer;

    /**
     * Set only when a projection is obtained; the image callback and the runnables check it under
     * the encoding lock and return once stop() has cleared it.
     */
    private boolean mIsScreenCaptureStarted;

    private CollectEventsOnlyHelper mCollectEventsOnlyHelper;

    /**
     * Lazy creation, checked again under the class lock so that two first callers build only one
     * instance and one background thread.
     */
    public static ScreenCapture getInstance() {
        if (sInstance == null) {
            synchronized (ScreenCapture.class) {
                if (sInstance == null) {
                    sInstance = new ScreenCapture();
                }
            }
        }

        return sInstance;
    }

    private ScreenCapture() {
        // start capture handling thread
        HandlerThread backgroundThread = new HandlerThread("background thread");
        backgroundThread.start();
        mHandler = new Handler(backgroundThread.getLooper());

        mCollectEventsOnlyHelper = new CollectEventsOnlyHelper();
        // Must be available at construction, since every encoding path synchronizes on it.
        mEncodingSynchronizeObject = JalvibexEnvironment.getInstance().getVideoEncodingSyncObject();
    }

    /**
     * Copies the latest real frame into a bitmap and crops off the padding; returns null when no
     * real frame has been encoded since start or since the last placeholder.
     */
    public Bitmap getLastFrame() {
        Bitmap lastBitmap;
        synchronized (mLastFrameBufferSyncObject) {
            if (mLastFrameBuffer == null) {
                return null;
            }

            // The put or encode that filled the buffer left its position at the end, and
            // copyPixelsFromBuffer reads from the current position.
            mLastFrameBuffer.rewind();

            // Takes the buffer to hold mWidth by mHeight pixels at four bytes each, matching the
            // RGBA_8888 reader format.
            lastBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            lastBitmap.copyPixelsFromBuffer(mLastFrameBuffer);
        }

        // Uses the orientation stored when the frame was saved, not the current one, because the
        // device may have turned since then.
        int screenshotOrientation = JalvibexEnvironment.getInstance().getPreferences().getScreenshotOrientation();
        int padding = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getHorizontalPadding(
                JalvibexEnvironment.getInstance().getApplication());

        // exclude padding from last frame if any
        Bitmap unpadded;

        // Landscape padding is cropped from the top and bottom rows, portrait padding from the
        // left and right columns; a 400-wide portrait frame with padding 20 becomes a 360-wide
        // bitmap starting at x=20.
        if (screenshotOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            unpadded = Bitmap.createBitmap(lastBitmap, 0, padding, lastBitmap.getWidth(), lastBitmap.getHeight() - 2 * padding);
        } else {
            unpadded = Bitmap.createBitmap(lastBitmap, padding, 0, lastBitmap.getWidth() - 2 * padding, lastBitmap.getHeight());
        }

        lastBitmap.recycle();

        return unpadded;
    }

    public boolean isLocalSecureMode() {
        synchronized (mIsLocalSecureModeSyncObject) {
            return mIsLocalSecureMode;
        }
    }

    /**
     * Stores the flag under its own lock, then asks the environment for a capture event on every
     * call, even when the value did not change.
     */
    private void setLocalSecureMode(boolean isSecureMode) {
        synchronized (mIsLocalSecureModeSyncObject) {
            mIsLocalSecureMode = isSecureMode;
        }

        JalvibexEnvironment.getInstance().generateCaptureEvent();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Clears the saved screenshot, then either starts events-only fragments at once and reports
     * onInitialized, or opens the permission activity, in which case onInitialized comes later
     * from handleActivityResult.
     */
    public void start(Activity activity,
                      PersistentCompositeVideoInfo videoInfo,
                      boolean requestExternalStorageAccess,
                      boolean requestVideoRecording) {

        mVideoInfo = videoInfo;
        mResourceStore = JalvibexEnvironment.getInstance().getResourceStore();

        // clear last frame at start
        resetLastFrameBuffer();

        // With neither permission requested no projection is needed, so the timer writes
        // events-only fragments.
        if (!requestVideoRecording && !requestExternalStorageAccess) {
            mCollectEventsOnlyHelper.startTimer();
            if (mListener != null) {
                mListener.onInitialized();
            }
        } else {
            // Kept for handleActivityResult, which logs and returns early while this is still
            // null.
            mProjectionManager = (MediaProjectionManager) JalvibexEnvironment.getInstance().getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = RequestPermissionsActivity.getIntent(activity, requestExternalStorageAccess, requestVideoRecording);
            activity.startActivity(permissionIntent);
            // Zero animations, so the permission screen opens without a visible transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Tears capture down under the encoding lock, so no frame or runnable can encode while the
     * encoder is closed; start must run again before capture resumes.
     */
    public void stop() {
        synchronized (mEncodingSynchronizeObject) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The display is released before the projection is stopped and before the reader
                // whose surface it draws on is closed.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }

                if (sMediaProjection != null) {
                    sMediaProjection.stop();
                    sMediaProjection = null;
                }

                if (mImageReader != null) {
                    mImageReader.close();
                    mImageReader = null;
                }
            }

            // Only video sessions create an encoder; events-only sessions leave this null and are
            // closed by stopTimer below.
            if (mMediaCodecWrapper != null) {
                long durationMs = JalvibexEnvironment.getInstance().getVideoSettings().getStandardFrameDuration(TimeUnit.MILLISECONDS);
                long currentTimestampMs = System.currentTimeMillis();
                // Upper bound for close, in microseconds: now minus one standard frame duration,
                // so at 1,000,000 ms with a 40 ms frame it is 999,960,000 µs.
                long durationUppedBorderUs = (currentTimestampMs - durationMs) * 1000;

                // duration is the difference between timestamps of the first and last frames.
                long timeStampMs = mMediaCodecWrapper.close(durationUppedBorderUs) / 1000;
                // close returns the last frame time in µs, converted to ms above, and the
                // fragment's duration runs from its first frame to that time.
                long clippedDuration = timeStampMs - mFirstFrameTimestampMs;
                updateVideoInfoItem(clippedDuration);

                // A synthetic End skip event and the max timestamp close any open skip range in
                // the event stream at the stop time.
                JalvibexEnvironment.getInstance().getEventsManager().addSkippedFrameEvent(new SkipFrameEvent(currentTimestampMs, SkipFrameEvent.Type.End).withIsSynthetic(true));
                JalvibexEnvironment.getInstance().getEventsManager().setMaxTimestamp(currentTimestampMs);

                mMediaCodecWrapper = null;
            }

            // Clear the buffer so that it is recreated with correct dimensions.
            mPlaceholderFrameBuffer = null;

            mCollectEventsOnlyHelper.stopTimer();

            mSkipFramesHelper.cancelSkippedFrameEncoding();

            synchronized (mHandler) {
                mHandler.removeCallbacks(mStartNewFragmentRunnable);
            }

            // Once this is cleared, queued callbacks return early, and the reset timestamp makes
            // the next session's first frame start a fresh fragment.
            mIsScreenCaptureStarted = false;
            mIsLocalSecureMode = false;
            mFirstFrameTimestampMs = -1;
        }
    }

    /**
     * Must be registered with the Application, so that activity resume and stop events reach the
     * lifecycle-based skip strategies.
     */
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return mSkipFramesHelper.ActivityLifecycleAdapter;
    }

    /**
     * Takes the projection permission result; when goingToBackground is true, all setup is skipped
     * but onInitialized is still reported.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleActivityResult(int resultCode, Intent data, boolean goingToBackground) {
        if (!goingToBackground) {
            if (mProjectionManager == null) {
                LogWrapper.warn(sLogTag, "mProjectionManager is null in handleActivityResult() method", Scope.Generation);
                return;
            }

            // A missing data intent counts as a refusal.
            sMediaProjection = data == null ? null : mProjectionManager.getMediaProjection(resultCode, data);

            boolean videoCaptureStarted = sMediaProjection != null;
            // Runs before capture starts, so fragments recorded in the other mode (video or
            // events-only) are removed first.
            this.removeExistingFragmentsIfNecessary(videoCaptureStarted);

            if (videoCaptureStarted) {
                mIsScreenCaptureStarted = true;
                DisplayMetrics metrics = JalvibexEnvironment.getInstance().getApplication().getResources().getDisplayMetrics();
                int density = metrics.densityDpi;
                int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

                // Frames are captured at a normalized size rather than the raw display size;
                // normalizeRect divides view coordinates by the matching scale factor to land in
                // this space.
                SizeCompat size = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getNormalizedDpSize(JalvibexEnvironment.getInstance().getApplication());
                mWidth = size.getWidth();
                mHeight = size.getHeight();

                // Up to three images can be held; onImageAvailable takes only the latest one and
                // closes it.
                mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 3);
                mVirtualDisplay = sMediaProjection.createVirtualDisplay("screencap",
                        mWidth, mHeight, density, flags, mImageReader.getSurface(), null, mHandler);
                // Both the display callbacks and the image listener run on mHandler, so frames are
                // handled on the background thread.
                mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
            } else {
                // Keeps any reason set earlier; only Unknown is replaced with UserDisabled.
                if (JalvibexEnvironment.getInstance().getNoVideoReason() == JalvibexEnvironment.NoVideoReason.Unknown) {
                    JalvibexEnvironment.getInstance().setNoVideoReason(JalvibexEnvironment.NoVideoReason.UserDisabled);
                }

                // Without a projection, the session falls back to events-only fragments.
                mCollectEventsOnlyHelper.startTimer();
            }
        }

        // Reached on every path except the early return for a missing projection manager.
        if (mListener != null) {
            mListener.onInitialized();
        }
    }

    /**
     * This method clears existing fragments in case when recording flag for newly started generation
     * differs from recording flag for previous generation
     *
     * @param captureVideo a new recording flag
     */
    private void removeExistingFragmentsIfNecessary(boolean captureVideo) {
        // Only the first entry's HasVideo flag is compared, so all stored fragments are taken to
        // share one mode; which entry comes first depends on the set's iteration order.
        Set<Map.Entry<String, VideoInfoItem>> videoInfos = mVideoInfo.getEntries();
        if (videoInfos.size() > 0) {
            Map.Entry<String, VideoInfoItem> existingFragment = videoInfos.toArray(new Map.Entry[videoInfos.size()])[0];
            VideoInfoItem infoItem = existingFragment.getValue();

            if (infoItem.HasVideo != captureVideo) {
                // The cutoff is one millisecond before now, so fragments stamped before this call
                // are the ones targeted.
                long deleteBeforeTimestamp = System.currentTimeMillis() - 1;
                String extension = JalvibexEnvironment.getInstance().getVideoSettings().getFileExtension();
                mResourceStore.removeOldFragmentsAsync(extension, deleteBeforeTimestamp, true);
            }
        }
    }

    /**
     * Writes the duration into the info item for the encoder's current output path and stores it
     * back; returns null and touches nothing when the encoder has no path.
     */
    private VideoInfoItem updateVideoInfoItem(long duration) {
        VideoInfoItem item = null;
        String currentFragmentPath = mMediaCodecWrapper == null ? null : mMediaCodecWrapper.getOutputFilePath();
        if (currentFragmentPath != null) {
            item = mVideoInfo.get(currentFragmentPath);
            if (item == null) {
                LogWrapper.warn(sLogTag, "Didn't find VideoInfoItem for path [" + currentFragmentPath + "] in updateVideoInfoItem() method. durationMs = " + duration);
            } else {
                item.DurationMs = duration;
            }
            mVideoInfo.put(currentFragmentPath, item);
        }

        return item;
    }

    /**
     * Starts a new video fragment at timestamp: it creates the encoder after a restart or flushes
     * the running one, registers the fragment path and events file, and schedules the next
     * rollover. After a flush it returns the encoder's last frame time instead, so callers must
     * encode with the returned value.
     */
    private long initializeEncoder(long timestamp) throws IOException, JalvibexException {
        VideoSettings videoSettings = JalvibexEnvironment.getInstance().getVideoSettings();
        EventsManager eventsManager = JalvibexEnvironment.getInstance().getEventsManager();

        // the encoder is created for the first time after a restart
        boolean isAfterRestart = mMediaCodecWrapper == null;

        // Records the running fragment's duration before the encoder moves on to a new file.
        if (!isAfterRestart) {
            long newFragmentDuration = timestamp - mFirstFrameTimestampMs;
            updateVideoInfoItem(newFragmentDuration);
        }

        if (mMediaCodecWrapper == null) {
            mMediaCodecWrapper = new MediaCodecWrapper();

            mMediaCodecWrapper.initialize(videoSettings);
        } else {
            long durationMs = videoSettings.getStandardFrameDuration(TimeUnit.MILLISECONDS);
            // The flush bound is one frame duration before the requested time, in µs; flush
            // returns a µs time, which becomes the new fragment's start in ms.
            long durationUs = (timestamp - durationMs) * 1000;
            timestamp = mMediaCodecWrapper.flush(durationUs) / 1000;
        }

        String fragmentPath = JalvibexEnvironment.getInstance().getResourceStore().getVideoFragmentPath(timestamp, videoSettings.getFileExtension(), true);

        // true marks the fragment as having video; removeExistingFragmentsIfNecessary later
        // compares this flag.
        mVideoInfo.put(fragmentPath, new VideoInfoItem(timestamp, true));

        mMediaCodecWrapper.setOutputFilePath(fragmentPath);
        // isAfterRestart tells the events manager whether this is the first file since start.
        eventsManager.setEventsFilePath(fragmentPath, timestamp, isAfterRestart);

        LogWrapper.info(sLogTag, "Start fragment with video with path [" + fragmentPath + "] and timestamp " + timestamp);
        // Rollover checks in onImageAvailable and in the skipped-frame runnable measure elapsed
        // time from here.
        mFirstFrameTimestampMs = timestamp;

        // schedule the next fragment slightly after the maximum fragment duration
        synchronized (mHandler) {
            mHandler.removeCallbacks(mStartNewFragmentRunnable);
            // Fallback rollover at 110% of the max duration for when frames stop arriving; 60 s
            // gives 66,000 ms. Each new fragment reposts it, so while frames keep flowing the
            // check in onImageAvailable rolls over first.
            long delayMs = (long) Math.round((videoSettings.getMaxFragmentDurationSec() * 1000L) * 1.1);
            mHandler.postDelayed(mStartNewFragmentRunnable, delayMs);
        }

        return timestamp;
    }

    /**
     * Timer-driven rollover: starts a fragment and repeats the encoder's previous frame as its
     * first frame, so a still screen still yields a fragment.
     */
    private final Runnable mStartNewFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            // If we are going to encode skipped frame, we do it instead of
            // starting new fragment.
            if (!mSkipFramesHelper.isSkippedFrameEncodingPlanned()) {
                synchronized (mEncodingSynchronizeObject) {
                    try {
                        // Make sure that if video capture was stopped then fragment won't be started.
                        if (!mIsScreenCaptureStarted) {
                            return;
                        }

                        long fragmentTimestamp = System.currentTimeMillis();
                        // initialize my encoder
                        fragmentTimestamp = initializeEncoder(fragmentTimestamp);

                        mMediaCodecWrapper.encode(mMediaCodecWrapper.getPreviousFrameBuffer(),
                                fragmentTimestamp * 1000);

                        LogWrapper.info(sLogTag, "mStartNewFragmentRunnable executed with timestamp: " + fragmentTimestamp);
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "mStartNewFragmentRunnable failed", e, Scope.Fragment);
                    }
                }
            }
        }
    };

    /**
     * All-zero RGBA frame of width × height × 4 bytes at the encoder frame size, so 720×1280 gives
     * 3,686,400 bytes; the put leaves the position at the end, so callers rewind before encoding.
     */
    private ByteBuffer getPlaceholderFrameBuffer() {
        if (mPlaceholderFrameBuffer == null) {
            VideoSettings videoSettings = JalvibexEnvironment.getInstance().getVideoSettings();
            int bufferSize = videoSettings.getFrameSize().getWidth() * videoSettings.getFrameSize().getHeight() * 4;

            mPlaceholderFrameBuffer = ByteBuffer.allocateDirect(bufferSize);
            mPlaceholderFrameBuffer.put(new byte[bufferSize]);
        }

        return mPlaceholderFrameBuffer;
    }

    /**
     * arrayLength counts ints, and capacity turns that count into bytes (×32/8 = ×4). Buffer and
     * array are both allocated at twice that size, so 3 rects → 12 ints → 48 bytes → a 96-byte
     * buffer of 24 ints plus a 24-int array. They are replaced only when the buffer holds fewer
     * ints than needed.
     */
    private void initializeHiddenViewsRects(final int arrayLength) {
        final int INT_SIZE_BITS = 32;
        final int BYTE_SIZE_BITS = 8;
        int capacity = arrayLength * INT_SIZE_BITS / BYTE_SIZE_BITS;

        if (mHiddenViewsRectsBuffer == null
                || mHiddenViewsRectsBuffer.capacity() < arrayLength) {
            mHiddenViewsRectsBuffer = ByteBuffer.allocateDirect(capacity * 2)
                    .order(ByteOrder.nativeOrder())
                    .asIntBuffer();
            mHiddenViewsRectsInts = new int[arrayLength * 2];
        }
    }

    /**
     * Returns true only when an earlier angle exists and differs; the new angle is recorded either
     * way.
     */
    boolean updateLastRotationAngle(int currentRotationAngle) {
        boolean isOrientationChanged = mLastRotationAngle != -1 && mLastRotationAngle != currentRotationAngle;
        mLastRotationAngle = currentRotationAngle;
        return isOrientationChanged;
    }

    /**
     * Masks secure views in the frame buffer in place and returns the area type; for WholeScreen,
     * or when there are no states, it returns without touching pixels and the caller decides
     * whether to use a placeholder.
     */
    private SecureViewsAreaType hideSecureViews(ByteBuffer frameBuffer, int rowStride, int pixelStride, long frameDate, int screenOrientation) {
        SecureViewsManager mgr = JalvibexEnvironment.getInstance().getSecureViewsManager();
        SecureViewsArea secureViewsArea = mgr.getViewStatesForPeriod(frameDate - HIDE_VIEW_ADDITIONAL_PERIOD_MS, frameDate, screenOrientation);
        if (secureViewsArea.AreaType == SecureViewsAreaType.WholeScreen || CollectionUtils.isNullOrEmpty(secureViewsArea.States)) {
            return secureViewsArea.AreaType;
        }

        mNormalizedViewRects.clear();

        // Each view is mapped into capture-frame coordinates before overlapping rects are merged.
        for (ViewState viewState : secureViewsArea.States) {
            Rect viewRect = new Rect();
            normalizeRect(viewState, viewRect, screenOrientation);

            mNormalizedViewRects.add(viewRect);
        }

        // The merged rects are flattened as left, right, top, bottom (not Rect's own left, top,
        // right, bottom order), and hideRects receives them in that order along with the rect
        // count.
        List<Rect> output = RectangleUtils.mergeRects(mNormalizedViewRects);
        int rectLength = 4; // 4 elements in Rect
        initializeHiddenViewsRects(output.size() * rectLength);

        int i = 0;
        for (Rect rect : output) {
            mHiddenViewsRectsInts[i++] = rect.left;
            mHiddenViewsRectsInts[i++] = rect.right;
            mHiddenViewsRectsInts[i++] = rect.top;
            mHiddenViewsRectsInts[i++] = rect.bottom;
        }

        // Rewind so the ints are written from index 0.
        mHiddenViewsRectsBuffer.rewind();
        mHiddenViewsRectsBuffer.put(mHiddenViewsRectsInts);

        VideoUtilities.hideRects(frameBuffer, frameBuffer.capacity(), mHiddenViewsRectsBuffer, output.size(), rowStride, pixelStride);
        return secureViewsArea.AreaType;
    }

    /**
     * Clamps a view's bounds to the display and to any limits, scales them from display pixels
     * into the normalized capture size, and adds the horizontal padding on the axis that matches
     * the orientation.
     */
    private void normalizeRect(ViewState item, Rect rect, int screenOrientation) {
        Application app = JalvibexEnvironment.getInstance().getApplication();
        DeviceInfoProvider deviceInfoProvider = JalvibexEnvironment.getInstance().getDeviceInfoProvider();
        DisplayMetrics metrics = deviceInfoProvider.getDisplayMetrics(app);
        float factor = deviceInfoProvider.getNormalizedSizeScaleFactor(app);

        // some views might have strange position related to window, fix for that
        // by pre-defining boundaries if needed

        // if view was limited on the bottom occasion
        // (for instance when bottom part of the view is outside the visible part of the screen)
        // then it's height should be recalculated to avoid overlapping with other components

        int stateBottom = Math.min(metrics.heightPixels - 1, item.Coordinates.bottom);
        // Bottom and right are clamped first to the display's last pixel, then to any limit,
        // whichever is smaller.
        stateBottom = item.BottomLimit == null ? stateBottom : Math.min(stateBottom, item.BottomLimit);

        int right = Math.min(metrics.widthPixels - 1, item.Coordinates.right);
        right = item.RightLimit == null ? right : Math.min(right, item.RightLimit);

        // accounts for cases when top limit points to view that is located outside visible part
        int topAddition = item.TopAddition == null ? 0 : item.TopAddition;
        // The top is raised by TopAddition, and a TopLimit (shifted by the same amount) can only
        // push it down.
        int stateTop = item.Coordinates.top - topAddition;

        if (item.TopLimit != null) {
            stateTop = Math.max(item.TopLimit - topAddition, stateTop);
        }

        // LeftLimit is ignored when the view has a left addition.
        int left = (item.LeftLimit == null || item.HasLeftAddition)
                ? item.Coordinates.left
                : Math.max(item.LeftLimit, item.Coordinates.left);

        // With factor 2, left 200, right 600 and padding 20 in portrait, rect.left is 120 and
        // rect.right is 320; in landscape the padding goes to top and bottom instead, matching how
        // getLastFrame crops.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = deviceInfoProvider.getHorizontalPadding(app);
            rect.left = Math.round(left / factor);
            rect.right = Math.round(right / factor);
            rect.top = Math.round(stateTop / factor) + padding;
            rect.bottom = Math.round(stateBottom / factor) + padding;
        } else {
            int padding = deviceInfoProvider.getHorizontalPadding(app);
            rect.left = Math.round(left / factor) + padding;
            rect.right = Math.round(right / factor) + padding;
            rect.top = Math.round(stateTop / factor);
            rect.bottom = Math.round(stateBottom / factor);
        }
    }

    /**
     * Points getLastFrame at the encoder's previous-frame buffer and stores that a screenshot
     * exists along with its orientation, which getLastFrame uses for cropping.
     */
    private void updateLastFrameBuffer() {
        int screenOrientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(JalvibexEnvironment.getInstance().getApplication());
        setLastFrameBuffer(mMediaCodecWrapper.getPreviousFrameBuffer());
        JalvibexPreferences preferences = JalvibexEnvironment.getInstance().getPreferences();
        preferences.putHaveScreenshot(true);
        preferences.putScreenshotOrientation(screenOrientation);
    }

    /**
     * Placeholder frames clear the screenshot, so getLastFrame returns null after one.
     */
    private void resetLastFrameBuffer() {
        JalvibexEnvironment.getInstance().getPreferences().putHaveScreenshot(false);
        setLastFrameBuffer(null);
    }

    private void setLastFrameBuffer(ByteBuffer buffer) {
        synchronized (mLastFrameBufferSyncObject) {
            mLastFrameBuffer = buffer;
        }
    }

    /**
     * True after construction and after stop(); initializeEncoder and switchEventsFragments both
     * set the timestamp and so end this state.
     */
    private boolean isAfterRestart() {
        return mFirstFrameTimestampMs == -1;
    }

    public interface Listener {
        void onInitialized();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            JalvibexEnvironment environment = JalvibexEnvironment.getInstance();
            VideoSettings videoSettings = environment.getVideoSettings();

            Image image = null;
            synchronized (mEncodingSynchronizeObject) {
                // Make sure that if video capture was stopped then video encoding won't be performed.
                if (!mIsScreenCaptureStarted) {
                    return;
                }

                try {
                    // Taking only the latest image drops older queued ones; the result is null
                    // when none is ready.
                    image = mImageReader.acquireLatestImage();
                    if (image != null) {
                        long timestamp = System.currentTimeMillis();
                        boolean isAfterRestart = isAfterRestart();
                        boolean isFragmentStarted = false;

                        // Roll over when nothing has started yet or the fragment has reached the
                        // max duration; the returned time is used for every later step on this
                        // frame.
                        if (isAfterRestart
                                || timestamp - mFirstFrameTimestampMs >= videoSettings.getMaxFragmentDurationSec() * 1000L) {

                            timestamp = initializeEncoder(timestamp);
                            isFragmentStarted = true;
                        }

                        int currentRotationAngle = environment.getDeviceInfoProvider().getRotationAngle(environment.getApplication());
                        int screenOrientation = environment.getDeviceInfoProvider().getScreenOrientation(environment.getApplication());
                        boolean isOrientationChanged = updateLastRotationAngle(currentRotationAngle);
                        // Secure mode holds for 700 ms after a rotation seen in secure mode, so a
                        // rotation at 5,000 ms keeps placeholders through 5,699 ms.
                        boolean keepSecureModeAfterOrientationChanged = timestamp - mRotationAngleChangedInSecureModeMs < KEEP_SECURE_MODE_AFTER_ORIENTATION_CHANGED_PERIOD_MS;
                        if (environment.isGlobalOrActivitySecureMode() || keepSecureModeAfterOrientationChanged) {
                            // Secure mode cancels any pending skipped frame, so it cannot be
                            // encoded later.
                            mSkipFramesHelper.cancelSkippedFrameEncoding();

                            // Remember when rotation happened in secure mode to keep secure mode
                            // for a while after it.
                            if (isOrientationChanged) {
                                mRotationAngleChangedInSecureModeMs = timestamp;
                            }

                            // Local secure mode is reported true here only during the
                            // post-rotation grace period; global or activity secure mode alone
                            // reports false.
                            encodePlaceholder(timestamp, keepSecureModeAfterOrientationChanged);
                        } else {
                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            // When it decides to skip, shouldSkipFrame also saves a masked copy of
                            // this frame for later encoding.
                            if (mSkipFramesHelper.shouldSkipFrame(planes[0], isOrientationChanged, timestamp, screenOrientation, isAfterRestart)) {
                                // A fresh fragment needs a first frame: a placeholder when there
                                // is no earlier data, otherwise a repeat of the previous frame;
                                // skipped frames in the middle of a fragment encode nothing.
                                if (isAfterRestart || (isFragmentStarted && !mMediaCodecWrapper.hasData())) {
                                    encodePlaceholder(timestamp, true);
                                } else if (isFragmentStarted) {
                                    // start the new fragment with the previous frame
                                    mMediaCodecWrapper.encode(mMediaCodecWrapper.getPreviousFrameBuffer(), timestamp * 1000);
                                }
                            } else {
                                mSkipFramesHelper.cancelSkippedFrameEncoding();

                                SecureViewsAreaType secureViewsType = hideSecureViews(buffer, planes[0].getRowStride(), planes[0].getPixelStride(), timestamp, screenOrientation);
                                if (secureViewsType == SecureViewsAreaType.WholeScreen) { // full screen hidden
                                    encodePlaceholder(timestamp, true);
                                } else {
                                    encodeRealFrame(timestamp, buffer);
                                }
                            }
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "onImageAvailable() failed", e);
                } finally {
                    // Released in every case, so the reader, which holds at most three images,
                    // keeps delivering.
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }
    }

    /**
     * Sets the secure flag, encodes the zero frame at a µs timestamp, then clears the screenshot.
     */
    private void encodePlaceholder(long timestamp, boolean isSecureMode) {
        setLocalSecureMode(isSecureMode);
        getPlaceholderFrameBuffer().rewind();
        mMediaCodecWrapper.encode(getPlaceholderFrameBuffer(), timestamp * 1000);
        resetLastFrameBuffer();
    }

    /**
     * Real frames clear local secure mode and become the screenshot source.
     */
    private void encodeRealFrame(long timestamp, ByteBuffer buffer) {
        setLocalSecureMode(false);
        mMediaCodecWrapper.encode(buffer, timestamp * 1000);
        updateLastFrameBuffer();
    }

    /**
     * Decides per frame whether any strategy wants frames held back and keeps a masked copy of the
     * latest held-back frame; once the lifecycle-based strategies all clear, it encodes that copy
     * 100 ms later on mHandler.
     */
    private class SkipFramesHelper {
        private boolean mEncodePlaceholder;
        private long mSkippedFrameTimestamp;
        private ByteBuffer mPreviousFrameBuffer;
        /**
         * Strategies are asked in this order, and every one is asked on each frame.
         */
        private final List<SkipFramesStrategy> mSkipFramesStrategies = new ArrayList<>();
        // Strategies that currently request frames to be skipped.
        private final HashSet<SkipFramesStrategy> mCurrentSkipFramesStrategies = new HashSet<>();

        /**
         * Whether the last decision was to skip; Start and End events are emitted only when this
         * flips.
         */
        private volatile boolean mIsSkippingFrames;
        private volatile boolean mIsSkippedFrameEncodingPlanned;
        private final static long ENCODE_FRAME_DELAY_MS = 100;
        /**
         * Latest planned encode time; a new plan is ignored unless it lands later than this.
         */
        private long mStartEncodeFrameTimestamp;

        SkipFramesHelper() {
            // Here we should add all SkipFrame strategies and sort them by its priority
            mSkipFramesStrategies.add(new TwoStartedActivitiesStrategy());
            mSkipFramesStrategies.add(new AppWindowsNotFocusedStrategy());
            mSkipFramesStrategies.add(new NotOnlyDialogClosedStrategy());
            mSkipFramesStrategies.add(new AppReturnFromBackgroundStrategy());
            mSkipFramesStrategies.add(new DialogClosedStrategy());

            mSkipFramesStrategies.add(new DeviceRotationStrategy());
            mSkipFramesStrategies.add(new ZoomChangedStrategy());
            mSkipFramesStrategies.add(new ScrollPositionChangedStrategy());
            mSkipFramesStrategies.add(new WebPageLoadedStrategy());
        }

        /**
         * Asks the strategies, saves the frame when skipping, and adds a Start or End skip event
         * only when the decision differs from the previous frame's.
         */
        boolean shouldSkipFrame(Image.Plane plane, final boolean isOrientationChanged, long timestamp, int screenOrientation, boolean wasRestarted) {
            SecureViewsManager secureViewsManager = JalvibexEnvironment.getInstance().getSecureViewsManager();
            boolean shouldSkipFrames = shouldSkipFramesForStrategy(secureViewsManager, isOrientationChanged, wasRestarted);
            if (shouldSkipFrames) {
                saveSkippedFrame(plane, timestamp, screenOrientation);
            }

            if (mIsSkippingFrames != shouldSkipFrames) {
                SkipFrameEvent.Type type = shouldSkipFrames ? SkipFrameEvent.Type.Start : SkipFrameEvent.Type.End;
                SkipFrameEvent skipFrameEvent = new SkipFrameEvent(timestamp, type);
                JalvibexEnvironment.getInstance().getEventsManager().addSkippedFrameEvent(skipFrameEvent);
            }

            mIsSkippingFrames = shouldSkipFrames;

            return shouldSkipFrames;
        }

        /**
         * Drops any planned skipped-frame encode and all active strategies; if frames were being
         * skipped, an End event at the current time closes that range.
         */
        void cancelSkippedFrameEncoding() {
            synchronized (mHandler) {
                mHandler.removeCallbacks(mEncoderSkippedFrameRunnable);
            }

            mCurrentSkipFramesStrategies.clear();
            mIsSkippedFrameEncodingPlanned = false;

            if (mIsSkippingFrames) {
                mIsSkippingFrames = false;
                JalvibexEnvironment.getInstance().getEventsManager().addSkippedFrameEvent(new SkipFrameEvent(System.currentTimeMillis(), SkipFrameEvent.Type.End));
            }
        }

        public boolean isSkippedFrameEncodingPlanned() {
            return mIsSkippedFrameEncodingPlanned;
        }

        /**
         * Checking if frames should be skipped. We are going to skip frames as soon as one of them will match
         *
         * @return true - if at least one of strategies wants to skip frames
         */
        private boolean shouldSkipFramesForStrategy(SecureViewsManager secureViewsManager, final boolean isOrientationChanged, boolean wasRestarted) {
            // Polls every strategy, so mCurrentSkipFramesStrategies ends up holding exactly those
            // now asking to skip.
            boolean isSkipped = false;
            for (SkipFramesStrategy strategy : mSkipFramesStrategies) {
                if (strategy.shouldSkipFrames(secureViewsManager,
                        JalvibexEnvironment.getInstance().getActivityLifecycleInfoProvider(),
                        wasRestarted, isOrientationChanged)) {
                    mCurrentSkipFramesStrategies.add(strategy);
                    isSkipped = true;
                } else {
                    mCurrentSkipFramesStrategies.remove(strategy);
                }
            }

            return isSkipped;
        }

        /**
         * Records when the skip happened, then either marks a placeholder (whole screen secure) or
         * copies the masked frame into a reused direct buffer that is sized on first use.
         */
        @TargetApi(19)
        private void saveSkippedFrame(Image.Plane plane, long timestamp, int screenOrientation) {
            mSkippedFrameTimestamp = timestamp;
            SecureViewsAreaType secureViewsType = hideSecureViews(plane.getBuffer(), plane.getRowStride(), plane.getPixelStride(), timestamp, screenOrientation);
            if (secureViewsType == SecureViewsAreaType.WholeScreen) {
                mEncodePlaceholder = true;
            } else {
                mEncodePlaceholder = false;

                if (mPreviousFrameBuffer == null) {
                    mPreviousFrameBuffer = ByteBuffer.allocateDirect(plane.getBuffer().capacity());
                }

                // Both buffers are rewound so the plane is copied from its start into the copy's
                // start.
                plane.getBuffer().rewind();
                mPreviousFrameBuffer.rewind();
                mPreviousFrameBuffer.put(plane.getBuffer());
            }
        }

        /**
         * Schedules the skipped-frame encode encodedFrameTime ms from now unless one is already
         * planned for the same or a later time; the cancel call first clears the strategy set and
         * may emit an End event.
         */
        private void planToEncodeSkippedFrame(long encodedFrameTime) {
            long futureTimestamp = System.currentTimeMillis() + encodedFrameTime;
            if (futureTimestamp > mStartEncodeFrameTimestamp) {
                mStartEncodeFrameTimestamp = futureTimestamp;

                cancelSkippedFrameEncoding();
                synchronized (mHandler) {
                    mHandler.postDelayed(mEncoderSkippedFrameRunnable, encodedFrameTime);
                }
                mIsSkippedFrameEncodingPlanned = true;
            }
        }

        /**
         * Resume and stop only post a task, so the strategy re-checks run on the capture thread
         * rather than the calling one.
         */
        ActivityLifecycleAdapter ActivityLifecycleAdapter = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (mHandler) {
                    mHandler.post(mHandleActivityLifecycleEventRunnable);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (mHandler) {
                    mHandler.post(mHandleActivityLifecycleEventRunnable);
                }
            }
        };

        private Runnable mHandleActivityLifecycleEventRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    handleActivityLifecycleEvent();
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "Failed to handle activity lifecycle event.", e, Scope.Generation);
                }
            }
        };

        /**
         * Re-checks only the strategies based on activity lifecycle, passing false for restart and
         * orientation change; once no strategy remains active, it plans the saved frame's encode
         * 100 ms later.
         */
        private void handleActivityLifecycleEvent() {
            if (!mCurrentSkipFramesStrategies.isEmpty()) {
                JalvibexEnvironment environment = JalvibexEnvironment.getInstance();
                Iterator<SkipFramesStrategy> iterator = mCurrentSkipFramesStrategies.iterator();
                while (iterator.hasNext()) {
                    SkipFramesStrategy strategy = iterator.next();
                    if (strategy.isBasedOnActivityLifecycle()
                            && !strategy.shouldSkipFrames(environment.getSecureViewsManager(),
                            environment.getActivityLifecycleInfoProvider(),
                            false, false)) {
                        iterator.remove();
                    }
                }

                if (mCurrentSkipFramesStrategies.isEmpty()) {
                    planToEncodeSkippedFrame(ENCODE_FRAME_DELAY_MS);
                }
            }
        }

        /**
         * Encodes the frame saved while skipping, stamped with the time it was skipped, after
         * rolling the fragment over if needed; it then clears the plan and adds an End skip event
         * at that time.
         */
        private Runnable mEncoderSkippedFrameRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mEncodingSynchronizeObject) {
                        if (!mIsScreenCaptureStarted) {
                            return;
                        }

                        VideoSettings videoSettings = JalvibexEnvironment.getInstance().getVideoSettings();
                        if (isAfterRestart()
                                || mSkippedFrameTimestamp - mFirstFrameTimestampMs >= videoSettings.getMaxFragmentDurationSec() * 1000L) {

                            mSkippedFrameTimestamp = initializeEncoder(mSkippedFrameTimestamp);
                        }

                        if (mEncodePlaceholder) {
                            encodePlaceholder(mSkippedFrameTimestamp, true);
                        } else {
                            encodeRealFrame(mSkippedFrameTimestamp, mPreviousFrameBuffer);
                        }

                        LogWrapper.info(sLogTag, "mEncoderSkippedFrameRunnable executed with timestamp: " + mSkippedFrameTimestamp + "; isPlaceholder: " + mEncodePlaceholder);
                    }

                    mIsSkippedFrameEncodingPlanned = false;
                    JalvibexEnvironment.getInstance().getEventsManager().addSkippedFrameEvent(new SkipFrameEvent(mSkippedFrameTimestamp, SkipFrameEvent.Type.End));
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "mEncoderSkippedFrameRunnable failed", e, Scope.Fragment);
                }
            }
        };
    }

    /**
     * Writes events-only fragments: a fixed-rate timer closes the current fragment's duration and
     * opens a new empty file, with its own events path, every max fragment duration.
     */
    private class CollectEventsOnlyHelper {

        private String mCurrentOutputPath;
        private ScheduledFuture<?> mScheduledFuture;

        /**
         * Closes the open fragment before cancelling; switchEventsFragments returns early when no
         * timer was started.
         */
        synchronized void stopTimer() {
            switchEventsFragments(false);

            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(false);
                mScheduledFuture = null;
            }
        }

        synchronized void startTimer() {
            if (mScheduledFuture == null) {
                // The period is in seconds, and the first tick runs immediately to open the first
                // fragment.
                long delay = JalvibexEnvironment.getInstance().getVideoSettings().getMaxFragmentDurationSec();
                mScheduledFuture = JalvibexEnvironment.getInstance()
                        .getTimerWorker()
                        .scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                switchEventsFragments(true);
                            }
                        }, 0, delay, TimeUnit.SECONDS);
            }
        }

        /**
         * Records the open fragment's duration unless none has started. With startNew it creates
         * the next path, events file, info item and empty file and sets mFirstFrameTimestampMs;
         * otherwise it only sets the events manager's max timestamp.
         */
        private synchronized void switchEventsFragments(boolean startNew) {
            try {
                if (mScheduledFuture == null) {
                    return;
                }

                long timestamp = System.currentTimeMillis();
                boolean isAfterRestart = isAfterRestart();

                if (!isAfterRestart) {
                    long durationMs = timestamp - mFirstFrameTimestampMs;
                    VideoInfoItem item = mVideoInfo.get(mCurrentOutputPath);
                    if (item == null) {
                        LogWrapper.warn(sLogTag, "Didn't find VideoInfoItem for path [" + mCurrentOutputPath + "] in updateVideoInfoItem() method. durationMs = " + durationMs);
                    } else {
                        item.DurationMs = durationMs;
                    }
                    mVideoInfo.put(mCurrentOutputPath, item);

                    LogWrapper.info(sLogTag, "Finish fragment without video with path [" + mCurrentOutputPath + "] and duration " + durationMs);
                }

                if (startNew) {
                    String extension = JalvibexEnvironment.getInstance().getVideoSettings().getFileExtension();
                    mCurrentOutputPath = JalvibexEnvironment.getInstance().getResourceStore().getVideoFragmentPath(timestamp, extension, true);
                    JalvibexEnvironment.getInstance().getEventsManager().setEventsFilePath(mCurrentOutputPath, timestamp, isAfterRestart);
                    mVideoInfo.put(mCurrentOutputPath, new VideoInfoItem(timestamp, false));
                    FileUtils.createNewFileSilently(new File(mCurrentOutputPath), true);
                    mFirstFrameTimestampMs = timestamp;

                    LogWrapper.info(sLogTag, "Start fragment without video with path [" + mCurrentOutputPath + "] and timestamp " + timestamp);
                } else {
                    JalvibexEnvironment.getInstance().getEventsManager().setMaxTimestamp(timestamp);
                }
            } catch (Exception | OutOfMemoryError e) {
                LogWrapper.logException(sLogTag, "switchEventsFragments() failed", e, Scope.Generation);
            }
        }
    }
}
