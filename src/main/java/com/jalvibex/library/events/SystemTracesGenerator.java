/*
 * Samples device state (storage sizes, free memory, network status, scaled density, CPU usage and
 * display orientation) and reports it as named traces. While resumed, a single-thread executor
 * polls every 100 ms. Each poll checks orientation and, when it changes, emits an orientation
 * trace plus a transition event if a previous orientation is known. Every tenth poll also sends
 * the other values to the events manager. getEventsState instead runs a forced poll on the
 * caller's thread that stores the values in a map it returns, adds the current orientation to that
 * map, and clears the remembered orientation.
 */
package com.jalvibex.library.events;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.DisplayOrientation;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.CpuInfoHelper;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.LogWrapper;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SystemTracesGenerator implements EventsCollector {

    /**
     * Polls run every 100 ms, and the ratio of these two constants, 1000 / 100 = 10, is how many
     * polls pass between full system samples.
     */
    private static final int POLL_SYSTEM_INFO_INTERVAL_MS = 1000;
    private static final int POLL_ROTATION_ANGLE_MS = 100;

    /**
     * Filled only by forced polls and returned as is by getEventsState, so callers get this same
     * map, which still holds entries from earlier forced polls.
     */
    private final HashMap<String, TraceEvent> mTracesState = new HashMap<String, TraceEvent>();

    private static final String sLogTag = SystemTracesGenerator.class.getSimpleName();

    private ScheduledFuture mCurrentFuture = null;
    /**
     * Volatile because it is written on the executor thread and also reset by getEventsState on
     * the caller's thread.
     */
    private volatile Orientations mPreviousOrientation;
    /**
     * Advanced only by scheduled polls; forced polls neither read nor change it.
     */
    private int mPollIterationsCount = 0;
    /**
     * Guards the CPU sample state, since a forced poll on the caller's thread can overlap a
     * scheduled poll on the executor.
     */
    private final Object mPollSystemInfoSyncObject = new Object();

    private ScheduledThreadPoolExecutor mExecutor;
    private Context mContext;

    private final CpuInfoHelper mCpuInfoHelper = new CpuInfoHelper();
    private final CpuInfoHelper.CpuUsageRawData mCpuUsageRawData = new CpuInfoHelper.CpuUsageRawData();
    private final int mProcessPid = android.os.Process.myPid();

    public SystemTracesGenerator(Context context) {
        // A single thread, so scheduled polls and rotation updates queued by updateRotationAngle
        // run one at a time and in order.
        mExecutor = new ScheduledThreadPoolExecutor(1);
        mContext = context;
    }

    @Override
    public void resume() {
        // The null check keeps repeated resume calls from stacking extra schedules; the first poll
        // runs at once, with no initial delay.
        if (mCurrentFuture == null) {
            mCurrentFuture = mExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {

                    pollSystemInfo(false);
                }
            }, 0, POLL_ROTATION_ANGLE_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void pause() {

        if (mCurrentFuture != null) {
            // Passing false lets a poll that is already running finish instead of interrupting it.
            mCurrentFuture.cancel(false);
            mCurrentFuture = null;
        }
    }

    @Override
    public HashMap<String, TraceEvent> getEventsState() {

        // The forced poll writes every value into mTracesState instead of sending it, and skips
        // both the orientation check and the poll counter.
        pollSystemInfo(true);
        addOrientationTrace(mTracesState);
        return mTracesState;
    }

    public void updateRotationAngle(final int displayWidth, final int displayHeight) {

        // The angle is read on the calling thread at call time; only the comparison and event
        // creation run on the executor.
        final int newRotationAngle = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getRotationAngle(JalvibexEnvironment.getInstance().getApplication());

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateRotationAngleInternal(displayWidth, displayHeight, newRotationAngle);
            }
        });
    }

    private void updateRotationAngleInternal(final int displayWidth, final int displayHeight, int rotationAngle) {

        final JalvibexEnvironment env = JalvibexEnvironment.getInstance();

        final DisplayOrientation defaultOrientation = DisplayOrientation.get(env.getDeviceInfoProvider().getDpSize(env.getApplication()));
        final DisplayOrientation currentOrientation = DisplayOrientation.get(displayWidth, displayHeight);

        // The reading is accepted only when both flags agree, so the size-based orientation and
        // the angle must tell the same story. Example: if the default and current orientations
        // match, angle 0 (0 % 180 == 0) is accepted while angle 90 is ignored; if they differ, it
        // is the other way round.
        boolean shouldLandscapeBeHorizontal = defaultOrientation == currentOrientation;
        boolean isLandscapeHorizontal = rotationAngle % 180 == 0;

        if (((shouldLandscapeBeHorizontal && isLandscapeHorizontal) ||
                (!shouldLandscapeBeHorizontal && !isLandscapeHorizontal))) {

            Orientations newOrientation = Orientations.fromAngle(displayWidth, displayHeight, rotationAngle);

            // Only a change produces output; repeated polls with the same orientation emit
            // nothing.
            if (mPreviousOrientation != newOrientation) {

                TraceEvent event = new TraceEvent().withValue(newOrientation.getIntValue());
                env.getEventsManager().addSystemTrace("orientation", event);

                // With no previous orientation, as at startup or after getEventsState cleared it,
                // only the trace is added and no transition event.
                if (mPreviousOrientation != null) {
                    GeneralEvent systemEvent = SystemEvents.UIApplicationStatusBarOrientationUserInfoKey.createOrientationEvent(
                            mPreviousOrientation, newOrientation, event.timestamp
                    );
                    env.getEventsManager().addSystemEvent(systemEvent, false);
                }

                mPreviousOrientation = newOrientation;
            }
        }
    }

    private void addOrientationTrace(HashMap<String, TraceEvent> savedData) {

        final JalvibexEnvironment env = JalvibexEnvironment.getInstance();

        int rotationAngle = env.getDeviceInfoProvider().getRotationAngle(JalvibexEnvironment.getInstance().getApplication());

        DisplayMetrics defaultMetrics = env.getDeviceInfoProvider().getDisplayMetrics(env.getApplication());
        // Unlike the scheduled path, this uses the provider's display metrics and skips the
        // agreement check, so a value is always stored.
        Orientations orientation = Orientations.fromAngle(defaultMetrics.widthPixels, defaultMetrics.heightPixels, rotationAngle);

        TraceEvent event = new TraceEvent().withValue(orientation.getIntValue());
        savedData.put("orientation", event);

        // The next orientation update creates no orientation event.
        mPreviousOrientation = null;
    }

    private void pollSystemInfo(boolean forceSave) {
        try {
            long timeStamp = System.currentTimeMillis();
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            DeviceInfoProvider deviceInfoProvider = JalvibexEnvironment.getInstance().getDeviceInfoProvider();

            if (!forceSave) {

                // Resetting before the increment below keeps the counter from overflowing into
                // negative numbers.
                if (mPollIterationsCount == Integer.MAX_VALUE) {
                    mPollIterationsCount = 0;
                }

                final int rotationAngle = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getRotationAngle(JalvibexEnvironment.getInstance().getApplication());
                // The orientation check runs on every scheduled poll, before the counter decides
                // whether to go on.
                updateRotationAngleInternal(metrics.widthPixels, metrics.heightPixels, rotationAngle);

                // With a ratio of 10, polls where the counter is 0, 10, 20 and so on continue to
                // the full sample; the other nine in each ten return here.
                if (mPollIterationsCount++ % (POLL_SYSTEM_INFO_INTERVAL_MS / POLL_ROTATION_ANGLE_MS) != 0) {
                    return;
                }
            }

            TraceEvent event = new TraceEvent(timeStamp);
            event.value = deviceInfoProvider.getExternalStorageFreeSizeMb();
            save("sd_card_free", event, forceSave);

            event = new TraceEvent(timeStamp);
            event.value = deviceInfoProvider.getExternalStorageSizeMb();
            save("sd_card_total", event, forceSave);

            event = new TraceEvent(timeStamp);
            event.value = deviceInfoProvider.getInternalStorageFreeSizeMb();
            save("disk_mem_free", event, forceSave);

            event = new TraceEvent(timeStamp);
            event.value = deviceInfoProvider.getFreeMemoryMb(mContext);
            save("ram_mem_system_free", event, forceSave);

            event = new TraceEvent(timeStamp);
            // The network status is stored in its string form.
            event.value = deviceInfoProvider.getNetworkStatus(mContext).toString();
            save("network", event, forceSave);

            event = new TraceEvent(timeStamp);
            event.value = metrics.scaledDensity;
            save("scaled_density", event, forceSave);

            CpuInfoHelper.CpuUsageInfo info = null;
            synchronized (mPollSystemInfoSyncObject) {
                // Each call feeds new system and process stat readings into the shared raw data;
                // usage is computed only once isFilled reports enough has been gathered.
                mCpuUsageRawData.update(mCpuInfoHelper.readSystemStat(), mCpuInfoHelper.readProcessStat(mProcessPid));

                if (mCpuUsageRawData.isFilled()) {
                    info = new CpuInfoHelper.CpuUsageInfo();
                    mCpuInfoHelper.fillCpuUsageInfo(mCpuUsageRawData, info);
                }
            }

            if (info != null) {

                // Negative usage values are not saved, so a sample may carry one, both or neither
                // CPU trace.
                if (info.TotalCpuUsage >= 0) {
                    event = new TraceEvent(timeStamp);
                    event.value = info.TotalCpuUsage;
                    save("cpu", event, forceSave);
                }

                if (info.ProcessCpuUsage >= 0) {
                    event = new TraceEvent(timeStamp);
                    event.value = info.ProcessCpuUsage;
                    save("app_cpu", event, forceSave);
                }
            }

        } catch (Exception | OutOfMemoryError e) {
            LogWrapper.logException(sLogTag, "pollSystemInfo() failed", e);
        }
    }

    /**
     * Forced saves go into the local map; all others go straight to the events manager as system
     * traces.
     */
    private void save(String trace, TraceEvent event, boolean forceSave) {
        if (forceSave) {
            mTracesState.put(trace, event);
        } else {
            JalvibexEnvironment.getInstance().getEventsManager().addSystemTrace(trace, event);
        }
    }
}
