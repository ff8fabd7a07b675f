/*
 * Runs as an AsyncTask that moves each pending GenerationInfo through a chain of states, and a
 * generation left in a middle state resumes from that state on a later run. In FormBundle it
 * merges video fragments, builds the issue request, writes a JSON manifest and event and log
 * files, and zips them into a bundle. In CreateIssue it posts the request to the server, in
 * UploadBundle it uploads the zip to the endpoint the server returned, and in Cleanup it deletes
 * the generation's stored data and marks it Complete. doInBackground drives the states in that
 * order, while sendBundle and handleCreateIssueError advance generationInfo.BundleState in place
 * and report each change to the optional listener. One server session is fetched lazily and shared
 * by all generations in the loop, and a failure in one generation is caught, reported and does not
 * stop the others.
 */
package com.jalvibex.library.task.concrete;

import android.os.AsyncTask;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.VideoSettings;
import com.jalvibex.library.attachment.AttachmentsHelper;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.send.OnChangeGenerationStateListener;
import com.jalvibex.library.send.SendBundleManager;
import com.jalvibex.library.serverapi.AmazonService;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.LoadStatus;
import com.jalvibex.library.serverapi.data.LogAttrs;
import com.jalvibex.library.serverapi.data.Manifest;
import com.jalvibex.library.serverapi.data.Stream;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.ZipHelper;
import com.jalvibex.library.videoeditor.VideoEditor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PrepareAndSendBundleTask extends AsyncTask<Void, Integer, AsyncTaskResult<Boolean>> {
    private static final String sLogTag = PrepareAndSendBundleTask.class.getSimpleName();

    /**
     * Formats created_on without a zone designator; the static block pins it to UTC and
     * getCreateIssueRequestGeneral appends the literal "Z".
     */
    private static final DateFormat sCreatedOnDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.UK);

    /**
     * Applied as the connect, read and write timeouts of the HTTP client built for each bundle
     * upload.
     */
    private static final int NETWORK_TIMEOUT_SEC = 60;
    /**
     * Server error code that handleCreateIssueError answers by clearing the stored session instead
     * of throwing.
     */
    private static final int SESSION_NOT_FOUND_CODE = 14002;
    /**
     * Server error code that handleCreateIssueError answers by moving the generation straight to
     * Cleanup, so no bundle is uploaded.
     */
    private static final int SIMILAR_ISSUE_EXISTS_CODE = 12003;

    static {
        // Without UTC the formatted time would be local time while still carrying the "Z" suffix.
        sCreatedOnDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String mAppToken;
    /**
     * Iterated by doInBackground; each element's BundleState and CreateIssueResponse are changed
     * in place as it advances.
     */
    private List<GenerationInfo> mGenerationInfos;
    /**
     * Read in createBundle; when null, the bundle carries no custom attachments and the manifest
     * lists none.
     */
    private ReportAttachmentsProvider mCustomAttachmentsProvider;

    private VideoEditor mVideoEditor;

    /**
     * Receives onChanged after every state change and onError for each reported failure; every
     * call site checks it for null first.
     */
    private OnChangeGenerationStateListener mChangeBundleStateListener;

    public PrepareAndSendBundleTask(String token, List<GenerationInfo> generationInfos) {
        mVideoEditor = new VideoEditor();
        mAppToken = token;
        mGenerationInfos = generationInfos;
    }

    /**
     * Only generations that reach FormBundle after this is set get its attachments.
     */
    public void setCustomAttachmentsProvider(ReportAttachmentsProvider provider) {
        mCustomAttachmentsProvider = provider;
    }

    public void setChangeBundleStateListener(OnChangeGenerationStateListener listener) {
        mChangeBundleStateListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
        // Declared outside the loop so the catch block can pass the current generation's bundle
        // info to processError.
        SendBundleInfo sendBundleInfo = null;
        // Cached across iterations, so the session is loaded at most once per run unless it comes
        // back empty.
        CreateSessionResponse serverSession = null;
        // Holds the error result of the most recent generation that threw; later successes do not
        // reset it.
        AsyncTaskResult<Boolean> result = null;

        for (GenerationInfo generationInfo : mGenerationInfos) {
            // SaveData generations are skipped on this run and keep their state.
            if (generationInfo.BundleState == GenerationInfo.State.SaveData) {
                continue;
            }

            // Reset so a failure in this generation never reports the previous generation's bundle
            // info.
            sendBundleInfo = null;

            try {
                JalvibexEnvironment jalvibexEnvironment = JalvibexEnvironment.getInstance();
                ResourceStore resourceStore = jalvibexEnvironment.getResourceStore();
                CreateIssueRequest request = null;

                if (generationInfo.BundleState == GenerationInfo.State.FormBundle) {
                    VideoSettings videoSettings = jalvibexEnvironment.getVideoSettings();
                    sendBundleInfo = resourceStore.getBundleInfo(generationInfo.Generation, generationInfo.StorageType);

                    // Converts seconds to milliseconds in long arithmetic; a 30 second limit gives
                    // 30000 ms.
                    long maxFinalVideoDurationMs = videoSettings.getMaxFinalVideoDurationSec() * 1000L;

                    // The returned MovieInfo supplies the timestamps, fragment paths and HasVideo
                    // flag used for both the request and the bundle contents.
                    VideoEditor.MovieInfo movieInfo = mVideoEditor.mergeAndTrimFromStart(
                            resourceStore.getVideoFragmentFiles(generationInfo.Generation, videoSettings.getFileExtension()),
                            resourceStore.getFinalVideoPath(generationInfo.Generation, generationInfo.StorageType),
                            maxFinalVideoDurationMs, sendBundleInfo.VideoInfo);

                    request = getCreateIssueRequestGeneral(movieInfo, sendBundleInfo);
                    // Stored so that a later run resuming at CreateIssue or UploadBundle can
                    // reload the request at the null check below.
                    resourceStore.putCreateIssueRequest(generationInfo.Generation, generationInfo.StorageType, request);

                    // Also sets has_jalvibex_error on the in-memory request, which this iteration
                    // then sends.
                    createBundle(sendBundleInfo, movieInfo, generationInfo.Generation, generationInfo.StorageType, request);

                    String videoExtension = jalvibexEnvironment.getVideoSettings().getFileExtension();
                    // Fragments are deleted only after the zip exists; if anything above throws,
                    // they stay for a retry from FormBundle.
                    resourceStore.removeGenerationVideoFragments(generationInfo.Generation, videoExtension);

                    generationInfo.BundleState = GenerationInfo.State.CreateIssue;
                    if (mChangeBundleStateListener != null) {
                        mChangeBundleStateListener.onChanged(generationInfo);
                    }
                }

                // A generation that has just been formed falls through here in the same iteration,
                // so bundling and sending happen in one pass.
                if (!GenerationInfo.State.isSendingFinished(generationInfo.BundleState)) {
                    // Without a network the generation keeps its current state and the loop moves
                    // on; result is not set, so this alone still yields true.
                    if (jalvibexEnvironment.getDeviceInfoProvider().getNetworkStatus(jalvibexEnvironment.getApplication()) == DeviceInfoProvider.NetworkStatus.NotReachable) {
                        if (mChangeBundleStateListener != null) {
                            mChangeBundleStateListener.onError(generationInfo, null, new JalvibexException("Network is unavailable")
                                    .withReason(JalvibexException.Reason.NetworkUnavailable));
                        }
                        continue;
                    }

                    // Blocks on the shared session-creation task, then reads the session it saved
                    // to preferences.
                    if (serverSession == null || serverSession.result == null) {
                        // Wait session creation if needed.
                        SendBundleManager.getInstance().getCreateSessionTask().get();
                        serverSession = jalvibexEnvironment.getPreferences().getServerSession();

                        // A missing session is reported for this generation only; the next
                        // generation will try to load it again.
                        if (serverSession == null || serverSession.result == null) {
                            if (mChangeBundleStateListener != null) {
                                mChangeBundleStateListener.onError(generationInfo, null, new JalvibexException("Failed to initialize session.")
                                        .withReason(JalvibexException.Reason.SessionNotInitialized));
                            }

                            continue;
                        }

                        // An invalid session ends the whole run with false, leaving all remaining
                        // generations in their current states.
                        if (serverSession.result.isInvalid) {
                            return new AsyncTaskResult<>(false);
                        }
                    }

                    // Non-null only when this iteration formed the bundle; otherwise the stored
                    // request is used.
                    if (request == null) {
                        request = resourceStore.getCreateIssueRequest(generationInfo.Generation, generationInfo.StorageType);
                    }

                    // The access token, app token and environment are rewritten before every send,
                    // so a stored request never goes out with the session it was built under.
                    updateCreateIssueRequest(request, serverSession.result.access_token, mAppToken);

                    sendBundle(serverSession.result.access_token, request, generationInfo);
                }

                // Cleanup may have been reached in this same iteration through sendBundle or
                // handleCreateIssueError; if removal returns false, the state stays Cleanup and is
                // retried next run.
                if (generationInfo.BundleState == GenerationInfo.State.Cleanup) {
                    if (resourceStore.removeGeneration(generationInfo.Generation)) {
                        generationInfo.BundleState = GenerationInfo.State.Complete;
                        if (mChangeBundleStateListener != null) {
                            mChangeBundleStateListener.onChanged(generationInfo);
                        }
                    }
                }

            } catch (Throwable ex) {
                // Any Throwable from any state lands here, is reported with the current bundle
                // info and becomes the run's result, while the loop continues with the next
                // generation.
                result = processError(ex, generationInfo, sendBundleInfo);
            }
        }

        // Null means no generation threw; skipped, offline or session-less generations still count
        // as success.
        if (result == null) {
            return new AsyncTaskResult<>(true);
        }

        return result;
    }

    /**
     * Reports the failure to the listener and wraps it as the error result returned by
     * doInBackground.
     */
    private AsyncTaskResult<Boolean> processError(Throwable ex, GenerationInfo generationInfo, SendBundleInfo info) {
        if (mChangeBundleStateListener != null) {
            mChangeBundleStateListener.onError(generationInfo, info, ex);
        }

        return new AsyncTaskResult<>(ex);
    }

    /**
     * Runs the two network steps in sequence within one call: a generation in CreateIssue that
     * succeeds moves to UploadBundle and is uploaded right away, while one already in UploadBundle
     * skips the issue request.
     */
    private void sendBundle(String accessToken, CreateIssueRequest createIssue, GenerationInfo generationInfo)
            throws IOException, JalvibexException {
        Retrofit retrofit = SendBundleManager.getInstance().getJalvibexRetrofit();
        JalvibexService service = retrofit.create(JalvibexService.class);

        if (generationInfo.BundleState == GenerationInfo.State.CreateIssue) {
            Call<CreateIssueResponse> createIssueStep1Call = service.createIssueStep1(createIssue);
            Response<CreateIssueResponse> createIssueStep1Response = createIssueStep1Call.execute();

            // A response counts as failed when HTTP is unsuccessful, ok is false, or an error
            // object is present; isSuccessful is checked first, so body() is read only for
            // successful HTTP responses.
            if (!createIssueStep1Response.isSuccessful() || !createIssueStep1Response.body().ok
                    || createIssueStep1Response.body().error != null) {
                handleCreateIssueError(generationInfo, createIssueStep1Response);
                return;
            }

            // Kept on the generation because the upload step reads its endpoint, possibly after a
            // state change has been persisted by the listener.
            generationInfo.CreateIssueResponse = createIssueStep1Response.body();

            // With no endpoint the state stays CreateIssue, so the next run repeats the issue
            // request.
            if (StringUtils.isNullOrEmpty(generationInfo.CreateIssueResponse.result.endpoint)) {
                LogWrapper.warn(sLogTag, "Endpoint is null or empty in response "
                        + generationInfo.CreateIssueResponse, Scope.Generation);
                return;
            }

            generationInfo.BundleState = GenerationInfo.State.UploadBundle;
            if (mChangeBundleStateListener != null) {
                mChangeBundleStateListener.onChanged(generationInfo);
            }
        }

        if (generationInfo.BundleState == GenerationInfo.State.UploadBundle) {
            File bundleFile = new File(JalvibexEnvironment.getInstance().getResourceStore().getBundlePath(
                    generationInfo.Generation, generationInfo.StorageType));

            // A fresh client per upload, accepting modern TLS or cleartext connections, each phase
            // limited to NETWORK_TIMEOUT_SEC.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(NETWORK_TIMEOUT_SEC, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_TIMEOUT_SEC, TimeUnit.SECONDS)
                    .writeTimeout(NETWORK_TIMEOUT_SEC, TimeUnit.SECONDS)
                    .build();

            AmazonService amazonService = new AmazonService();

            // Both success and failure paths assign loadStatus, and error stays null when the
            // server answered with a non-2xx status.
            LoadStatus loadStatus;
            IOException error = null;
            okhttp3.Response response;
            try {
                response = amazonService.uploadBundle(
                        httpClient,
                        generationInfo.CreateIssueResponse.result.endpoint,
                        bundleFile,
                        "");

                if (response.isSuccessful()) {
                    loadStatus = LoadStatus.Completed;
                } else {
                    loadStatus = LoadStatus.Failed;
                }
                // Closing releases the connection; it is skipped only when uploadBundle throws, in
                // which case there is no response.
                response.close();
            } catch (IOException e) {
                error = e;
                loadStatus = LoadStatus.Failed;
            }

            // On failure the flag decides the outcome: without it the listener gets the error and
            // the state stays UploadBundle for a retry, and with it the failure is only logged and
            // the generation proceeds to Cleanup without an uploaded bundle.
            if (loadStatus == LoadStatus.Failed) {
                if (!generationInfo.NotifyServerOnBundleUploadError) {
                    if (mChangeBundleStateListener != null) {
                        mChangeBundleStateListener.onError(generationInfo, null, error);
                    }
                    return;
                }

                LogWrapper.logException(sLogTag, "Loading to Amazon failed", error, Scope.Generation);
            }

            // Runs once the upload either succeeded or was allowed to fail, just before the move
            // to Cleanup.
            JalvibexEnvironment.getInstance().getResourceStore().removeOldGenerationsInternalLogs(generationInfo.StorageType);

            generationInfo.BundleState = GenerationInfo.State.Cleanup;
            if (mChangeBundleStateListener != null) {
                mChangeBundleStateListener.onChanged(generationInfo);
            }
        }
    }

    /**
     * Three outcomes: the similar-issue code drops the issue by moving to Cleanup, the
     * session-not-found code clears the stored session and reports, and anything else throws so
     * doInBackground records it as the run's error.
     */
    private void handleCreateIssueError(GenerationInfo generationInfo, Response<CreateIssueResponse> response) throws JalvibexException {
        com.jalvibex.library.serverapi.data.Error error = response.body() != null ? response.body().error : null;
        if (error != null && error.code == SIMILAR_ISSUE_EXISTS_CODE) {
            LogWrapper.info(sLogTag, "Server asked not upload and drop the issue");

            generationInfo.CreateIssueResponse = response.body();
            generationInfo.BundleState = GenerationInfo.State.Cleanup;

            if (mChangeBundleStateListener != null) {
                mChangeBundleStateListener.onChanged(generationInfo);
            }
        } else if (error != null && error.code == SESSION_NOT_FOUND_CODE) {
            // Clearing the stored session means a later run must obtain a new one; the state stays
            // CreateIssue so the request is sent again then.
            JalvibexEnvironment.getInstance().getPreferences().putServerSession(null);
            if (mChangeBundleStateListener != null) {
                mChangeBundleStateListener.onError(generationInfo, null, new JalvibexException("Session not found.")
                        .withReason(JalvibexException.Reason.SessionNotInitialized));
            }
        }else {
            throw new JalvibexException(getExceptionMessage(response, error));
        }
    }

    /**
     * Builds the message from the parsed error, if any, followed by the raw error body; e.g. with
     * no parsed error and body "x" it yields "PrepareAndSendBundleTask failed with error: [error
     * body: x]".
     */
    private String getExceptionMessage(Response<?> response, com.jalvibex.library.serverapi.data.Error error) {
        StringBuilder errorMessage = new StringBuilder();
        if (error != null) {
            errorMessage.append(error).append(StringUtils.getLineSeparator());
        }

        // A failure while reading the error body is ignored so that the exception can still be
        // thrown with whatever text was gathered.
        try {
            if (response.errorBody() != null) {
                errorMessage.append("error body: ").append(response.errorBody().string());
            }
        } catch (IOException ignored) {
        }

        return "PrepareAndSendBundleTask failed with error: [" + errorMessage.toString() + "]";
    }

    /**
     * Mutates the request in place; the environment is looked up again on each call rather than
     * taken from the stored request.
     */
    private void updateCreateIssueRequest(CreateIssueRequest request, String accessToken, String appToken) {
        request.environment = JalvibexEnvironment.getInstance().getServerApiEnvironment(JalvibexEnvironment.getInstance().getApplication());
        request.access_token = accessToken;
        request.app_token = appToken;
    }

    /**
     * Builds the request from the bundle info and stamps it with the app token and a created_on
     * time taken from the end of the movie.
     */
    private CreateIssueRequest getCreateIssueRequestGeneral(VideoEditor.MovieInfo movieInfo, SendBundleInfo sendBundleInfo) {
        CreateIssueRequest result = sendBundleInfo.toCreateIssueRequest();
        result.app_token = mAppToken;

        long endTimestamp = movieInfo.EndTimestamp;
        // A crash bundle with no movie end time, shown by EndTimestamp 0, uses the crash's own
        // timestamp; a bug report with 0 keeps 0.
        if (movieInfo.EndTimestamp == 0 && sendBundleInfo.Type == Report.Type.Crash) {
            endTimestamp = sendBundleInfo.CrashInfo.timestamp;
        }

        // Produces "yyyy-MM-dd'T'HH:mm:ss.SSS" in UTC followed by "Z"; an end timestamp of 1500 ms
        // past the epoch ends in "00:00:01.500Z".
        result.created_on = sCreatedOnDateFormat.format(new Date(endTimestamp)) + "Z";

        return result;
    }

    /**
     * Writes every file of the bundle to the generation's final paths, then zips them into the
     * bundle path; the manifest's file names must match the files added here.
     */
    private void createBundle(
            SendBundleInfo sendBundleInfo,
            VideoEditor.MovieInfo movieInfo,
            int generation,
            StorageType storageType,
            CreateIssueRequest createIssueRequest)
            throws IOException {
        ResourceStore resourceStore = JalvibexEnvironment.getInstance().getResourceStore();
        EventsManager eventsManager = JalvibexEnvironment.getInstance().getEventsManager();

        List<ZipHelper.Path> filePathsToZip = new ArrayList<>();
        ArrayList<AttachmentsHelper.AttachmentInfo> customAttachmentInfos = null;
        // Each attachment's Path goes into the zip list, and getManifest reuses its PathInArchive
        // for the manifest entry.
        if (mCustomAttachmentsProvider != null) {
            Report report = new Report(sendBundleInfo.Type, sendBundleInfo.Severity);
            String attachmentsRootFolderPath = resourceStore.getFinalAttachmentsFolderPath(generation, storageType);
            customAttachmentInfos = AttachmentsHelper.getAttachmentFilePaths(
                    mCustomAttachmentsProvider.getAttachments(report),
                    attachmentsRootFolderPath,
                    "attachments");
            for (AttachmentsHelper.AttachmentInfo attachmentInfo : customAttachmentInfos) {
                filePathsToZip.add(attachmentInfo.Path);
            }
        }
        boolean hasAnnotatedScreenshot = resourceStore.containsAnnotatedScreenshot(generation, storageType);
        // The manifest is built before the data files exist because it lists them by fixed names
        // from ResourceStore, not by checking the disk.
        Manifest manifest = getManifest(sendBundleInfo, movieInfo, customAttachmentInfos, hasAnnotatedScreenshot);

        String manifestJson = JsonUtils.convertToString(manifest.toJsonObject());
        FileUtils.write(new File(
                resourceStore.getBundleManifestPath(generation, storageType)),
                manifestJson,
                Charset.defaultCharset(),
                false);

        String touchesFileName = resourceStore.getFinalTouchesFilePath(generation, storageType);
        // Each event writer receives the same fragment paths and start timestamp, so every file is
        // aligned to the merged movie.
        eventsManager.writeTouchEventsJson(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, touchesFileName);

        String systemTracesFileName = resourceStore.getFinalSystemTracesFilePath(generation, storageType);
        eventsManager.writeSystemTracesToFile(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, systemTracesFileName);

        String userTracesFileName = resourceStore.getFinalUserTracesFilePath(generation, storageType);
        eventsManager.writeUserTracesToFile(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, userTracesFileName);

        String systemEventsFileName = resourceStore.getFinalSystemEventsFilePath(generation, storageType);
        eventsManager.writeSystemEventsToFile(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, systemEventsFileName);

        String userEventsFileName = resourceStore.getFinalUserEventsFilePath(generation, storageType);
        eventsManager.writeUserEventsToFile(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, userEventsFileName);

        String logsFileName = resourceStore.getFinalLogsFilePath(generation, storageType);
        eventsManager.writeLogsToFile(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, logsFileName);

        String jalvibexLogs = eventsManager.getInternalLogsJson(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp);
        // Must be set before the request is sent, because doInBackground sends this same request
        // object in the same iteration.
        createIssueRequest.has_jalvibex_error = hasJalvibexError(jalvibexLogs);
        FileUtils.write(new File(resourceStore.getFinalInternalLogsFilePath(generation, storageType)),
                jalvibexLogs,
                Charset.defaultCharset(),
                false);

        String networkEventsFileName = resourceStore.getFinalNetworkEventsFilePath(generation, storageType);
        eventsManager.writeNetworkEventsJson(generation, movieInfo.FragmentPaths, movieInfo.StartTimestamp, networkEventsFileName);

        // These nine files are always zipped, matching the fixed streams that getManifest always
        // lists.
        filePathsToZip.addAll(CollectionUtils.toModifiableList(
                new ZipHelper.Path(resourceStore.getBundleManifestPath(generation, storageType)),
                new ZipHelper.Path(touchesFileName),
                new ZipHelper.Path(systemTracesFileName),
                new ZipHelper.Path(userTracesFileName),
                new ZipHelper.Path(systemEventsFileName),
                new ZipHelper.Path(userEventsFileName),
                new ZipHelper.Path(logsFileName),
                new ZipHelper.Path(resourceStore.getFinalInternalLogsFilePath(generation, storageType)),
                new ZipHelper.Path(networkEventsFileName)));

        // The video is zipped only when one was produced; getManifest then lists a Video stream,
        // and otherwise records no_video_reason instead.
        if (movieInfo.HasVideo) {
            filePathsToZip.add(new ZipHelper.Path(resourceStore.getFinalVideoPath(generation, storageType)));
        }

        // The crash file needs a non-Bug type and crash info; the manifest's Crash stream depends
        // on the type alone.
        if (sendBundleInfo.Type != Report.Type.Bug && sendBundleInfo.CrashInfo != null) {
            String crashInfoJSON = JsonUtils.convertToString(sendBundleInfo.CrashInfo.toJsonObject());
            File crashInfoFile = new File(resourceStore.getFinalCrashFilePath(generation, storageType));
            FileUtils.write(crashInfoFile, crashInfoJSON, Charset.defaultCharset(), false);
            filePathsToZip.add(new ZipHelper.Path(resourceStore.getFinalCrashFilePath(generation, storageType)));
        }

        if (hasAnnotatedScreenshot) {
            filePathsToZip.add(new ZipHelper.Path(resourceStore.getAnnotatedScreenshotFilePath(generation, storageType)));
        }

        // The zip goes to the bundle path, which the upload step later reads.
        ZipHelper.zip(filePathsToZip.toArray(new ZipHelper.Path[filePathsToZip.size()]),
                resourceStore.getBundlePath(generation, storageType));
    }

    /**
     * Case-insensitive substring test; a log line such as "IOException thrown" gives true, and
     * null logs give false.
     */
    private static boolean hasJalvibexError(String logs) {
        if (logs == null) {
            return false;
        }

        String lowerLogs = logs.toLowerCase(Locale.ENGLISH);
        return lowerLogs.contains("exception") || lowerLogs.contains("error");
    }

    /**
     * Entries are added in order: video, screenshot, custom attachments, the eight fixed data
     * streams, then Crash for non-Bug reports, followed by the movie timestamps.
     */
    private Manifest getManifest(SendBundleInfo sendBundleInfo, VideoEditor.MovieInfo movieInfo,
                                 ArrayList<AttachmentsHelper.AttachmentInfo> customAttachmentInfos,
                                 boolean hasAnnotatedScreenshot) {
        Manifest manifest = new Manifest();
        manifest.version = 1;
        // The bundle id comes from the recorded video info, so it ties the manifest to this
        // generation.
        manifest.id = sendBundleInfo.VideoInfo.getBundleId();
        manifest.files = new ArrayList<>();

        VideoSettings videoSettings = JalvibexEnvironment.getInstance().getVideoSettings();

        if (movieInfo.HasVideo) {
            Stream videoStream = new Stream();
            videoStream.name = "Video";
            videoStream.type = Stream.Type.Video.toString();
            videoStream.video_attrs = videoSettings.getVideoAttrs();
            videoStream.filename = ResourceStore.getFinalVideoFileName(JalvibexEnvironment.getInstance().getVideoSettings().getFileExtension());
            manifest.files.add(videoStream);
        } else {
            // Without a video the manifest explains why instead of listing a Video stream.
            manifest.no_video_reason = JalvibexEnvironment.getInstance().getNoVideoReason().toString();
        }

        if (hasAnnotatedScreenshot) {
            Stream screenshotStream = new Stream();
            screenshotStream.name = "Screenshot";
            screenshotStream.type = Stream.Type.Screenshot.toString();
            screenshotStream.filename = ResourceStore.getAnnotatedScreenshotFileName();
            screenshotStream.attrs = sendBundleInfo.ScreenshotAttrs;
            manifest.files.add(screenshotStream);
        }

        if (!CollectionUtils.isNullOrEmpty(customAttachmentInfos)) {
            AttachmentsHelper.AttachmentInfo attachmentInfo;
            Stream attachmentStream;
            for (int i = 0; i < customAttachmentInfos.size(); i++) {
                attachmentInfo = customAttachmentInfos.get(i);
                attachmentStream = new Stream();
                attachmentStream.name = attachmentInfo.Attachment.getName();
                attachmentStream.type = Stream.Type.CustomAttachment.toString();
                // Fallback name built from the attachment's index, so the first attachment without
                // its own name becomes "attachment_0".
                String defaultName = MessageFormat.format("attachment_{0}", i);
                // Joins the archive folder and file name; for folder "attachments" and name
                // "a.txt" the entry is "attachments/a.txt" on a '/' separator system.
                attachmentStream.filename = FilenameUtils.concat(
                        attachmentInfo.Path.PathInArchive,
                        attachmentInfo.Attachment.getFileName(defaultName));
                manifest.files.add(attachmentStream);
            }
        }

        Stream touchesStream = new Stream();
        touchesStream.name = "Touches";
        touchesStream.type = Stream.Type.Touch.toString();
        touchesStream.filename = ResourceStore.getFinalTouchesFileName();

        Stream systemTracesStream = new Stream();
        systemTracesStream.name = "System Traces";
        systemTracesStream.type = Stream.Type.Traces.toString();
        systemTracesStream.filename = ResourceStore.getSystemTracesFileName();

        Stream userTracesStream = new Stream();
        userTracesStream.name = "User Traces";
        userTracesStream.type = Stream.Type.Traces.toString();
        userTracesStream.filename = ResourceStore.getFinalUserTracesFileName();

        Stream systemEventsStream = new Stream();
        systemEventsStream.name = "System Events";
        systemEventsStream.type = Stream.Type.Events.toString();
        systemEventsStream.filename = ResourceStore.getFinalSystemEventsFileName();

        Stream userEventsStream = new Stream();
        userEventsStream.name = "User Events";
        userEventsStream.type = Stream.Type.Events.toString();
        userEventsStream.filename = ResourceStore.getFinalUserEventsFileName();

        Stream logsStream = new Stream();
        logsStream.name = "Logs";
        logsStream.type = Stream.Type.Log.toString();
        // Marks the log stream as logcat format for the receiver.
        logsStream.log_attrs = new LogAttrs().withFormat("logcat");
        logsStream.filename = ResourceStore.getFinalLogsFileName();

        Stream internalLogsStream = new Stream();
        internalLogsStream.name = "Internal Logs";
        internalLogsStream.type = Stream.Type.InternalLog.toString();
        internalLogsStream.filename = ResourceStore.getFinalInternalLogsFileName();

        Stream networkEventsStream = new Stream();
        networkEventsStream.name = "Network Events";
        networkEventsStream.type = Stream.Type.Network.toString();
        networkEventsStream.filename = ResourceStore.getFinalNetworkEventsFileName();

        manifest.files.add(touchesStream);
        manifest.files.add(systemTracesStream);
        manifest.files.add(userTracesStream);
        manifest.files.add(systemEventsStream);
        manifest.files.add(userEventsStream);
        manifest.files.add(logsStream);
        manifest.files.add(internalLogsStream);
        manifest.files.add(networkEventsStream);

        // Listed for every non-Bug report type.
        if (sendBundleInfo.Type != Report.Type.Bug) {
            Stream crashStream = new Stream();
            crashStream.name = "Crash";
            crashStream.type = Stream.Type.Crash.toString();
            crashStream.filename = ResourceStore.getCrashFileName();
            manifest.files.add(crashStream);
        }

        // Timestamps come from the merged movie, the same base used for the event files.
        manifest.time = movieInfo.toTimestamps();

        return manifest;
    }
}
