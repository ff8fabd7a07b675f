/*
 * Gives RecyclerView adapters shared video actions: starting a download, stopping one, and opening
 * PlayVideoActivity to stream a video or play a saved copy. startDownload checks the saved-video
 * count in DBHelper and calls the subclass hooks to update the row or report the limit. It then
 * builds a VideoToDownload from the model and asks the RestService DataService for its download
 * URL using the stored user token. The two play methods put the same extras in the intent; only
 * playSavedVideo adds the local path from DBHelper.
 */
package com.branera.branera.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.branera.branera.model.DownloadableModel;
import com.branera.branera.model.Nugget;
import com.branera.branera.model.VideoToDownload;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.DownloadVideoService;
import com.branera.branera.services.RestService;
import com.branera.branera.utils.ServiceUtils;
import com.branera.branera.views.PlayVideoActivity;

public abstract class DownloadableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclass hook, run before the URL request so the row can show its downloading state.
     */
    abstract void handleOnStartDownloadViews(RecyclerView.ViewHolder recyclerViewHolderItem);

    /**
     * Subclass hook, run instead of any download once 100 or more videos are saved.
     */
    abstract void onMaxSavedVideosReached();

    /**
     * Builds the video to download from the given object and requests its download URL.
     * Also passes the RecyclerView.ViewHolder on so the views can be updated for the download start.
     *
     * @param downloadableObject
     * @param memoryStorage
     */
    public void startDownload(DownloadableModel downloadableObject, String memoryStorage,
                                 RecyclerView.ViewHolder recyclerViewHolderItem) {
        // At most 100 videos can be saved
        if (DBHelper.getInstance().getSavedVideosCount() < 100) {
            // With no storage path nothing happens and no hook is called.
            if (memoryStorage != null) {
                handleOnStartDownloadViews(recyclerViewHolderItem);

                // Set before the request goes out, so the model already reads as downloading while
                // the URL is fetched.
                downloadableObject.setIsBeingDownloaded(true);

                VideoToDownload mVideo = new VideoToDownload();

                mVideo.setId(downloadableObject.getId());
                mVideo.setName(downloadableObject.getTitle());
                mVideo.setTags(downloadableObject.getVideoTags());
                mVideo.setSectionId(downloadableObject.getSectionId());
                mVideo.setCourseId(downloadableObject.getCourseId());
                mVideo.setModuleId(downloadableObject.getModuleId());
                mVideo.setCourseTopic(downloadableObject.getCourseTopic());
                mVideo.setCourseTitle(downloadableObject.getCourseTitle());
                mVideo.setOrder(downloadableObject.getOrder());

                // The storage chosen by the caller travels with the video.
                mVideo.setMemoryStorage(memoryStorage);

                DataService dataService = RestService.getInstance();
                // Nuggets and syllabus videos use separate URL requests; every other
                // DownloadableModel takes the syllabus route.
                if (downloadableObject instanceof Nugget) {
                    dataService.getDownloadNuggetVideoURL(PreferencesManager.getInstance().getUserToken(), mVideo);
                } else {
                    dataService.getDownloadSyllabusVideoURL(PreferencesManager.getInstance().getUserToken(), mVideo);
                }
            }
        } else {
            onMaxSavedVideosReached();
        }
    }

    /**
     * Stops the selected video download service
     *
     * @param nuggetId
     * @param mContext
     */
    public void stopDownload(String nuggetId, Context mContext) {
        // Reaches DownloadVideoService only while it is running, so stopping with no active
        // service does nothing.
        if (ServiceUtils.isServiceRunning(DownloadVideoService.class, mContext)) {
            DownloadVideoService.stopVideoDownload(nuggetId);
        }
    }

    /**
     * Opens the player to stream the video online.
     *
     * @param nuggetId
     * @param nuggetCompleted
     * @param mContext
     */
    public void streamOnlineVideo(String nuggetId, boolean nuggetCompleted, boolean isNugget, String sectionId, String courseId, Context mContext) {
        // Unlike playSavedVideo, no EXTRA_PLAY_VIDEO_PATH is set here.
        Intent myIntent = new Intent(mContext, PlayVideoActivity.class);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_ID", nuggetId);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_IS_COMPLETED", nuggetCompleted);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_IS_NUGGET", isNugget);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_SECTION_ID", sectionId);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_COURSE_ID", courseId);
        mContext.startActivity(myIntent);
    }

    /**
     * Opens the player with the saved video; to be called only if the video has been downloaded
     *
     * @param nuggetId
     * @param nuggetCompleted
     * @param mContext
     */
    public void playSavedVideo(final String nuggetId, boolean nuggetCompleted, boolean isNugget, String sectionId, String courseId, Context mContext) {
        // The path is looked up by id in DBHelper, so the caller must already have checked that
        // the video was downloaded.
        String savedNuggetPath = DBHelper.getInstance().getSavedVideoPath(nuggetId);

        Intent myIntent = new Intent(mContext, PlayVideoActivity.class);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_ID", nuggetId);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_IS_COMPLETED", nuggetCompleted);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_IS_NUGGET", isNugget);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_SECTION_ID", sectionId);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_COURSE_ID", courseId);
        myIntent.putExtra("EXTRA_PLAY_VIDEO_PATH", savedNuggetPath);
        // From an Activity, the player is started for a result with request code 1337, which that
        // Activity's onActivityResult receives; other contexts start it without a result.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(myIntent, 1337);
        } else {
            mContext.startActivity(myIntent);
        }
    }
}
