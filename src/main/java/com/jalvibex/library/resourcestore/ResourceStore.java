/*
 * Maps a capture library's recorded data onto files under a "capture" folder on either external or
 * internal app storage, grouped into numbered generation subfolders. A generation counter, saved
 * in preferences, picks the subfolder for new paths. Video fragments and their sidecar files
 * (touches, traces, events, logs) share a trailing timestamp in their names, which links them and
 * orders them. Paths use one of three roots: one chosen from the SD-card setting and mount state,
 * an explicit StorageType, or mount state plus write permission. Cleanup jobs run on the
 * environment's storage worker, and fragment and generation deletions share one lock.
 */
package com.jalvibex.library.resourcestore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.GeneralSettings;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.send.SendBundleManager;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.LogWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Nothing is cached except the two root strings and the counter. Each path is rebuilt on every
 * call, so two calls for the same name can land on different roots if the SD-card setting or the
 * mount state changes in between.
 */
public class ResourceStore {
    private static final String sLogTag = ResourceStore.class.getSimpleName();
    /**
     * The fragment file filter, the name builder and the timestamp parser all depend on this
     * prefix. Together they give names of the form videoFragment_<timestamp>.<ext>.
     */
    private static final String VIDEO_FRAGMENT_NAME_BASE = "videoFragment_";
    /**
     * Generation log files sit directly in the root data folder, outside any generation subfolder.
     * Their sort order comes from the digits after the last underscore of the name.
     */
    private static final String GENERATION_LOG_NAME_BASE = "log_";
    /**
     * When false, the constructor does not schedule the delayed sweep of old generation folders.
     */
    private static final boolean REMOVE_GENERATIONS = true;
    private static final String DATA_FOLDER_NAME = "capture";

    /**
     * Taken around fragment deletion and whole-generation deletion, so the two cannot run on the
     * same files at once. It is a different monitor from the one used by the synchronized methods.
     */
    private final Object mFilesSyncObject = new Object();
    /**
     * External root inside the app's Android/data folder. Writes there depend on mount state, and
     * some calls also depend on the write permission.
     */
    private String mExternalStoragePathFirstSegment;
    private String mInternalStoragePathFirstSegment;
    private JalvibexPreferences mPreferences;
    /**
     * Shared by callers and by scheduled jobs, which read it when they run, so a generation bump
     * moves later paths and cleanups to the next folder.
     */
    private AtomicInteger mCurrentBundleGeneration;

    /**
     * Pending cleanup jobs, kept so that at most one of each kind is queued; a new one is
     * scheduled only when the previous one is null or done.
     */
    private ScheduledFuture mRemoveOldVideoFragmentsFuture;
    private ScheduledFuture mRemoveOldGenerationsFuture;

    /**
     * Reads JalvibexEnvironment's storage worker during construction, so the environment must be
     * ready first. Old generations are swept 10 s later.
     */
    public ResourceStore(Context context, JalvibexPreferences preferences) {
        // Both roots end with a slash, so root + generation forms a generation folder path by
        // plain concatenation, e.g. ".../capture/" + 7 gives ".../capture/7".
        mExternalStoragePathFirstSegment = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + DATA_FOLDER_NAME + "/";
        mInternalStoragePathFirstSegment = context.getFilesDir().getPath() + "/" + DATA_FOLDER_NAME + "/";
        mPreferences = preferences;
        // Restoring the saved value makes paths after a restart continue in the same generation
        // folder instead of starting again at zero.
        mCurrentBundleGeneration = new AtomicInteger(preferences.getCurrentGeneration());
        if (REMOVE_GENERATIONS) {
            scheduleRemovingOldGenerations();
        }
    }

    /**
     * Uses the same rule as getDataFolderPath: external only when the SD-card setting is on and
     * the media is mounted. No permission check is involved.
     */
    public StorageType getActiveStorageType() {
        return useExternalStorage() ? StorageType.External : StorageType.Internal;
    }

    /**
     * At Integer.MAX_VALUE the counter wraps to 0 rather than going negative. The new value is
     * saved right away so a restart resumes from it.
     */
    public void increaseBundleGeneration() {
        if (mCurrentBundleGeneration.get() == Integer.MAX_VALUE) {
            mCurrentBundleGeneration.set(0);
        } else {
            mCurrentBundleGeneration.getAndIncrement();
        }
        mPreferences.putCurrentGeneration(mCurrentBundleGeneration.get());
        LogWrapper.info(sLogTag, "increase Bundle Generation to " + mCurrentBundleGeneration);
    }

    public int getCurrentBundleGeneration() {
        return mCurrentBundleGeneration.get();
    }

    public String getAppIdFilePath() {
        // Returns null when external media is not mounted. The path uses a fixed package name
        // rather than the context's package, and it lies outside the capture folder.
        return !canWriteToExternalStorage() ? null : Environment.getExternalStorageDirectory() + "/Android/data/" + "com.jalvibex.library" + "/.jalvibex";
    }

    public String getLogcatFilePath() {
        return choosePath("logcat.txt", mCurrentBundleGeneration.get());
    }

    /**
     * The root here follows the settings-based rule, while the reader below takes an explicit
     * StorageType. The caller must pass the type that was active at write time to read the file
     * back.
     */
    public void putBundleInfo(int generation, SendBundleInfo sendBundleInfo) throws IOException {
        String path = choosePath(getBundleInfoFileName(), generation);
        String data = JsonUtils.convertToString(sendBundleInfo.toJsonObject());
        FileUtils.write(new File(path), data);
    }

    public SendBundleInfo getBundleInfo(int generation, StorageType storageType) throws IOException {
        String path = choosePath(getBundleInfoFileName(), generation, storageType);
        String data = FileUtils.readFileToString(new File(path));
        return SendBundleInfo.fromJsonString(data);
    }

    public void putCreateIssueRequest(int generation, StorageType storageType, CreateIssueRequest request) throws IOException {
        String path = choosePath(getCreateIssueRequestFileName(), generation, storageType);
        String data = JsonUtils.convertToString(request.toJsonObject());
        // The false argument overwrites any earlier request file for this generation and root
        // instead of appending to it.
        FileUtils.write(new File(path), data, false);
    }

    public CreateIssueRequest getCreateIssueRequest(int generation, StorageType storageType) throws IOException {
        String path = choosePath(getCreateIssueRequestFileName(), generation, storageType);
        String data = FileUtils.readFileToString(new File(path));
        return CreateIssueRequest.fromJsonString(data);
    }

    /**
     * Sidecar names reuse the fragment's timestamp: for ".../videoFragment_1700.mp4" this gives
     * "systemTraces_1700" in the current root's generation folder. A fragment path with no numeric
     * suffix yields "systemTraces_-1".
     */
    public String getSystemTracesFilePath(int generation, String videoFragmentPath) {
        return choosePath(getSystemTracesFileName(videoFragmentPath), generation);
    }

    public String getSystemTracesFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "systemTraces_" + timestamp;
    }

    public String getUserTracesFilePath(int generation, String videoFragmentPath) {
        return choosePath(getUserTracesFileName(videoFragmentPath), generation);
    }

    public String getUserTracesFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "userTraces_" + timestamp;
    }

    public String getUserGeneralEventsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getUserGeneralEventsFileName(videoFragmentPath), generation);
    }

    public String getUserGeneralEventsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "userGeneralEvents_" + timestamp;
    }

    public String getLogsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getLogsFileName(videoFragmentPath), generation);
    }

    public String getLogsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "logs_" + timestamp;
    }

    public String getSkippedFramesFilePath(int generation, String videoFragmentPath) {
        return choosePath(getSkippedFramesFileName(videoFragmentPath), generation);
    }

    /**
     * The timestamp is cut at the last underscore, so the underscores inside the prefix do no
     * harm. A fragment named "videoFragment_1700.mp4" maps to "skipped_frames_1700".
     */
    public String getSkippedFramesFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "skipped_frames_" + timestamp;
    }

    public String getNetworkEventsSupplementsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getNetworkEventsSupplementsFileName(videoFragmentPath), generation);
    }

    public String getNetworkEventsSupplementsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "network_events_supplements_" + timestamp;
    }

    public String getNetworkEventsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getNetworkEventsFileName(videoFragmentPath), generation);
    }

    public String getNetworkEventsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "network_events_" + timestamp;
    }

    public String getInternalLogsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getInternalLogsFileName(videoFragmentPath), generation);
    }

    public String getInternalLogsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "internal_logs_" + timestamp;
    }

    /**
     * A null generation makes choosePath join the name straight onto the root, so these logs live
     * next to the generation folders, e.g. "log_42" in ".../capture/".
     */
    public String getGenerationInternalLogsFilePath(String logId) {
        String name = GENERATION_LOG_NAME_BASE + logId;
        return choosePath(name, null);
    }

    /**
     * Reads from the currently active root only, ordered by the number after the last underscore
     * of each name.
     */
    public File[] getSortedGenerationsLogFiles(boolean ascending) {
        String dataFolderPath = getDataFolderPath();
        return getSortedGenerationLogFiles(dataFolderPath, ascending);
    }

    /**
     * Deletes the older log_ files in the chosen root and keeps the newest one, except in a single
     * special case. That case is when the saved count is 1 and exactly one file exists; then that
     * file is deleted too.
     */
    public void removeOldGenerationsInternalLogs(StorageType type) {
        String generationsFolder;
        if (type == StorageType.External) {
            generationsFolder = mExternalStoragePathFirstSegment;
        } else {
            generationsFolder = mInternalStoragePathFirstSegment;
        }
        // This count comes from preferences and only decides whether the lone remaining file may
        // be removed as well.
        int internalGenerationLogFilesCount = JalvibexEnvironment.getInstance()
                .getPreferences().getInternalGenerationLogFilesCount();
        File[] files = getSortedGenerationLogFiles(generationsFolder, true);
        boolean lastRemoving = internalGenerationLogFilesCount == 1 && files.length == 1;
        // Worked cases: with 3 files the first 2 are deleted and 3 is saved. With 1 file and a
        // saved count of 1 the file is deleted and 0 is saved. With 0 files the count is -1, so
        // the loop does not run and 0 is saved.
        int count = lastRemoving ? files.length : files.length - 1;
        for (int i = 0; i < count; i++) {
            com.jalvibex.library.util.FileUtils.deleteFile(files[i]);
        }
        JalvibexEnvironment.getInstance().getPreferences()
                .putInternalGenerationLogFilesCount(lastRemoving  ? 0 : files.length);
    }

    public String getSystemGeneralEventsFilePath(int generation, String videoFragmentPath) {
        return choosePath(getSystemGeneralEventsFileName(videoFragmentPath), generation);
    }

    public String getSystemGeneralEventsFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "systemGeneralEvents_" + timestamp;
    }

    public String getTouchesFilePath(int generation, String videoFragmentPath) {
        return choosePath(getTouchesFileName(videoFragmentPath), generation);
    }

    public String getTouchesFileName(String videoFragmentPath) {
        long timestamp = getFileTimestamp(videoFragmentPath);
        return "touches_" + timestamp;
    }

    public String getBundlePath(int generation, StorageType storageType) {
        return choosePath("bundle.zip", generation, storageType);
    }

    public String getBundleManifestPath(int generation, StorageType storageType) {
        return choosePath("manifest.json", generation, storageType);
    }

    public String getPlaceholderPath(String extension, int orderId) {
        String name = MessageFormat.format("placeholder_{0}.{1}", orderId, extension);
        return choosePath(name, null);
    }

    /**
     * Deletes every fragment with this extension in the generation, oldest first, together with
     * its sidecar files. The external folder is touched only with mount state and permission; the
     * internal folder is always processed.
     */
    public void removeGenerationVideoFragments(int generation, String extension) {
        if (canWriteToExternalStorageWithPermissionCheck()) {
            String eVideoFragmentFilesPath = mExternalStoragePathFirstSegment + generation;
            removeVideoFragments(eVideoFragmentFilesPath, extension);
        }
        String iVideoFragmentFilesPath = mInternalStoragePathFirstSegment + generation;
        removeVideoFragments(iVideoFragmentFilesPath, extension);
    }

    /**
     * Deletes the generation folder from both roots under the file lock. An IOException on the
     * external folder returns false before the internal folder is tried.
     */
    public boolean removeGeneration(int generation) {
        try {
            synchronized (mFilesSyncObject) {
                if (canWriteToExternalStorageWithPermissionCheck()) {
                    File eGenerationFolder = new File(mExternalStoragePathFirstSegment + generation);
                    if (eGenerationFolder.exists() && eGenerationFolder.isDirectory()) {
                        FileUtils.deleteDirectory(eGenerationFolder);
                    }
                }
                File iGenerationFolder = new File(mInternalStoragePathFirstSegment + generation);
                if (iGenerationFolder.exists() && iGenerationFolder.isDirectory()) {
                    FileUtils.deleteDirectory(iGenerationFolder);
                }
                return true;
            }
        } catch (IOException e) {
            LogWrapper.logException(sLogTag, "Failed to remove directory for generation " + generation, e, Scope.Generation);
            return false;
        }
    }

    /**
     * Returns the fragments to assemble for a generation, taken from whichever root holds the most
     * recently modified fragment, oldest first and limited to the configured maximum duration.
     */
    public String[] getVideoFragmentFiles(int generation, String extension) {
        File[] ivF = getSortedVideoFragmentFiles(mInternalStoragePathFirstSegment + generation, extension, false);
        File[] evF = getSortedVideoFragmentFiles(mExternalStoragePathFirstSegment + generation, extension, false);
        String folderPath;
        File[] videoFragmentFiles;
        // Both arrays are sorted newest first, so element 0 gives each root's latest change. An
        // empty or missing folder counts as -1, and a tie goes to internal storage.
        if (getLastModified(ivF) >= getLastModified(evF)) {
            videoFragmentFiles = ivF;
            folderPath = mInternalStoragePathFirstSegment + generation;
        } else {
            videoFragmentFiles = evF;
            folderPath = mExternalStoragePathFirstSegment + generation;
        }
        // Counts how many of the newest fragments fit the duration limit. getPaths then takes
        // exactly that many from the front of the array.
        int startToDeleteIndex = getKeepVideoFragmentsCount(folderPath, videoFragmentFiles);
        String[] result = getPaths(videoFragmentFiles, startToDeleteIndex);
        // Flips the newest-first selection into chronological order, e.g. [t3, t2, t1] becomes
        // [t1, t2, t3].
        ArrayUtils.reverse(result);
        return result;
    }

    /**
     * Returns null when the file is missing or empty. When decoding fails, the result is whatever
     * BitmapFactory.decodeFile returns.
     */
    public Bitmap getInitialScreenshot() {
        Bitmap screenshot = null;
        String filePath = getInitialScreenshotFilePath(mCurrentBundleGeneration.get());
        File file = new File(filePath);
        if (file.exists() && file.length() != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A mutable bitmap lets callers draw on the decoded screenshot directly instead of
            // copying it first.
            options.inMutable = true;
            screenshot = BitmapFactory.decodeFile(filePath, options);
        }
        return screenshot;
    }

    /**
     * Writes into the current generation folder of the settings-based root. Failures are logged,
     * not thrown, so callers get no signal that the write failed.
     */
    public void setInitialScreenshot(Bitmap bitmap) {
        String filePath = getInitialScreenshotFilePath(mCurrentBundleGeneration.get());
        try {
            IoUtils.writeBitmapToFile(bitmap, filePath);
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "setInitialScreenshot() failed", e, Scope.Generation);
        }
    }

    public void setAnnotatedScreenshot(Bitmap bitmap) {
        String filePath = getAnnotatedScreenshotFilePath(mCurrentBundleGeneration.get());
        try {
            IoUtils.writeBitmapToFile(bitmap, filePath);
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "setAnnotatedScreenshot() failed", e, Scope.Generation);
        }
    }

    /**
     * A zero-length file counts as absent, matching the check in getInitialScreenshot.
     */
    public boolean containsAnnotatedScreenshot(int generation, StorageType storageType) {
        String filePath = getAnnotatedScreenshotFilePath(generation, storageType);
        File file = new File(filePath);
        return file.exists() && file.length() > 0;
    }

    /**
     * Builds the next fragment path in the current generation. When removeOld is set, it also
     * queues a trim of that generation 5 s later, unless a trim is already pending.
     */
    public synchronized String getVideoFragmentPath(long timestamp, String extension, boolean removeOld) {
        if (removeOld) {
            scheduleRemovingOldVideoFragments(extension);
        }
        String name = getVideoFragmentFileName(timestamp, extension);
        String result = choosePath(name, mCurrentBundleGeneration.get());
        return result;
    }

    public String getFinalVideoPath(int generation, StorageType storageType) {
        // The extension comes from the current video settings. A generation written with a
        // different extension will not be found by this path.
        String name = getFinalVideoFileName(JalvibexEnvironment.getInstance().getVideoSettings().getFileExtension());
        return choosePath(name, generation, storageType);
    }

    /**
     * These private overloads use the settings-based root, while the public overload below takes
     * an explicit StorageType.
     */
    private String getInitialScreenshotFilePath(int generation) {
        return choosePath(getInitialScreenshotFileName(), generation);
    }

    private String getAnnotatedScreenshotFilePath(int generation) {
        return choosePath(getAnnotatedScreenshotFileName(), generation);
    }

    public String getAnnotatedScreenshotFilePath(int generation, StorageType storageType) {
        return choosePath(getAnnotatedScreenshotFileName(), generation, storageType);
    }

    public String getFinalTouchesFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalTouchesFileName(), generation, storageType);
    }

    public String getFinalSystemTracesFilePath(int generation, StorageType storageType) {
        // Uses the no-argument getSystemTracesFileName, which returns the fixed final name rather
        // than a timestamped sidecar name.
        return choosePath(getSystemTracesFileName(), generation, storageType);
    }

    public String getFinalUserTracesFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalUserTracesFileName(), generation, storageType);
    }

    public String getFinalUserEventsFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalUserEventsFileName(), generation, storageType);
    }

    public String getFinalSystemEventsFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalSystemEventsFileName(), generation, storageType);
    }

    public String getFinalLogsFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalLogsFileName(), generation, storageType);
    }

    public String getFinalInternalLogsFilePath(int generation, StorageType storageType) { return choosePath(getFinalInternalLogsFileName(), generation, storageType); }

    public String getFinalNetworkEventsFilePath(int generation, StorageType storageType) {
        return choosePath(getFinalNetworkEventsFileName(), generation, storageType);
    }

    public String getFinalCrashFilePath(int generation, StorageType storageType) {
        return choosePath(getCrashFileName(), generation, storageType);
    }

    public String getFinalAttachmentsFolderPath(int generation, StorageType storageType) {
        return choosePath(getFinalAttachmentsFolderName(), generation, storageType);
    }

    /**
     * Writes a resource at the root of the data folder, not under a generation. Everything up to
     * and including the first slash is dropped, so "res/img/a.png" becomes "img/a.png".
     */
    public synchronized void put(String pathSegment, byte[] content) throws Exception {
        int slashIndex = pathSegment.indexOf('/');
        String fileName = slashIndex != -1 ? pathSegment.substring(slashIndex + 1) : pathSegment;
        fileName = getFinalPathSegment(fileName);
        // Tries external storage first (setting on and media mounted). On any failure there it
        // falls back to internal storage, where errors propagate to the caller.
        if (!(putToExternalStorage(fileName, content))) {
            putToInternalStorage(fileName, content);
        }
    }

    /**
     * Returns the external file only if it already exists; otherwise it returns the internal path,
     * which may not exist.
     */
    public synchronized File getBitmapFile(String resourcePath) {
        String finalResourcePath = getFinalPathSegment(resourcePath);
        return getFile(finalResourcePath);
    }

    public synchronized boolean exists(String resourcePath) {
        String finalResourcePath = getFinalPathSegment(resourcePath);
        File file = getFile(finalResourcePath);
        return file.exists();
    }

    /**
     * Empties both roots, including every generation folder and root-level file, but keeps the
     * root folders themselves. An external failure is ignored; an internal one is logged.
     */
    public synchronized void clean() {
        File dir = new File(mExternalStoragePathFirstSegment);
        if (dir.exists()) {
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException ignored) {
            }
        }
        dir = new File(mInternalStoragePathFirstSegment);
        if (dir.exists()) {
            try {
                FileUtils.cleanDirectory(dir);
            } catch (IOException ex) {
                LogWrapper.logException(sLogTag, "Failed to clean resource storage directory on internal storage.", ex, Scope.Generation);
            }
        }
    }

    /**
     * Shorthand for the current generation on the settings-based root.
     */
    private String choosePath(String name) {
        return choosePath(name, mCurrentBundleGeneration.get());
    }

    private String choosePath(String name, Integer generation) {
        String dataFolderPath = getDataFolderPath();
        // The generation is passed as a String because MessageFormat would apply locale number
        // grouping to an Integer; for example 1234 could become "1,234" and name a different
        // folder.
        return generation == null ? FilenameUtils.concat(dataFolderPath, name) : MessageFormat.format("{0}{1}/{2}", dataFolderPath, generation.toString(), name);
    }

    /**
     * Once a StorageType is given, it always wins. With a null StorageType the root depends on
     * mount state plus write permission, not on the SD-card setting used by the two-argument
     * overload.
     */
    private String choosePath(String name, Integer generation, StorageType storageType) {
        String dir;
        if (storageType == null) {
            if (canWriteToExternalStorageWithPermissionCheck()) {
                dir = mExternalStoragePathFirstSegment;
            } else {
                dir = mInternalStoragePathFirstSegment;
            }
        } else {
            if (storageType == StorageType.External) {
                dir = mExternalStoragePathFirstSegment;
            } else {
                dir = mInternalStoragePathFirstSegment;
            }
        }
        return generation == null ? FilenameUtils.concat(dir, name) : MessageFormat.format("{0}{1}/{2}", dir, generation.toString(), name);
    }

    private String getDataFolderPath() {
        return useExternalStorage() ? mExternalStoragePathFirstSegment : mInternalStoragePathFirstSegment;
    }

    private boolean useExternalStorage() {
        GeneralSettings generalSettings = JalvibexEnvironment.getInstance().getGeneralSettings();
        // Requires both the SD-card setting and mounted media. The write permission is not checked
        // here.
        return generalSettings.isUseSdCard() && canWriteToExternalStorage();
    }

    /**
     * Copies the first startToDeleteIndex paths. The array must hold at least that many entries,
     * which getKeepVideoFragmentsCount ensures.
     */
    private String[] getPaths(File[] files, int startToDeleteIndex) {
        String[] result = new String[startToDeleteIndex];
        for (int i = 0; i < startToDeleteIndex; i++) {
            result[i] = files[i].getPath();
        }
        return result;
    }

    /**
     * Expects a newest-first array, so element 0 is the latest fragment. A null or empty array
     * gives -1, so any real timestamp beats it.
     */
    private long getLastModified(File[] files) {
        return CollectionUtils.isNullOrEmpty(files) ? -1 : files[0].lastModified();
    }

    private void scheduleRemovingOldVideoFragments(final String extension) {
        if (mRemoveOldVideoFragmentsFuture == null || mRemoveOldVideoFragmentsFuture.isDone()) {
            mRemoveOldVideoFragmentsFuture = JalvibexEnvironment.getInstance().getStorageWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The generation is read when the job runs, not when it is scheduled, so a
                        // bump in between trims the new generation.
                        removeOldVideoFragments(mCurrentBundleGeneration.get(), extension);
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "Failed to remove old video fragments.", e, Scope.Generation);
                    }
                }
            }, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs once 10 s after construction, through the storage worker fetched from
     * JalvibexEnvironment at call time.
     */
    private void scheduleRemovingOldGenerations() {
        if (mRemoveOldGenerationsFuture == null || mRemoveOldGenerationsFuture.isDone()) {
            mRemoveOldGenerationsFuture = JalvibexEnvironment.getInstance().getStorageWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeOldGenerations();
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "Failed to remove old generations.", e, Scope.Generation);
                    }
                }
            }, 10L, TimeUnit.SECONDS);
        }
    }

    private void removeOldGenerations() {
        Integer minPendingGeneration = SendBundleManager.getInstance().getMinGeneration();
        int currentGeneration = mCurrentBundleGeneration.get();
        // Takes the older of the current generation and the oldest generation still pending send,
        // then subtracts 10. Example: current 25 and pending 18 give 8, so folders 0 through 8 are
        // deleted; with no pending bundles and current 7 the result is -3 and nothing is deleted.
        int removeGeneration = minPendingGeneration == null ? currentGeneration : Math.min(currentGeneration, minPendingGeneration.intValue());
        // Generations within 10 of the oldest one still in use are kept
        removeGeneration -= 10;
        if (removeGeneration >= 0) {
            ArrayList<File> foldersToDelete = new ArrayList<>();
            if (canWriteToExternalStorageWithPermissionCheck()) {
                // Folders from both roots are gathered. A generation present in both is deleted
                // from both on its first visit, and the second visit finds nothing left to delete.
                foldersToDelete.addAll(Arrays.asList(getGenerationsFolders(mExternalStoragePathFirstSegment)));
            }
            foldersToDelete.addAll(Arrays.asList(getGenerationsFolders(mInternalStoragePathFirstSegment)));
            for (File folder : foldersToDelete) {
                if (NumberUtils.isDigits(folder.getName())) {
                    // A numeric name too long for an int makes Integer.valueOf throw
                    // NumberFormatException. The scheduled job catches and logs it, which stops
                    // the rest of the sweep.
                    int generation = Integer.valueOf(folder.getName());
                    if (generation <= removeGeneration) {
                        removeGeneration(generation);
                        LogWrapper.info(sLogTag, "From removeOldGenerations() method removed old generation " + generation);
                    }
                }
            }
        }
    }

    /**
     * Trims each root's folder for the generation separately, so the duration limit applies per
     * root.
     */
    private void removeOldVideoFragments(int generation, String extension) {
        if (canWriteToExternalStorageWithPermissionCheck()) {
            String eVideoFragmentFilesPath = mExternalStoragePathFirstSegment + generation;
            removeOldVideoFragments(eVideoFragmentFilesPath, extension);
        }
        String iVideoFragmentFilesPath = mInternalStoragePathFirstSegment + generation;
        removeOldVideoFragments(iVideoFragmentFilesPath, extension);
    }

    /**
     * The list is newest first, so the fragments kept are the newest ones within the duration
     * limit. Everything older is deleted along with its sidecars.
     */
    private void removeOldVideoFragments(String folderPath, String extension) {
        File[] videoFragmentFiles = getSortedVideoFragmentFiles(folderPath, extension, false);
        int startToDeleteIndex = getKeepVideoFragmentsCount(folderPath, videoFragmentFiles);
        for (int i = startToDeleteIndex; i < videoFragmentFiles.length; i++) {
            removeVideoFragment(videoFragmentFiles[i], folderPath, false);
        }
    }

    /**
     * Walks newest first, adding each fragment's known duration, and returns how many to keep.
     * Example: a 30 s limit and four 10 s fragments give 10000, 20000, 30000; at i = 3 the limit
     * is met, so 3 are kept.
     */
    private int getKeepVideoFragmentsCount(String folderPath, File[] videoFragmentFiles) {
        long currentDurationMs = 0;
        int i;
        for (i = 0; i < videoFragmentFiles.length; i++) {
            // The limit is checked before the next duration is added, so the fragment that crosses
            // the limit is still kept. Fragments with no recorded duration add 0 and are always
            // kept while under the limit.
            if (currentDurationMs >= JalvibexEnvironment.getInstance().getVideoSettings().getMaxFinalVideoDurationSec() * 1000L) {
                return i;
            }
            VideoInfoItem item = JalvibexEnvironment.getInstance().getCurrentVideoInfo().get(getFilePathAsKey(folderPath, videoFragmentFiles[i]));
            if (item != null && item.DurationMs != null) {
                currentDurationMs += item.DurationMs;
            }
        }
        return i;
    }

    /**
     * Queues the deletion with no delay. Unlike the scheduled trims, no future is kept, so
     * repeated calls can queue overlapping jobs.
     */
    public void removeOldFragmentsAsync(final String extension, final long maxTimestamp, final boolean upload) {
        JalvibexEnvironment.getInstance().getStorageWorker().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    removeOldVideoFragments(extension, maxTimestamp, upload);
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "Failed to remove old video fragments.", e, Scope.Generation);
                }
            }
        }, 0L, TimeUnit.SECONDS);
    }

    private void removeOldVideoFragments(String extension, long maxTimestamp, boolean upload) {
        if (canWriteToExternalStorageWithPermissionCheck()) {
            // Concatenating the AtomicInteger uses its toString, which is its current value, e.g.
            // ".../capture/" + 7.
            String eVideoFragmentFilesPath = mExternalStoragePathFirstSegment + mCurrentBundleGeneration;
            removeOldVideoFragments(eVideoFragmentFilesPath, extension, maxTimestamp, upload);
        }
        String iVideoFragmentFilesPath = mInternalStoragePathFirstSegment + mCurrentBundleGeneration;
        removeOldVideoFragments(iVideoFragmentFilesPath, extension, maxTimestamp, upload);
    }

    /**
     * Walks oldest first and deletes fragments whose timestamp is at most maxTimestamp, stopping
     * at the first newer one. Example: with timestamps 100, 200, 300 and a maximum of 200, the
     * first two are deleted.
     */
    private void removeOldVideoFragments(String folderPath, String extension, long maxTimestamp, boolean upload) {
        File[] videoFragmentFiles = getSortedVideoFragmentFiles(folderPath, extension, true);
        for (int i = 0; i < videoFragmentFiles.length; i++) {
            long timestamp = getFileTimestamp(videoFragmentFiles[i].getName());
            if (timestamp > maxTimestamp) {
                break;
            }
            removeVideoFragment(videoFragmentFiles[i], folderPath, upload);
        }
    }

    private void removeVideoFragments(String folderPath, String extension) {
        File[] videoFragmentFiles = getSortedVideoFragmentFiles(folderPath, extension, true);
        for (int i = 0; i < videoFragmentFiles.length; i++) {
            removeVideoFragment(videoFragmentFiles[i], folderPath, false);
        }
    }

    /**
     * Deletes one fragment under the file lock, plus its sidecar files unless upload is set. It
     * also drops the fragment's entry from the environment's video info map so durations stay in
     * step with the files on disk.
     */
    private void removeVideoFragment(File file, String folderPath, boolean upload) {
        synchronized (mFilesSyncObject) {
            LogWrapper.info(sLogTag, "Remove fragment with path [" + file.getPath() + "]");
            com.jalvibex.library.util.FileUtils.deleteFile(file);
            if (!upload) {
                // Each sidecar name comes from the fragment's own name: "videoFragment_1700.mp4"
                // gives "touches_1700" in the same folder. The same pattern covers traces, general
                // events, logs and internal logs.
                String touchPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getTouchesFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(touchPath);
                String systemTracesPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getSystemTracesFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(systemTracesPath);
                String userTracesPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getUserTracesFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(userTracesPath);
                String systemEventsPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getSystemGeneralEventsFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(systemEventsPath);
                String userEventsPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getUserGeneralEventsFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(userEventsPath);
                String logsPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getLogsFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(logsPath);
                String internalLogsPath = FilenameUtils.concat(FilenameUtils.getPath(file.getPath()), getInternalLogsFileName(file.getName()));
                com.jalvibex.library.util.FileUtils.deleteFile(internalLogsPath);
            }
            // The key must be built the same way as in getKeepVideoFragmentsCount (folder path +
            // file name), or the entry would stay behind.
            JalvibexEnvironment.getInstance().getCurrentVideoInfo().remove(getFilePathAsKey(folderPath, file));
        }
    }

    private String getFilePathAsKey(String folderPath, File file) {
        return FilenameUtils.concat(folderPath, file.getName());
    }

    private File[] getSortedGenerationLogFiles(String folderPath, boolean isAscending) {
        File folder = new File(folderPath);
        File[] videoFragmentFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().startsWith(GENERATION_LOG_NAME_BASE);
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; an empty array
        // keeps callers free of null checks.
        if (videoFragmentFiles != null) {
            Arrays.sort(videoFragmentFiles, new FilesComparatorByTimestamp(isAscending));
        } else {
            videoFragmentFiles = new File[0];
        }
        return videoFragmentFiles;
    }

    private File[] getGenerationsFolders(String generationsFolderPath) {
        File[] videoFragmentFiles;
        try {
            File folder = new File(generationsFolderPath);
            videoFragmentFiles = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only directories with all-digit names count as generations. Other entries in
                    // the root, such as generation logs or put() resources, are left alone.
                    return file.isDirectory() && NumberUtils.isDigits(file.getName());
                }
            });
            if (videoFragmentFiles == null) {
                videoFragmentFiles = new File[0];
            }
        } catch (Exception ex) {
            LogWrapper.logException(sLogTag, "getSortedVideoFragmentFiles() failed", ex);
            videoFragmentFiles = new File[0];
        }
        return videoFragmentFiles;
    }

    private File[] getSortedVideoFragmentFiles(String folderPath, final String extension, boolean isAscending) {
        File[] videoFragmentFiles;
        try {
            File folder = new File(folderPath);
            videoFragmentFiles = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // A file must carry the fragment prefix and the requested extension; sidecar
                    // files such as "touches_1700" have neither, so they never appear in fragment
                    // lists.
                    return com.jalvibex.library.util.NumberUtils.equals(FilenameUtils.getExtension(file.getName()), extension) && file.getName().startsWith(VIDEO_FRAGMENT_NAME_BASE);
                }
            });
            if (videoFragmentFiles != null) {
                Arrays.sort(videoFragmentFiles, new FilesComparatorByTimestamp(isAscending));
            } else {
                videoFragmentFiles = new File[0];
            }
        } catch (Exception ex) {
            LogWrapper.logException(sLogTag, "getSortedVideoFragmentFiles() failed", ex);
            videoFragmentFiles = new File[0];
        }
        // Any failure while listing or sorting is logged and gives an empty array, so cleanup
        // simply does nothing for that folder.
        return videoFragmentFiles;
    }

    private boolean canWriteToExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Deletions and default-type paths use this stricter check: mounted media plus a granted
     * runtime write permission.
     */
    private boolean canWriteToExternalStorageWithPermissionCheck() {
        return canWriteToExternalStorage() && RequestPermissionsActivity.isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void putToInternalStorage(String relativePath, byte[] content) throws IOException, IllegalStateException {
        File file = new File(mInternalStoragePathFirstSegment + relativePath);
        File parentDir = file.getParentFile();
        // Missing parent folders are created first; if that fails, an IllegalStateException tells
        // put() that nothing was written.
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            throw new IllegalStateException("Couldn't create dir: " + parentDir);
        }
        FileUtils.writeByteArrayToFile(file, content, false);
    }

    /**
     * Returns false instead of throwing, so put() can fall back to internal storage: the setting
     * is off, the media is unmounted, folder creation failed, or the write threw.
     */
    private boolean putToExternalStorage(String relativePath, byte[] content) {
        if (useExternalStorage()) {
            File file = new File(mExternalStoragePathFirstSegment + relativePath);
            File parentDir = file.getParentFile();
            if (parentDir.exists() || parentDir.mkdirs()) {
                try {
                    FileUtils.writeByteArrayToFile(file, content, false);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    private File getFile(String relativePath) {
        File file;
        if (useExternalStorage()) {
            file = new File(mExternalStoragePathFirstSegment + relativePath);
            if (file.exists()) {
                return file;
            }
        }
        file = new File(mInternalStoragePathFirstSegment + relativePath);
        return file;
    }

    private String getFinalPathSegment(String resourcePath) {
        return resourcePath;
    }

    /**
     * Long.toString keeps the timestamp free of MessageFormat's locale digit grouping, so the name
     * parses back in getFileTimestamp.
     */
    private String getVideoFragmentFileName(long timestamp, String extenstion) {
        return MessageFormat.format("{0}{1}.{2}", VIDEO_FRAGMENT_NAME_BASE, Long.toString(timestamp), extenstion);
    }

    /**
     * Parses the digits after the last underscore of the base name. "videoFragment_1700.mp4" gives
     * 1700, while a name with no underscore or a non-digit suffix gives -1.
     */
    private long getFileTimestamp(String path) {
        long timestamp = -1;
        String name = FilenameUtils.getBaseName(path);
        int separatorIndex = name.lastIndexOf("_");
        if (separatorIndex >= 0) {
            String sTimestamp = name.substring(separatorIndex + 1);
            if (sTimestamp.length() != 0 && NumberUtils.isDigits(sTimestamp)) {
                // isDigits does not bound the length, so a suffix beyond the long range makes
                // parseLong throw NumberFormatException.
                timestamp = Long.parseLong(sTimestamp);
            }
        }
        return timestamp;
    }

    /**
     * Static names for the final per-generation files, shared with code outside this class that
     * builds or reads bundles.
     */
    public static String getFinalVideoFileName(String extension) {
        return MessageFormat.format("finalVideo.{0}", extension);
    }

    public static String getInitialScreenshotFileName() {
        return "initial.screenshot.png";
    }

    public static String getAnnotatedScreenshotFileName() {
        return "screenshot.png";
    }

    public static String getFinalLogsFileName() {
        return "logs.json";
    }

    public static String getFinalInternalLogsFileName() {
        return "internal.logs.json";
    }

    public static String getFinalSystemEventsFileName() {
        return "events.system.json";
    }

    public static String getFinalUserEventsFileName() {
        return "events.user.json";
    }

    public static String getFinalTouchesFileName() {
        return "touches.json";
    }

    public static String getSystemTracesFileName() {
        return "traces.system.json";
    }

    public static String getFinalUserTracesFileName() {
        return "traces.user.json";
    }

    public static String getCreateIssueRequestFileName() {
        return "createIssueRequest.json";
    }

    public static String getCrashFileName() {
        return "crash.json";
    }

    public static String getBundleInfoFileName() {
        return "bundleInfo.json";
    }

    public static String getFinalNetworkEventsFileName() {
        return "events.network.json";
    }

    public static String getFinalAttachmentsFolderName() {
        return "attachments";
    }

    /**
     * Orders files by getFileTimestamp of their names. Files without a numeric suffix get -1, so
     * they sort first in ascending order and last in descending order.
     */
    private class FilesComparatorByTimestamp implements Comparator<File> {
        private boolean mAscending;

        FilesComparatorByTimestamp(boolean isAscending) {
            mAscending = isAscending;
        }

        @Override
        public int compare(File lhs, File rhs) {
            long lhsTimestamp = getFileTimestamp(lhs.getName());
            long rhsTimestamp = getFileTimestamp(rhs.getName());
            // Descending order is produced by swapping the operands rather than negating the
            // result.
            return mAscending ? com.jalvibex.library.util.NumberUtils.compare(lhsTimestamp, rhsTimestamp) : com.jalvibex.library.util.NumberUtils.compare(rhsTimestamp, lhsTimestamp);
        }
    }
}
