/*
 * Downloads videos in a foreground service: each HTTP response body is streamed through an
 * encrypting cipher into a ".crypt" file and recorded as a saved video in the database. A start
 * intent carries a VideoToDownload. The service registers its id, asks FullPathRestService for the
 * file, then waits for the Video or ErrorResponse that service posts on the EventBus. On a
 * response, an AsyncVideoDownloader task writes the file, shows a per-video progress notification
 * and broadcasts progress and completion to the screen named by the download origin. The static
 * asyncTaskReferences map, keyed by video id, is the shared state: its size drives the foreground
 * notification count, and stopVideoDownload cancels through it.
 */
package com.branera.branera.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.branera.branera.R;
import com.branera.branera.model.SavedVideo;
import com.branera.branera.model.Video;
import com.branera.branera.model.VideoToDownload;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.MemoryPath;
import com.branera.branera.utils.EncodingEncryptingHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.crypto.CipherOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.client.Response;

public class DownloadVideoService extends Service {

    private static final String TAG = DownloadVideoService.class.getSimpleName();

    /**
     * Shared id of the summary notification; per-video notifications use the parsed video id
     * instead.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = -1337;

    public static final String DOWNLOAD_PROGRESS_BR = "com.branera.branera.update_download_progress_br";

    /**
     * One Intent is reused for every progress and finished broadcast; setAction and putExtra
     * overwrite it in place, so extras from earlier broadcasts stay on it.
     */
    Intent bi = new Intent(DOWNLOAD_PROGRESS_BR);

    private NotificationManager notificationManager;
    private Notification.Builder foregroundNotification;

    /**
     * Maps a video id to its download task; a key with a null value means the request was sent but
     * no response has arrived yet. It is static so stopVideoDownload can reach it without a
     * service instance, and it is recreated in each onCreate.
     */
    private static HashMap<String, AsyncTask> asyncTaskReferences;

    /**
     * Used to bind to the service (not used)
     *
     * @param intent the intent
     * @return the bind
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers to the event bus and prepares the foreground notification
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        asyncTaskReferences = new HashMap<>();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This builder holds the summary notification whose text updateForeGroundNumbers changes
        // later.
        foregroundNotification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.notification_bar_downloading_foreground_title))
                .setSmallIcon(R.drawable.intercom_push_icon);
    }

    /**
     * To start the service we have to pass it the data to be downloaded e.g which video will be used
     *
     * @param intent  the data to download
     * @param flags   the flags
     * @param startId the startId
     * @return the data with start command
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, or an intent without the extra starts nothing.
        if (intent != null && intent.hasExtra("VIDEO_DATA_DOWNLOAD_SERVICE")) {
            VideoToDownload videoToDownload = (VideoToDownload) intent.getExtras().getSerializable("VIDEO_DATA_DOWNLOAD_SERVICE");
            if (videoToDownload != null) {
                // The foreground notification is posted only when no download is registered, that
                // is for the first download of a batch; later ones only change its count.
                if (asyncTaskReferences.isEmpty()) {
                    if (Build.VERSION.SDK_INT < 16) {
                        startForeground(FOREGROUND_NOTIFICATION_ID, foregroundNotification.getNotification());
                    } else {
                        startForeground(FOREGROUND_NOTIFICATION_ID, foregroundNotification.build());
                    }
                }
                //We register the video here with an empty async task reference, which is filled in once the
                //download response arrives, so that the download can be cancelled later
                asyncTaskReferences.put(videoToDownload.getId(), null);
                // The video's domain becomes the REST endpoint; the result comes back later as an
                // EventBus event, not as a return value.
                FullPathDataService fullPathDataService = new FullPathRestService(videoToDownload.getDomain());
                fullPathDataService.downloadVideo(videoToDownload);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * To stop the service
     * Drop the eventBus register
     */
    @Override
    public void onDestroy() {
        // Unregisters first so no download event reaches the service while it is torn down;
        // cancelAll also removes any per-video progress notifications.
        EventBus.getDefault().unregister(this);
        stopSelf();
        notificationManager.cancelAll();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * To update the number of videos being downloaded in the foreground notification
     */
    private void updateForeGroundNumbers() {
        // With no downloads left the service leaves foreground state and removes the summary
        // notification; otherwise the text shows the count, e.g. 1 uses the singular string and 3
        // the plural.
        if (asyncTaskReferences.isEmpty()) {
            stopForeground(true);
        } else {
            if (asyncTaskReferences.size() == 1) {
                foregroundNotification.setContentText(String.format(getString(R.string.notification_bar_downloading_foreground_content_singular), asyncTaskReferences.size()));
            } else {
                foregroundNotification.setContentText(String.format(getString(R.string.notification_bar_downloading_foreground_content_plural), asyncTaskReferences.size()));
            }
            if (Build.VERSION.SDK_INT < 16) {
                notificationManager.notify(FOREGROUND_NOTIFICATION_ID, foregroundNotification.getNotification());
            } else {
                notificationManager.notify(FOREGROUND_NOTIFICATION_ID, foregroundNotification.build());
            }
        }
    }

    /**
     * The eventBus on the main thread that subscribes to on video downloaded response and starts an async task to save the video
     * to the device's local folder
     *
     * @param video with the response and info about the video
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadVideoResponse(Video video) {
        // A task starts only when the id is registered and has no task yet, so a response for a
        // download removed by stopVideoDownload is dropped, and a second response for the same id
        // does not start a second writer.
        if (asyncTaskReferences.containsKey(video.getVideoToDownload().getId()) && asyncTaskReferences.get(video.getVideoToDownload().getId()) == null) {
            AsyncVideoDownloader asyncVideoDownload = new AsyncVideoDownloader(video, this);
            // executeOnExecutor runs onPreExecute on this thread before returning, so the
            // saved-video row exists before the task is stored; the thread pool lets several
            // videos download in parallel.
            AsyncTask<String, Long, Boolean> asyncTask = asyncVideoDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            asyncTaskReferences.put(video.getVideoToDownload().getId(), asyncTask);
        }
    }

    /**
     * The eventBus on the main thread that helps to know when a download failed
     * To free up our resources (AsyncTaskReference) we remove it and then update the foreground notification
     *
     * @param errorResponse the error with info that was posted via eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadVideoError(ErrorResponse errorResponse) {
        // Only errors whose extra data is a VideoToDownload belong to this service; other
        // ErrorResponse events on the bus are ignored.
        if (errorResponse != null && errorResponse.getExtraData() != null && errorResponse.getExtraData() instanceof VideoToDownload) {
            VideoToDownload video = (VideoToDownload) errorResponse.getExtraData();
            // Unknown ids, such as ones already cancelled, are ignored; otherwise the screen gets
            // a failed status and the entry is removed before the count is refreshed.
            if (asyncTaskReferences.containsKey(video.getId())) {
                updateUIOnDownloadFinished(video, false);
                asyncTaskReferences.remove(video.getId());
                updateForeGroundNumbers();
            }
        }
    }

    //Cancels an ongoing download and removes the saved video entry
    public static void stopVideoDownload(String videoId) {
        if (asyncTaskReferences.containsKey(videoId)) {
            if (asyncTaskReferences.get(videoId) != null) {
                // cancel(true) interrupts the task's thread, and the copy loop in doInBackground
                // also stops on isCancelled.
                asyncTaskReferences.get(videoId).cancel(true);
            }
            // Removing the entry here makes onDownloadVideoResponse ignore a late response for
            // this id.
            asyncTaskReferences.remove(videoId);
        }
        // The saved video row is deleted whether or not a download was registered.
        DBHelper.getInstance().deleteSavedVideo(videoId);
    }

    //Broadcasts the end of a download to the screen it was started from
    private void updateUIOnDownloadFinished(VideoToDownload video, boolean status){
        // Origins other than the syllabus and nuggets ones send no broadcast. The status is true
        // only when the file was fully written after an HTTP 200.
        if(video.getDownloadOrigin().equals("VIDEO_ORIGIN_SYLLABUS_DOWNLOAD_SERVICE")){
            bi.setAction("BROADCAST_DOWNLOAD_SYLLABUS_FINISHED_ACTION");
            bi.putExtra("BROADCAST_FINISHED_VIDEO_ID", video.getId());
            bi.putExtra("BROADCAST_DOWNLOAD_FINISHED_VIDEO_STATUS", status);
            sendBroadcast(bi);

        }else if(video.getDownloadOrigin().equals("VIDEO_ORIGIN_NUGGETS_DOWNLOAD_SERVICE")){
            bi.setAction("BROADCAST_DOWNLOAD_NUGGETS_FINISHED_ACTION");
            bi.putExtra("BROADCAST_FINISHED_VIDEO_ID", video.getId());
            bi.putExtra("BROADCAST_DOWNLOAD_FINISHED_VIDEO_STATUS", status);
            sendBroadcast(bi);
        }
    }

    /**
     * The Async task that handles the download of the videos
     * It shows a notification and writes the downloaded video encrypted to the device's storage
     */
    class AsyncVideoDownloader extends AsyncTask<String, Long, Boolean> {
        /**
         * Minimum milliseconds between two progress publishes.
         */
        private static final long INTERVAL_BROADCAST = 500;
        private NotificationCompat.Builder notificationBuilder;
        private VideoToDownload videoToDownload;
        private Response response;
        private File videoFile;
        /**
         * Time of the last published progress; starting at 0 makes the first chunk always publish.
         */
        private long lastUpdate = 0;

        /**
         * The constructor for the AsyncTask
         *
         * @param video   the video to download
         * @param context the context
         */
        public AsyncVideoDownloader(Video video, Context context) {
            this.response = video.getResponse();
            this.videoToDownload = video.getVideoToDownload();
            this.notificationBuilder = new NotificationCompat.Builder(context);
            this.notificationBuilder.setSmallIcon(R.drawable.intercom_push_icon);
            this.notificationBuilder.setContentTitle(getString(R.string.notification_bar_downloading_title));
            this.notificationBuilder.setContentText(video.getVideoToDownload().getName());
            this.notificationBuilder.setProgress(0, 0, true);
            // The video id is parsed as an int to serve as this download's own notification id, so
            // each video gets a separate notification; ids must therefore be numeric strings.
            notificationManager.notify(Integer.valueOf(videoToDownload.getId()), this.notificationBuilder.build());
            // The entry for this id is already in the map with a null task, so the count includes
            // this download.
            updateForeGroundNumbers();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The row is added with an empty path before any byte is written; onPostExecute sets
            // the real path only on success.
            SavedVideo savedVideo = new SavedVideo(videoToDownload.getId(), videoToDownload.getName(), videoToDownload.getTags(), videoToDownload.getSectionId(), videoToDownload.getCourseId(), "");
            savedVideo.setCourseTopic(videoToDownload.getCourseTopic());
            savedVideo.setCourseTitle(videoToDownload.getCourseTitle());
            savedVideo.setOrder(videoToDownload.getOrder());
            // Only the nuggets origin marks the row as a nugget; every other origin stores false.
            if(videoToDownload.getDownloadOrigin().equals("VIDEO_ORIGIN_NUGGETS_DOWNLOAD_SERVICE")){
                savedVideo.setIsNugget(true);
            }else{
                savedVideo.setIsNugget(false);
            }
            DBHelper.getInstance().addSavedVideo(savedVideo);
            // Switches the notification from an indeterminate bar to a 0–100 bar that
            // onProgressUpdate advances.
            this.notificationBuilder.setProgress(100, 0, false);
            notificationManager.notify(Integer.valueOf(videoToDownload.getId()), this.notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Any status other than 200 skips writing and returns false, which onPostExecute
            // reports as a failed download.
            boolean status = response.getStatus() == 200;
            String pathToFolder;
            // The storage preference picks the SD card; any other value falls back to internal
            // storage.
            if (videoToDownload.getMemoryStorage().equals("LA_PREF_VIDEO_STORAGE_EXTERNAL")) {
                pathToFolder = MemoryPath.getSDCardPath(DownloadVideoService.this) + File.separator + videoToDownload.getVideoNameAndExtension();
            } else {
                pathToFolder = MemoryPath.getInternalPath(DownloadVideoService.this) + File.separator + videoToDownload.getVideoNameAndExtension();
            }
            videoFile = new File(pathToFolder + ".crypt");
            videoFile.deleteOnExit();
            try {
                if (status) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.getBody().in();
                        byte[] buff = new byte[8192];
                        long downloaded = 0;
                        // The reported body length is used only as the divisor in
                        // onProgressUpdate.
                        long videoSize = response.getBody().length();
                        OutputStream output = new FileOutputStream(videoFile);
                        //The video is encrypted while it is written to the file
                        CipherOutputStream outputStream = new CipherOutputStream(output, EncodingEncryptingHelper.getCipherToEncryptVideo());
                        int read = 0;
                        // isCancelled is checked before each read, so a cancel stops the copy
                        // after the current chunk at most.
                        while (!isCancelled() && (read = inputStream.read(buff)) != -1) {
                            outputStream.write(buff, 0, read);
                            downloaded += read;
                            // Throttles publishProgress to once per INTERVAL_BROADCAST, limiting
                            // notification updates and broadcasts.
                            if ((System.currentTimeMillis() - lastUpdate) > INTERVAL_BROADCAST) {
                                lastUpdate = System.currentTimeMillis();
                                publishProgress(downloaded, videoSize);
                            }
                        }
                        output.flush();
                        outputStream.flush();
                        // Closing the CipherOutputStream finishes the cipher and writes its last
                        // block, and also closes the file stream; without it the encrypted file
                        // would be incomplete.
                        outputStream.close();
                        if (isCancelled()) {
                            // stopVideoDownload has deleted the row: the partial file goes too.
                            videoFile.delete();
                            status = false;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        status = false;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                // Catches an IOException thrown while closing the input stream in the finally
                // block; status keeps the value it had.
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return status;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once the task is cancelled, so no
            // finished broadcast is sent and no path is stored.
            super.onCancelled();
            // stopVideoDownload normally removes the entry first; the notification is still
            // cleared and the count refreshed here.
            if (asyncTaskReferences.containsKey(videoToDownload.getId())) {
                asyncTaskReferences.remove(videoToDownload.getId());
            }
            notificationManager.cancel(Integer.valueOf(videoToDownload.getId()));
            updateForeGroundNumbers();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Logger.d("Video save status: " + result + " " + "-- Path:" + videoFile.getAbsolutePath());
            Logger.d(videoFile.getAbsolutePath());
            // Removing the entry before updateForeGroundNumbers makes the count exclude this
            // finished download; when it was the last one, the service leaves foreground state.
            if (asyncTaskReferences.containsKey(videoToDownload.getId())) {
                asyncTaskReferences.remove(videoToDownload.getId());
            }
            notificationManager.cancel(Integer.valueOf(videoToDownload.getId()));
            updateForeGroundNumbers();
            updateUIOnDownloadFinished(videoToDownload, result);
            // Only a successful write stores the path; on failure the row keeps the empty path set
            // in onPreExecute.
            if (result) {
                DBHelper.getInstance().setSavedVideoPath(videoToDownload.getId(), videoFile.getAbsolutePath());
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Converts bytes to a percentage, e.g. 2,500,000 of 10,000,000 bytes gives 0.25 × 100
            // = 25.
            int percentProgress = (int) (((double) progress[0] / progress[1]) * 100);
            this.notificationBuilder.setProgress(100, percentProgress, false);
            notificationManager.notify(Integer.valueOf(videoToDownload.getId()), this.notificationBuilder.build());
            updateForeGroundNumbers();
            // The broadcast goes to the screen named by the origin and carries the raw byte
            // counts, so the receiver can compute its own progress.
            if(videoToDownload.getDownloadOrigin().equals("VIDEO_ORIGIN_SYLLABUS_DOWNLOAD_SERVICE")) {
                bi.setAction("BROADCAST_DOWNLOAD_SYLLABUS_PROGRESS_ACTION");
                bi.putExtra("BROADCAST_PROGRESS_DOWNLOADED", progress[0]);
                bi.putExtra("BROADCAST_PROGRESS_VIDEO_SIZE", progress[1]);
                bi.putExtra("BROADCAST_PROGRESS_VIDEO_ID", videoToDownload.getId());
                sendBroadcast(bi);

            }else if(videoToDownload.getDownloadOrigin().equals("VIDEO_ORIGIN_NUGGETS_DOWNLOAD_SERVICE")){
                bi.setAction("BROADCAST_DOWNLOAD_NUGGETS_PROGRESS_ACTION");
                bi.putExtra("BROADCAST_PROGRESS_DOWNLOADED", progress[0]);
                bi.putExtra("BROADCAST_PROGRESS_VIDEO_SIZE", progress[1]);
                bi.putExtra("BROADCAST_PROGRESS_VIDEO_ID", videoToDownload.getId());
                sendBroadcast(bi);
            }
        }
    }
}
