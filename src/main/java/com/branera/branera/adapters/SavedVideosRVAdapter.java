/*
 * Lists saved videos, playing a tapped video when it is downloaded. A removal takes the row out at
 * once and shows a Snackbar with an undo action. If the Snackbar closes without undo, the video
 * file is deleted, and the database record is deleted only once the file is gone. The download
 * hooks from DownloadableAdapter are left empty because this list never starts downloads.
 */
package com.branera.branera.adapters;

import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.model.SavedVideo;
import com.branera.branera.providers.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedVideosRVAdapter extends DownloadableAdapter {

    /**
     * Replaced wholesale by setDataList, which keeps the caller's list itself, so removals and
     * undo reinsertions change that list too.
     */
    private List<SavedVideo> mData = new ArrayList<>();
    private final Context mContext;
    /**
     * Added to the list size in getItemCount; it starts at zero and no shown code changes it.
     */
    private int countExtraOffset = 0;

    public SavedVideosRVAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<SavedVideo> savedVideos) {
        mData = savedVideos;
    }

    @Override
    void onMaxSavedVideosReached() {

    }

    @Override
    void handleOnStartDownloadViews(RecyclerView.ViewHolder holder) {

    }


    private static class SavedVideosViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        private final CheckBox selectCheckBox;

        private SavedVideosViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.saved_videos_item_name_tv);
            selectCheckBox = view.findViewById(R.id.saved_videos_item_check);
        }
    }

    /**
     * Matches video, section and course ids ignoring case; all three must match.
     */
    boolean hasItemInList(String videoId, String sectionId, String courseId) {
        for (SavedVideo eachVideo : mData) {
            if(eachVideo.getId().equalsIgnoreCase(videoId) && eachVideo.getSectionId()
                    .equalsIgnoreCase(sectionId) && eachVideo.getCourseId().equalsIgnoreCase(courseId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first video matching all three ids, ignoring case, through the same undo
     * path as a swipe, and reports whether one was found.
     */
    boolean deleteItemInList(String videoId, String sectionId, String courseId, RecyclerView recyclerView ) {
        for(int i = 0; i < mData.size(); i++) {
            SavedVideo eachVideo = mData.get(i);
            if(eachVideo.getId().equalsIgnoreCase(videoId) && eachVideo.getSectionId()
                    .equalsIgnoreCase(sectionId) && eachVideo.getCourseId().equalsIgnoreCase(courseId)) {
                onItemSwipeRemove(i, recyclerView);
                return true;
            }
        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_videos_item, parent, false);

        return new SavedVideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SavedVideosViewHolder viewHolder = (SavedVideosViewHolder) holder;
        final SavedVideo currentVideo = mData.get(position);
        viewHolder.title.setText(currentVideo.getTitle());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only downloaded videos play, passing their completed and nugget flags and their
                // section and course; taps on other rows do nothing.
                if (currentVideo.isDownloaded()) {
                    playSavedVideo(currentVideo.getId(), currentVideo.isCompleted(), currentVideo.isNugget(),
                            currentVideo.getSectionId(), currentVideo.getCourseId(), mContext);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size() + countExtraOffset;
    }

    /**
     * Unlike hasItemInList, this compares ids with case-sensitive equals and returns null when
     * none match.
     */
    public SavedVideo getItem(String videoId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId().equals(videoId)) {
                return mData.get(i);
            }
        }
        return null;
    }

    public List<SavedVideo> getData() {
        return mData;
    }


    /**
     * The row leaves the list and screen at once, while the file and database record stay until
     * the Snackbar closes. Undo puts the same object back at its old index and scrolls to it.
     */
    void onItemSwipeRemove(final int adapterPosition, final RecyclerView recyclerView) {
        final SavedVideo deletedVideo = mData.get(adapterPosition);
        Snackbar snackbar = Snackbar
                .make(recyclerView, "Video Deleted", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mData.add(adapterPosition, deletedVideo);
                        notifyItemInserted(adapterPosition);
                        recyclerView.scrollToPosition(adapterPosition);
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Every dismissal other than pressing undo deletes for good: a timeout, a
                        // swipe, or being replaced by another Snackbar.
                        if(event != Snackbar.Callback.DISMISS_EVENT_ACTION){
                            File file = new File(deletedVideo.getPath());
                            // Starts as true so a file that is already missing still lets the
                            // database record be removed.
                            boolean deleted = true;
                            if(file.exists()){
                                deleted = file.delete();
                            }

                            if(deleted){
                                DBHelper.getInstance().deleteSavedVideo(deletedVideo.getId());
                            }
                        }
                    }
                });

        snackbar.show();

        mData.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);

        // Rebinds the rows after the removed one so they show their new positions.
        notifyItemRangeChanged(adapterPosition, getItemCount());
    }
}
