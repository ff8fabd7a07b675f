/*
 * Keeps a queue of report generations, saves it to preferences, and runs background tasks that
 * form and send each generation's bundle until it completes or is cleaned up. initialize restores
 * the saved queue on a pool thread and may start a session. The public add methods wait for that
 * restore before they queue anything. startSendingBundle gives a copy of the queue to a serially
 * run send task, whose listener writes state changes back into the queue and saves it again. A run
 * that ends without errors starts the next one at once; after errors, mSendTimeouts sets the
 * delay, and network or foreground traces reset that backoff.
 */
package com.jalvibex.library.send;

import android.os.AsyncTask;
import android.os.Build;
import android.os.DeadSystemException;
import androidx.annotation.RequiresApi;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.events.TracesListener;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.json.retrofit.JsonConverterFactory;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.task.concrete.CreateSessionTask;
import com.jalvibex.library.task.concrete.PrepareAndSendBundleTask;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.ExceptionUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.util.Timeouts;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class SendBundleManager
{
    private static final String sLogTag = SendBundleManager.class.getSimpleName();
    private static SendBundleManager sInstance;

    /**
     * Delay before a failed generation-info save is tried again; it is also the first argument
     * passed to mSendTimeouts.
     */
    private static final int SEND_GENERATION_INFO_TIMEOUT_MS = 1000;

    // A list that accumulates generations info when a client asks to
    // save generation data, remove generation data or send a bundle.
    private final ArrayList<GenerationInfo> mGenerationsToSend = new ArrayList<>();
    // A snapshot of mGenerationsToSend that is persisted to preferences.
    private final ArrayList<GenerationInfo> mGenerationsBuffer = new ArrayList<>();
    /**
     * Reasons reported through onError during the current send run; cleared when a run starts and
     * read in the send task's onPostExecute to choose between an immediate new run and a delayed
     * retry.
     */
    private final Set<JalvibexException.Reason> mErrorsOccurred = new HashSet<>();
    /**
     * Monitor for the lazy creation in getJalvibexRetrofit.
     */
    private final Object mJalvibexRetrofitSyncObject = new Object();

    /**
     * Backoff source for delayed retries: next() gives the delay in milliseconds, no retry is
     * scheduled once isFinished() is true, and reset() is called when mResetTimeouts is set.
     */
    private final Timeouts mSendTimeouts = new Timeouts(SEND_GENERATION_INFO_TIMEOUT_MS, 10, 2f, true);

    /**
     * Read when each send task starts, so a provider set later applies only to later runs.
     */
    private volatile ReportAttachmentsProvider mCustomAttachmentsProvider;
    /**
     * Set by new work, traces and successful saves; the next startSendingBundle that starts a run
     * resets the backoff and clears it, and while it is set the send task's onPostExecute starts a
     * new run at once.
     */
    private volatile boolean mResetTimeouts;
    private Retrofit mJalvibexRetrofit;
    /**
     * Waited on by finishInitialization before the public add methods and the trace handler touch
     * the queue.
     */
    private InitializeTask mInitializeTask;
    /**
     * Last started send task; startSendingBundle(true) starts a new one only when this is null or
     * finished.
     */
    private PrepareAndSendBundleTask mSendBundleTask;
    private CreateSessionTask mCreateSessionTask;
    /**
     * Makes initialize take effect on its first call only.
     */
    private boolean mIsInitialized;
    // Guarded by mGenerationsToSend. Set once the persisted queue has been added.
    private boolean mGenerationsRestored;
    /**
     * Pending delayed retry scheduled after a failed run; cancelled when a new run starts so it
     * does not fire after a newer run has begun.
     */
    private Future mStartSendingBundleFuture;
    /**
     * Set when session creation reports InvalidAppToken; nothing in this class clears it, and
     * while it is set startSendingBundle does nothing.
     */
    private boolean mIsAppTokenInvalid;
    private String mAppToken;

    /**
     * Double-checked creation of the single instance under the class monitor.
     */
    public static SendBundleManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized(SendBundleManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SendBundleManager();
                }
            }
        }

        return sInstance;
    }

    private SendBundleManager()
    {
    }

    /**
     * Create AsyncTask to send bundle for current generation in background.
     */
    private class PrepareAndSendBundleTaskSubclass extends PrepareAndSendBundleTask
    {
        /**
         * Captures mAppToken at construction, so a run uses the token stored by initialize.
         */
        public PrepareAndSendBundleTaskSubclass(List<GenerationInfo> generations)
        {
            super(mAppToken, generations);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> bundleSent)
        {
            super.onPostExecute(bundleSent);

            // mErrorsOccurred was cleared when this run started, so an empty set means the run had
            // no errors and the next run starts at once; the loop ends when startSendingBundle
            // finds no entry past SaveData. false skips the finished check because AsyncTask marks
            // a task FINISHED only after onPostExecute returns.
            if (mResetTimeouts || mErrorsOccurred.isEmpty())
            {
                startSendingBundle(false);
            }
            else
            {
                if (mErrorsOccurred.size() > 0 && !mSendTimeouts.isFinished())
                {
                    // Errors with backoff left: retry later through the runnable, which switches
                    // to the UI thread. When the backoff is used up, nothing is scheduled until
                    // new work or a network or foreground trace sets mResetTimeouts and starts a
                    // run.
                    mStartSendingBundleFuture = JalvibexEnvironment.getInstance().getTimerWorker().schedule(startSendingBundleRunnable, mSendTimeouts.next(), TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    private class InitializeTask extends AsyncTask<Void, Integer, AsyncTaskResult<Boolean>>
    {
        @Override
        protected AsyncTaskResult<Boolean> doInBackground(Void... params)
        {
            try
            {
                // Reads the saved queue off the main thread; errors, including OutOfMemoryError,
                // come back in the result rather than being thrown.
                restoreGenerationsToSend();
            } catch (Exception | OutOfMemoryError e)
            {
                return new AsyncTaskResult<>(e);
            }

            return new AsyncTaskResult<>(true);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> result)
        {
            super.onPostExecute(result);

            if (result.hasError())
            {
                LogWrapper.logException(sLogTag, "SendBundleManager.InitializeTask failed", result.getError(), Scope.Generation);
            }
            else
            {
                // Runs on the main thread after the restore: entries still in SaveData are moved
                // to Cleanup, then the first send run starts.
                removeInvalidGenerations();
                startSendingBundle(true);
            }
        }
    }

    private class SaveGenerationInfoToFilesTask extends AsyncTask<Void, Integer, AsyncTaskResult<Boolean>>
    {
        private final SendBundleInfo mSendBundleInfo;
        private final GenerationInfo mGenerationInfo;
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute on the main
         * thread.
         */
        private volatile boolean mGenerationsUpdatedOnError;

        public SaveGenerationInfoToFilesTask(SendBundleInfo bundleInfo, GenerationInfo generationInfo)
        {
            mSendBundleInfo = bundleInfo;
            mGenerationInfo = generationInfo;
        }

        @Override
        protected AsyncTaskResult<Boolean> doInBackground(Void... params)
        {
            try
            {
                saveGenerationInfoSync(mSendBundleInfo, mGenerationInfo);
            }
            catch (Exception | OutOfMemoryError e)
            {
                LogWrapper.logException(sLogTag, "SaveGenerationInfoToFilesTask failed", e);
                // Counts the failure against the queued entry and saves the queue; the method
                // returns true whenever it finishes, so the flag is set for each failure it
                // records.
                mGenerationsUpdatedOnError = updateGenerationsOnError(mGenerationInfo, mSendBundleInfo, e);
                return new AsyncTaskResult<>(e);
            }
            return new AsyncTaskResult<>(true);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> result)
        {
            super.onPostExecute(result);
            if (result.hasError())
            {
                if (mGenerationsUpdatedOnError)
                {
                    // A failed save is tried again after SEND_GENERATION_INFO_TIMEOUT_MS (1000
                    // ms), and each new failure schedules one more attempt the same way.
                    startSaveGenerationInfoTask(mSendBundleInfo, mGenerationInfo, SEND_GENERATION_INFO_TIMEOUT_MS);
                }
            }
            else
            {
                // The entry is now in FormBundle, so a run starts with a fresh backoff; the
                // finished check keeps it from overlapping a send task that is still running.
                mResetTimeouts = true;
                startSendingBundle(true);
            }
        }
    }

    private class CreateSessionTaskSubclass extends CreateSessionTask
    {
        public CreateSessionTaskSubclass(String appToken)
        {
            super(appToken);
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<Boolean> asyncTaskResult)
        {
            super.onPostExecute(asyncTaskResult);

            // Only InvalidAppToken is acted on; other session errors leave sending enabled, and a
            // later SessionNotInitialized error from a send run starts a new session task.
            if (asyncTaskResult.hasError() && asyncTaskResult.getError() instanceof JalvibexException)
            {
                JalvibexException castedError = (JalvibexException) asyncTaskResult.getError();

                if (castedError.getReason() == JalvibexException.Reason.InvalidAppToken)
                {
                    mIsAppTokenInvalid = true;
                }
            }
        }
    }

    public void setReportAttachmentsProvider(ReportAttachmentsProvider reportAttachmentsProvider)
    {
        mCustomAttachmentsProvider = reportAttachmentsProvider;
    }

    public TracesListener getSystemTracesHandler()
    {
        return mSystemTracesListener;
    }

    public CreateSessionTask getCreateSessionTask()
    {
        return mCreateSessionTask;
    }

    public Retrofit getJalvibexRetrofit()
    {
        // Built once, lazily, from the endpoint launch option (or a built-in default base URL) and
        // the library's JSON converter; later calls return the same instance.
        if (mJalvibexRetrofit == null)
        {
            synchronized (mJalvibexRetrofitSyncObject)
            {
                if (mJalvibexRetrofit == null)
                {
                    mJalvibexRetrofit = new Retrofit.Builder().baseUrl(JalvibexEnvironment.getInstance().getStringLaunchOption(
                            "endpoint", "https://api.jalvibex.com"))
                            .addConverterFactory(new JsonConverterFactory())
                            .build();
                }
            }
        }

        return mJalvibexRetrofit;
    }

    public void initialize(String appToken)
    {
        // Later calls are ignored, even with a different token.
        if (!mIsInitialized)
        {
            mAppToken = appToken;
            mInitializeTask = new InitializeTask();
            // Restores the saved queue in the background; the public add methods block on this
            // task through finishInitialization.
            mInitializeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // A session is created now only when an app id is already stored; otherwise
            // handleFirstRunInitializationFinished creates it later.
            if (JalvibexEnvironment.getInstance().getPreferences().getAppId() != null)
            {
                startCreateSessionTask();
            }

            mIsInitialized = true;
        }
    }

    public void handleFirstRunInitializationFinished()
    {
        // Skips creation when initialize already started a session task.
        if (mCreateSessionTask == null)
        {
            startCreateSessionTask();
        }
    }

    public Integer getMinGeneration()
    {
        // Returns the smallest queued generation number, or null when the queue is empty; for
        // generations 5, 3 and 7 it returns 3.
        synchronized (mGenerationsToSend)
        {
            Integer result;

            if (mGenerationsToSend.size() == 0)
            {
                result = null;
            }
            else
            {
                int minGeneration = mGenerationsToSend.get(0).Generation;

                for (int i = 1; i < mGenerationsToSend.size(); i++)
                {
                    int generation = mGenerationsToSend.get(i).Generation;
                    if (generation < minGeneration)
                    {
                        minGeneration = generation;
                    }
                }

                result = minGeneration;
            }

            return result;
        }
    }

    /**
     * Queues the generation for cleanup and starts sending.
     */
    public void addGenerationToRemove(int newGeneration)
    {
        // Waits for the restore so the saved queue is in place before this entry is appended.
        finishInitialization();

        GenerationInfo generationToSend = new GenerationInfo(newGeneration, null);
        // A Cleanup entry passes haveGenerationsToFormAndSend, so this entry starts a run right
        // away.
        generationToSend.BundleState = GenerationInfo.State.Cleanup;

        synchronized (mGenerationsToSend)
        {
            mGenerationsToSend.add(generationToSend);
            mResetTimeouts = true;
            // Called while holding the queue monitor; startSendingBundle takes the same monitor
            // again, which Java allows for the thread that owns it.
            startSendingBundle(true);
        }
    }

    /**
     * Queues the generation for sending and saves its bundle info. Crash and error reports are
     * saved synchronously, other reports in a background task.
     */
    public void addGenerationToSend(final SendBundleInfo info, int newGeneration)
    {
        finishInitialization();

        final GenerationInfo generationToSend = new GenerationInfo(newGeneration, JalvibexEnvironment.getInstance().getResourceStore().getActiveStorageType());

        synchronized (mGenerationsToSend)
        {
            // The queued entry is a separate object from generationToSend; saveGenerationInfoSync
            // later updates the queued one through mBundleStateListener, matched by generation
            // number.
            mGenerationsToSend.add(new GenerationInfo(generationToSend));
        }

        // Reports other than crashes and errors are saved on the storage worker, and sending
        // starts when that save succeeds.
        if (info.Type_2 != Report.Type.Crash && info.Type_2 != Report.Type.Error)
        {
            startSaveGenerationInfoTask(info, generationToSend, 0);
        }
        else
        {
            // Bundle info for crashes and errors is written on the calling thread, with retries
            // through ThreadUtils.tryToRun.
            ThreadUtils.tryToRun(new ThreadUtils.ThrowingRunnable()
            {
                @Override
                public void run() throws Exception
                {
                    saveGenerationInfoSync(info, generationToSend);
                }
            }, 100, 10, sLogTag);

            // Only error reports start a run here, with a fresh backoff; a crash entry stays
            // queued in its saved state for a later run.
            if (info.Type_2 != Report.Type.Crash)
            {
                mResetTimeouts = true;
                startSendingBundleRunnable.run();
            }
        }
    }

    private void startCreateSessionTask()
    {
        // At most one session task runs at a time; a finished task is replaced by a new one.
        if (mCreateSessionTask == null || mCreateSessionTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            mCreateSessionTask = new CreateSessionTaskSubclass(mAppToken);
            mCreateSessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void finishInitialization()
    {
        try
        {
            // Blocks until the restore task ends. Any exception here, including when initialize
            // has not run and the task is null, falls back to restoring on this thread.
            mInitializeTask.get();
        }
        catch (Exception e)
        {
            // initialization failed, restore directly from preferences
            restoreGenerationsToSend();
        }
    }

    /**
     * Restore mGenerationsToSend array from shared preferences.
     */
    private void restoreGenerationsToSend()
    {
        // The flag makes the restore run once even when both InitializeTask and the fallback in
        // finishInitialization reach it; a null list from preferences still counts as restored.
        synchronized (mGenerationsToSend)
        {
            if (mGenerationsRestored)
            {
                return;
            }

            ArrayList<GenerationInfo> gens = JalvibexEnvironment.getInstance().getPreferences().getGenerationInfosToSend();
            if (gens != null)
            {
                mGenerationsToSend.addAll(gens);
            }
            mGenerationsRestored = true;
        }
    }

    private void startSaveGenerationInfoTask(final SendBundleInfo bundleInfo, final GenerationInfo generationInfo, final int timeoutMs)
    {
        // 0 starts the task now on the storage worker; any other value waits that many
        // milliseconds on the timer worker, then posts to the UI thread and calls back with 0.
        if (timeoutMs == 0)
        {
            SaveGenerationInfoToFilesTask task = new SaveGenerationInfoToFilesTask(bundleInfo, generationInfo);
            task.executeOnExecutor(JalvibexEnvironment.getInstance().getStorageWorker());
        }
        else
        {
            JalvibexEnvironment.getInstance().getTimerWorker().schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    ThreadUtils.postToUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                SendBundleManager.this.startSaveGenerationInfoTask(bundleInfo, generationInfo, 0);

                            } catch (Exception | OutOfMemoryError e) {
                                LogWrapper.logException(sLogTag, "Failed to start SaveGenerationInfoTask.",
                                                        e, Scope.Generation);
                            }
                        }
                    });
                }
            }, timeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    private ArrayList<GenerationInfo> getDeepCopy(ArrayList<GenerationInfo> sourceGenerations)
    {
        // Gives the send task its own GenerationInfo objects, so its state changes reach the queue
        // only through mBundleStateListener.
        ArrayList<GenerationInfo> result = new ArrayList<>(sourceGenerations.size());
        for (GenerationInfo generationInfo : sourceGenerations)
        {
            GenerationInfo clonedInfo = new GenerationInfo(generationInfo);
            result.add(clonedInfo);
        }

        return result;
    }

    private void startSendingBundle(boolean checkIfFinished)
    {
        if (!mIsAppTokenInvalid)
        {
            // With checkIfFinished false, a new run starts even if the previous task has not
            // reached FINISHED.
            if (!checkIfFinished || mSendBundleTask == null || mSendBundleTask.getStatus() == AsyncTask.Status.FINISHED)
            {
                // lock current generation, form a bundle and send it
                synchronized (mGenerationsToSend)
                {
                    // Nothing to do when the queue is empty or every entry still waits in
                    // SaveData.
                    if (!haveGenerationsToFormAndSend(mGenerationsToSend))
                    {
                        return;
                    }

                    // The task works on a snapshot; entries added after this point wait for the
                    // next run.
                    mSendBundleTask = new PrepareAndSendBundleTaskSubclass(getDeepCopy(mGenerationsToSend));

                    // Errors are tracked per run, so the decision in onPostExecute reflects only
                    // this run.
                    mErrorsOccurred.clear();

                    if (mResetTimeouts)
                    {
                        mSendTimeouts.reset();
                        mResetTimeouts = false;
                    }

                    if (mStartSendingBundleFuture != null)
                    {
                        // Drops a pending delayed start; false lets one that is already running
                        // finish.
                        mStartSendingBundleFuture.cancel(false);
                    }
                }

                // Listener and provider are set outside the monitor, before execute;
                // SERIAL_EXECUTOR runs send tasks one after another.
                mSendBundleTask.setChangeBundleStateListener(mBundleStateListener);
                mSendBundleTask.setCustomAttachmentsProvider(mCustomAttachmentsProvider);
                mSendBundleTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    private void removeInvalidGenerations()
    {
        synchronized (mGenerationsToSend)
        {
            for (GenerationInfo generationInfo : mGenerationsToSend)
            {
                // An entry still in SaveData after the restore has no successful
                // saveGenerationInfoSync recorded in the saved queue, because that method moves it
                // to FormBundle and saves the change.
                if (generationInfo.BundleState == GenerationInfo.State.SaveData)
                {
                    // generations left in SaveData state are cleaned up
                    generationInfo.BundleState = GenerationInfo.State.Cleanup;
                }
            }
        }
    }

    private boolean haveGenerationsToFormAndSend(List<GenerationInfo> generations)
    {
        // For SaveData, SaveData the result is false; for SaveData, Cleanup it is true, so
        // cleanup-only work still starts a run.
        boolean result = false;
        for (GenerationInfo g : generations)
        {
            // any generation past the SaveData state has work to do
            if (g.BundleState != GenerationInfo.State.SaveData)
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Receives state changes from saveGenerationInfoSync and the send tasks, copies them into the
     * queue and saves a snapshot.
     */
    private final OnChangeGenerationStateListener mBundleStateListener = new OnChangeGenerationStateListener()
    {
        @Override
        public void onChanged(GenerationInfo gi)
        {
            synchronized (mGenerationsToSend)
            {
                LogWrapper.info(sLogTag, "Generation " + gi.Generation + " changed to " + gi.BundleState.toString());
                // Matched by generation number; if a number is queued twice, the first match is
                // used.
                GenerationInfo matchingGeneration = getBundleInfo(mGenerationsToSend, gi.Generation);
                if (gi.BundleState == GenerationInfo.State.Complete)
                {
                    // remove completed generation
                    mGenerationsToSend.remove(matchingGeneration);
                }
                else
                {
                    // update matching gen
                    matchingGeneration.BundleState = gi.BundleState;
                    matchingGeneration.CreateIssueResponse_2 = gi.CreateIssueResponse_2;
                }

                // The lock order is always the queue first, then the buffer, here and in
                // updateGenerationsOnError.
                synchronized (mGenerationsBuffer)
                {
                    mGenerationsBuffer.clear();
                    mGenerationsBuffer.addAll(mGenerationsToSend);
                }
            }

            synchronized (mGenerationsBuffer)
            {
                // The preferences write holds only the buffer monitor, so it does not block queue
                // operations while the snapshot stays fixed.
                JalvibexEnvironment.getInstance().getPreferences().putGenerationInfosToSend(mGenerationsBuffer);
            }
        }

        @Override
        public void onError(GenerationInfo g, SendBundleInfo sbi, Throwable ex)
        {
            JalvibexException.Reason reason = getReason(ex);
            // Checked before adding, so the session restart below happens only on the first
            // SessionNotInitialized of a run.
            boolean containedReason = mErrorsOccurred.contains(reason);

            // summarize all errors
            mErrorsOccurred.add(reason);

            // These reasons change no counters; they only make onPostExecute schedule a delayed
            // retry.
            if (reason == JalvibexException.Reason.NetworkUnavailable || reason == JalvibexException.Reason.DeadSystem)
            {
                // don't need to do anything
            }
            else if (reason == JalvibexException.Reason.SessionNotInitialized)
            {
                if (!containedReason)
                {
                    ThreadUtils.postToUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                startCreateSessionTask();
                            }
                            catch (Exception | OutOfMemoryError e)
                            {
                                LogWrapper.logException(sLogTag, "Failed to start CreateSessionTask.",
                                                        e, Scope.Generation);
                            }
                        }
                    });
                }
            }
            else
            {
                // Any other reason, including None for unknown exceptions, counts against the
                // generation and may move it to Cleanup.
                updateGenerationsOnError(g, sbi, ex);
            }
        }
    };

    /**
     * Used for delayed retries and for error reports; it posts to the UI thread and starts a run
     * only if the previous task has finished.
     */
    private final Runnable startSendingBundleRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ThreadUtils.postToUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        startSendingBundle(true);
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "Failed to start sending bundle.",
                                                e, Scope.Generation);
                    }
                }
            });
        }
    };

    /**
     * Handed out by getSystemTracesHandler; turns connectivity and foreground traces into new send
     * runs.
     */
    private final TracesListener mSystemTracesListener = new TracesListener()
    {
        @Override
        public void onTrace(String key, Object value)
        {
            // A network trace counts unless its value is the NotReachable status string; an
            // app_state trace counts only for Foreground.
            boolean connectivityOccurred = ("network".equals(key) &&
                    !ObjectUtils.equals(value, DeviceInfoProvider.NetworkStatus.NotReachable.toString()));

            boolean appResumeOccurred = "app_state".equals(key) && EventsManager.AppState.Foreground.toString().equals(value);

            if (connectivityOccurred || appResumeOccurred)
            {
                // Blocks the reporting thread until the restore finishes, so the queue is complete
                // before a run starts.
                finishInitialization();

                ThreadUtils.postToUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Set on the UI thread right before starting, so the run begins with a
                        // fresh backoff.
                        mResetTimeouts = true;

                        try
                        {
                            startSendingBundle(true);
                        } catch (Exception | OutOfMemoryError e) {
                            LogWrapper.logException(sLogTag, "Failed to start sending bundle.",
                                                    e, Scope.Generation);
                        }
                    }
                });
            }
        }
    };

    private boolean updateGenerationsOnError(GenerationInfo generationInfo, SendBundleInfo sendBundleInfo, Throwable error)
    {
        synchronized (mGenerationsToSend)
        {
            LogWrapper.logException(sLogTag, "Send bundle failed for generation " + generationInfo.Generation, error, Scope.Generation);
            GenerationInfo matchingGeneration = getBundleInfo(mGenerationsToSend, generationInfo.Generation);
            // The entry is taken out and appended again, so it moves behind the other queued
            // generations.
            mGenerationsToSend.remove(matchingGeneration);

            // generationInfo is the caller's object, and its state shows where the failure
            // happened; the counters are kept on the queued copy.
            if (generationInfo.BundleState == GenerationInfo.State.FormBundle)
            {
                if (!ExceptionUtils.hasSpecificException(error, OutOfMemoryError.class))
                {
                    // only out-of-memory errors are retried while forming a bundle
                    matchingGeneration.BundleState = GenerationInfo.State.Cleanup;
                }
                else
                {
                    // Example: with a setting of 3, the third out-of-memory failure moves the
                    // entry to Cleanup; with the fivefold raise it takes 15.
                    int maxErrors = JalvibexEnvironment.getInstance().getGeneralSettings().getBundleFormMaxErrors();
                    if (isOutOfMemoryHandledError(sendBundleInfo, error))
                    {
                        // an OutOfMemoryError report that fails with OutOfMemoryError gets more attempts
                        maxErrors *= 5;
                    }

                    ++matchingGeneration.FormBundleErrorCount;
                    // if more than maxErrors errors occur, don't try to re-send
                    if (matchingGeneration.FormBundleErrorCount >= maxErrors)
                    {
                        matchingGeneration.BundleState = GenerationInfo.State.Cleanup;
                    }
                }
            }
            else
            {
                // Failures outside forming, such as a putBundleInfo failure before the state
                // changes, count as send errors; with a limit of 4, the fourth one moves the entry
                // to Cleanup.
                ++matchingGeneration.SendErrorCount;
                // if more than maxErrors errors occur, don't try to re-send
                if (matchingGeneration.SendErrorCount >= JalvibexEnvironment.getInstance().getGeneralSettings().getBundleSendMaxErrors())
                {
                    matchingGeneration.BundleState = GenerationInfo.State.Cleanup;
                }
            }

            mGenerationsToSend.add(matchingGeneration);

            synchronized (mGenerationsBuffer)
            {
                mGenerationsBuffer.clear();
                mGenerationsBuffer.addAll(mGenerationsToSend);
            }
        }

        synchronized (mGenerationsBuffer)
        {
            JalvibexEnvironment.getInstance().getPreferences().putGenerationInfosToSend(mGenerationsBuffer);
        }

        // Always true once it finishes without throwing; SaveGenerationInfoToFilesTask uses this
        // to decide on a retry.
        return true;
    }

    private void saveGenerationInfoSync(SendBundleInfo bundleInfo, GenerationInfo generationInfo) throws IOException
    {
        // The bundle info is stored under the generation number before the state changes, so
        // FormBundle is reported only after a successful store.
        JalvibexEnvironment.getInstance().getResourceStore().putBundleInfo(generationInfo.Generation, bundleInfo);
        generationInfo.BundleState = GenerationInfo.State.FormBundle;
        // Passes the change to the queued copy and saves the queue; this runs on the storage
        // worker or, for crashes and errors, on the caller's thread.
        mBundleStateListener.onChanged(generationInfo);
    }

    private static boolean isOutOfMemoryHandledError(SendBundleInfo sendBundleInfo, Throwable error)
    {
        // True only for an Error report with crash info where both its own exception and the
        // current failure contain an OutOfMemoryError, as judged by
        // ExceptionUtils.hasSpecificException.
        return sendBundleInfo != null
                && sendBundleInfo.CrashInfo_2 != null
                && sendBundleInfo.Type_2 == Report.Type.Error
                && ExceptionUtils.hasSpecificException(error, OutOfMemoryError.class)
                && ExceptionUtils.hasSpecificException(sendBundleInfo.CrashInfo_2.exception, OutOfMemoryError.class);
    }

    private static JalvibexException.Reason getReason(Throwable ex)
    {
        JalvibexException.Reason result;

        // Maps a failure to a reason: the exception's own reason, NetworkUnavailable for
        // UnknownHostException, DeadSystem for DeadSystemException on API 24 and up, otherwise
        // None.
        if (ex instanceof JalvibexException)
        {
            JalvibexException castedEx = (JalvibexException) ex;
            result = castedEx.getReason();
        }
        else if (ex instanceof UnknownHostException)
        {
            result = JalvibexException.Reason.NetworkUnavailable;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isDeadSystemException(ex))
        {
            result = JalvibexException.Reason.DeadSystem;
        }
        else
        {
            // unknown exception
            result = JalvibexException.Reason.None;
        }

        return result;
    }

    /**
     * Kept in its own method marked for API 24, and called only after the SDK check in getReason.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static boolean isDeadSystemException(Throwable ex) {
        return ex instanceof DeadSystemException;
    }

    private GenerationInfo getBundleInfo(List<GenerationInfo> list, int gen)
    {
        // Linear scan that returns the first entry with the given number, or null when none is
        // queued.
        GenerationInfo result = null;
        for (int i = 0; i < list.size(); i++)
        {
            GenerationInfo item = list.get(i);
            if (item.Generation == gen)
            {
                result = list.get(i);
                break;
            }
        }

        return result;
    }
}
