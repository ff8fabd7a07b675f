/*
 * Collects device logs by running a logcat process that writes to a file, and a LogcatFileObserver
 * that turns each change of that file into log events. resume records a start time and queues
 * startLogcatListening on the storage worker. pause cancels a queued start, ends the process and
 * stops watching. finishCurrentBunchProcessing waits for the observer's current pass. All of
 * these, including the start itself, run under mSyncObject, so they never interleave.
 */
package com.jalvibex.library.logs;

import android.os.FileObserver;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.events.EventsCollector;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

public class LogsCollector implements EventsCollector {

    private static final String sLogTag = LogsCollector.class.getSimpleName();
    /**
     * Set on every resume and handed to the observer created for that run, which ignores records
     * stamped earlier.
     */
    private volatile long mStartTimestamp;

    /**
     * Kept after pause so finishCurrentBunchProcessing can still wait on its last pass; replaced
     * on the next start.
     */
    private LogcatFileObserver mLogcatFileObserver;

    private Process mLogcatProcess;

    private volatile boolean           mIsActive;
    private final Object               mSyncObject = new Object();

    /**
     * Non-null while a start is queued, which stops resume from queuing another.
     */
    private Future<?> mStartLogcatListeningFuture;

    @Override
    public HashMap<String, TraceEvent> getEventsState() {
        // This collector keeps no per-event state, so it reports null.
        return null;
    }

    @Override
    public void pause() {
        synchronized (mSyncObject) {
            if (mIsActive) {
                if (mStartLogcatListeningFuture != null) {
                    // cancel(false) only stops a start that has not begun. A start already running
                    // holds mSyncObject, so pause waits for it and then destroys the process it
                    // launched.
                    mStartLogcatListeningFuture.cancel(false);
                    mStartLogcatListeningFuture = null;
                }

                mIsActive = false;

                if (mLogcatProcess != null) {
                    mLogcatProcess.destroy();
                    mLogcatProcess = null;
                }

                if (mLogcatFileObserver != null) {
                    mLogcatFileObserver.stopWatching();
                }
            }
        }
    }

    public void finishCurrentBunchProcessing() {
        synchronized (mSyncObject) {
            if (mLogcatFileObserver != null) {
                final Future<?> handleEventFuture = mLogcatFileObserver.getHandleEventFuture();

                if (handleEventFuture != null) {
                    try {
                        // Blocks while holding mSyncObject, so pause and resume wait until the
                        // pass ends; any exception from get is ignored.
                        handleEventFuture.get();
                    } catch (Exception e) { }
                }
            }
        }
    }

    @Override
    public void resume() {
        synchronized (mSyncObject) {
            if (!mIsActive) {
                mIsActive = true;

                mStartTimestamp = System.currentTimeMillis();

                // A start is queued only when no process is running and none is already queued.
                if (
                    mLogcatProcess == null &&
                    mStartLogcatListeningFuture == null
                ) {
                    //start listening on the storage worker
                    mStartLogcatListeningFuture = JalvibexEnvironment.getInstance().getStorageWorker().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogsCollector.this.startLogcatListening();
                            } catch (Exception | OutOfMemoryError e) {
                                LogWrapper.logException(sLogTag, "Failed to start logcat listening.", e, Scope.Generation);
                            }
                        }
                    });
                }
            }
        }
    }

    private void startLogcatListening() {
        synchronized (mSyncObject) {
            try {

                // Re-checked under the lock because pause may have run, or another start may have
                // finished, between queuing and running.
                if (!mIsActive ||
                    mLogcatProcess != null) {

                    return;
                }

                final ResourceStore resourceStore = JalvibexEnvironment.getInstance().getResourceStore();

                final String filePath = resourceStore.getLogcatFilePath();

                final boolean createFileResult =
                        FileUtils.createNewFileSilently(new File(filePath), true);

                if (!createFileResult) {
                    LogWrapper.warn(sLogTag, "Failed to create logcat file with path [" + filePath + "]", Scope.Generation);
                }

                // The observer starts watching before logcat starts, so the modifications from
                // logcat's first writes trigger events.
                mLogcatFileObserver = new LogcatFileObserver(filePath, FileObserver.MODIFY, mStartTimestamp);
                mLogcatFileObserver.setRemoveTimestampFromMessage(true);
                mLogcatFileObserver.startWatching();


                final char logLevelSymbol = JalvibexEnvironment.getInstance().getGeneralSettings().getMinLogcatLogLevel().getLogcatSymbol();

                //write logs of all tags with the minimal level to the file
                mLogcatProcess = Runtime.getRuntime().exec(new String[] {
                        "logcat", "-v", "long", "-f", filePath, "*:" + logLevelSymbol
                });
            } catch (Exception e) {
                LogWrapper.logException(sLogTag, "Failed to start Logcat process", e, Scope.Generation);
            }

            // Cleared after an attempt that either succeeded or threw, so a later resume can queue
            // a new start.
            mStartLogcatListeningFuture = null;
        }
    }

}
