/*
 * Drives the course syllabus list, showing each syllabus item as a video, quiz or online-only row
 * chosen from the item's type string. Binding fills titles, completion icons and the course colour
 * tint. The shared showDownloadIcon flag switches taps between playing or opening an item and
 * downloading it. A video download goes through handleToggleDownload, handleStorageMemory,
 * possibly the askStorageMemory dialog, and startDownload before reaching
 * DownloadableAdapter.startDownload. Several of these paths, and onMaxSavedVideosReached, cast the
 * context to CourseSyllabusActivity, so the adapter must be created with that activity as its
 * context.
 */
package com.branera.branera.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branera.branera.R;
import com.branera.branera.model.Syllabus;
import com.branera.branera.providers.MemoryPath;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;
import com.branera.branera.utils.NetworkConnectionUtil;
import com.branera.branera.utils.Permissions;
import com.branera.branera.utils.TimeFormattingUtils;
import com.branera.branera.views.CourseSyllabusActivity;
import com.branera.branera.views.QuizActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class SyllabusRVAdapter extends DownloadableAdapter {

    /**
     * Used to inflate rows and dialogs, start QuizActivity and show toasts. The permission and
     * alert paths cast it to CourseSyllabusActivity.
     */
    private final Context mContext;
    /**
     * The adapter's own list, filled by the constructor; positions passed to bind and click
     * handlers index into it.
     */
    private List<Syllabus> mData;
    /**
     * Bulk download mode. When true, tapping a video or quiz row starts a download instead of
     * playing or opening it, and the download controls are shown.
     */
    private boolean showDownloadIcon = false;
    /**
     * Tint applied to the left icons, download icons, stop icon and progress wheel of every row.
     */
    @ColorInt
    private int courseColor;

    /**
     * Copied onto each Syllabus in startDownload right before the download is handed to the
     * superclass.
     */
    private String courseTopic;
    private String courseTitle;

    /**
     * The list is copied into a new ArrayList, so later changes to the caller's list do not reach
     * the adapter; a null list gives an empty adapter with zero rows.
     */
    public SyllabusRVAdapter(Context mContext, List<Syllabus> data, String courseTopic, String courseTitle, @ColorInt int courseColor) {
        this.mContext = mContext;
        this.courseColor = courseColor;
        this.courseTopic = courseTopic;
        this.courseTitle = courseTitle;
        if (data != null) {
            mData = new ArrayList<>(data);
        } else {
            mData = new ArrayList<>();
        }
    }

    /**
     * Every row's icons and click behaviour depend on the flag, so all rows are rebound rather
     * than a single item.
     */
    public void toggleBulkDownload() {
        showDownloadIcon = !showDownloadIcon;
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so callers that change it must notify the adapter
     * themselves.
     */
    public  List<Syllabus> getData() {
        return mData;
    }


    /**
     * Linear search returning the first item whose id equals syllabusId, or null when none
     * matches; a null syllabusId never matches and so returns null.
     */
    public Syllabus getItem(String syllabusId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId().equals(syllabusId)) {
                return mData.get(i);
            }
        }
        return null;
    }


    /**
     * viewType comes from getItemViewType: 1 inflates the downloadable video row, 2 the quiz row,
     * and any other value the online-only row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.course_syllabus_downloadable_item2, parent, false);
            return new DownloadableViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.course_syllabus_clickable_item2, parent, false);
            return new ClickableViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.course_syllabus_online_only_item2, parent, false);
            return new OnlineViewHolder(view);
        }
    }

    /**
     * Each click listener captures the bound position and rereads mData at click time, so it acts
     * on the item's state when tapped rather than when bound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof DownloadableViewHolder) {
            final DownloadableViewHolder viewHolder = (DownloadableViewHolder) holder;
            // Adapter binding for videos
            viewHolder.title.setText(mData.get(position).getTitle());
            // Duration is shown as minutes and seconds via TimeFormattingUtils.
            viewHolder.itemDuration.setText(TimeFormattingUtils.formatToMinuteSeconds(mData.get(position).getDuration()));

            // Handle circlebar progressBar
           /*  if download has started */
            if (mData.get(position).getDownloadProgress() > 0) {
                if (viewHolder.progressWheel.isSpinning()) {
                    viewHolder.progressWheel.stopSpinning();
                }
                viewHolder.progressWheel.setInstantProgress(mData.get(position).getDownloadProgress());
            } else {
              /* Start download has not begin, spin the indicator until it begin */
                if (!viewHolder.progressWheel.isSpinning()) {
                    viewHolder.progressWheel.spin();
                }
            }

            // ItemView layout onclick listener
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In bulk mode a tap only starts a download when the item is neither
                    // downloading nor downloaded; otherwise a downloaded video plays from local
                    // storage and any other video is streamed.
                    if (showDownloadIcon) {
                        if (!mData.get(position).isBeingDownloaded() && !mData.get(position).isDownloaded()) {
                            handleToggleDownload(viewHolder, position);
                        }
                    } else {
                        if (mData.get(position).isDownloaded()) {
                            playSavedVideo(mData.get(position).getId(),
                                    mData.get(position).isCompleted(),
                                    false,
                                    mData.get(position).getSectionId(),
                                    mData.get(position).getCourseId(),
                                    mContext);
                        } else {
                            streamOnlineVideo(mData.get(position).getId(),
                                    mData.get(position).isCompleted(),
                                    false,
                                    mData.get(position).getSectionId(),
                                    mData.get(position).getCourseId(),
                                    mContext);
                        }
                    }
                }
            });

            // View complete or not Icons
            if (mData.get(position).isCompleted()) {
                // Completed items get the completion icon; the rest get the play icon, which also
                // resets recycled views.
                viewHolder.leftIconImageView.setImageResource(R.drawable.item_complete_icon);
            } else {
                viewHolder.leftIconImageView.setImageResource(R.drawable.syllabus_play_icon);
            }

            // Icons and ProgressBar color
            viewHolder.leftIconImageView.setColorFilter(courseColor);
            viewHolder.downloadImageView.setColorFilter(courseColor);
            viewHolder.progressWheel.setBarColor(courseColor);
            viewHolder.downloadingStopIcon.setColorFilter(courseColor);

           /* Download button layout visibility logic */
            handleIconVisibility(viewHolder, position);

            // Downloading layout
            viewHolder.downloadingAndStopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mData.get(position).isBeingDownloaded() && !mData.get(position).isDownloaded()) {
                        handleToggleDownload(viewHolder, position);
                        handleIconVisibility(viewHolder, position);
                    }
                }
            });



        } else if (holder instanceof ClickableViewHolder) {
            final ClickableViewHolder viewHolder = (ClickableViewHolder) holder;
            // Add binding for quizzes
            viewHolder.title.setText(mData.get(position).getTitle());
            // Inserts the item's maximum question count into the quiz_question_extension string
            // resource.
            viewHolder.extras.setText(String.format(mContext.getString(R.string.quiz_question_extension),
                    String.valueOf(mData.get(position).getMaxQuestions())));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In bulk mode a tap requests the quiz for download; otherwise QuizActivity
                    // opens with the item's downloaded state passed along.
                    if (showDownloadIcon) {
                        downloadQuiz(viewHolder, position);
                    }
                    else {
                        openQuizActivity(mData.get(position).getId(), mData.get(position).getSuggestedDuration(),
                                mData.get(position).getMaxQuestions(), mData.get(position).getCourseId(), mData.get(position).isDownloaded());
                    }
                }
            });

            viewHolder.leftQuizIcon.setColorFilter(courseColor);
            viewHolder.downloadIcon.setColorFilter(courseColor);

            if (mData.get(position).isCompleted()) {
                viewHolder.leftQuizIcon.setImageResource(R.drawable.item_complete_icon);
            } else {
                viewHolder.leftQuizIcon.setImageResource(R.drawable.quiz_incomplete_icon);
            }

            // Outside bulk mode the download area is always hidden. In bulk mode it is hidden for
            // downloaded quizzes and shown otherwise. The icon is set visible explicitly because
            // downloadQuiz hides it, and a recycled view may still carry that state.
            if (showDownloadIcon) {
                if (mData.get(position).isDownloaded()) {
                    viewHolder.downloadableClickLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadableClickLayout.setVisibility(View.VISIBLE);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.downloadableClickLayout.setVisibility(View.GONE);
            }


        } else if (holder instanceof OnlineViewHolder) {
            // Online-only rows get no click listener here and only a title and tint.
            OnlineViewHolder viewHolder = (OnlineViewHolder) holder;
            // Online-only items binding
            viewHolder.title.setText(mData.get(position).getTitle());
            viewHolder.leftIcon.setColorFilter(courseColor);
        }
    }

    /**
     *  Handles Download button layout visibility
     *  1. Item is being downloaded
     *  2. Bulk download was toggled
     */
    private void handleIconVisibility(DownloadableViewHolder viewHolder, int position) {
        if (mData.get(position).isBeingDownloaded()) {
            viewHolder.downloadableClickLayout.setVisibility(View.VISIBLE);
            viewHolder.downloadingAndStopLayout.setVisibility(View.VISIBLE);
            viewHolder.downloadImageView.setVisibility(View.GONE);
        } else {

            if (showDownloadIcon) {
                viewHolder.downloadableClickLayout.setVisibility(View.VISIBLE);
                viewHolder.downloadingAndStopLayout.setVisibility(View.GONE);
                viewHolder.downloadImageView.setVisibility(View.VISIBLE);
                // In bulk mode the download icon doubles as a status mark: a check for downloaded
                // items, a download arrow otherwise.
                if (mData.get(position).isDownloaded()) {
                    viewHolder.downloadImageView.setImageResource(R.drawable.ic_check_white_24dp);
                } else {
                    viewHolder.downloadImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
            } else {
                viewHolder.downloadableClickLayout.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return  mData.size();
    }


    @Override
    public int getItemViewType(int position) {
        String type = mData.get(position).getType();
        return type.equals("video") ? 1 : type.equals("quiz") ? 2 : 3;
    }




    /**
     * Hides the quiz's download icon immediately, then requests the quiz questions using the
     * stored user token, the quiz id and its maximum question count. Nothing here marks the item
     * as downloaded, so a later rebind in bulk mode shows the icon again unless the item is
     * updated elsewhere.
     */
    private void downloadQuiz(final ClickableViewHolder holder, final int position) {
        holder.downloadIcon.setVisibility(View.GONE);
        DataService dataService = RestService.getInstance();
        dataService.getQuizQuestions(PreferencesManager.getInstance()
                        .getUserToken(),
                mData.get(position).getId(), mData.get(position).getMaxQuestions());

    }

    /**
     * Toggles one video's download. If it is running, the flag is cleared and the views are reset
     * before stopDownload is called. If it is not running, network connectivity is required before
     * storage is chosen; without it only a toast is shown.
     */
    private void handleToggleDownload(final DownloadableViewHolder holder, final int position) {
        // If the user presses stop while the video is still downloading, stop it and update the views
        if (mData.get(position).isBeingDownloaded()) {
            holder.downloadingAndStopLayout.setVisibility(View.GONE);
            holder.downloadImageView.setVisibility(View.VISIBLE);
            mData.get(position).setIsBeingDownloaded(false);
            stopDownload(mData.get(position).getId(), mContext);
        } else {
            if (NetworkConnectionUtil.doesDeviceHaveNetworkConnectivity(mContext)) {
                handleStorageMemory(mData.get(position), holder);
            } else {
                Toast.makeText(mContext, R.string.toast_message_no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Connectivity is checked again because this can run later, from the storage dialog or after a
     * permission prompt. Topic and title are set on the item before the superclass receives it
     * with the chosen storage key.
     */
    private void startDownload(Syllabus syllabus, DownloadableViewHolder holder, String memoryStorage) {
        if (NetworkConnectionUtil.doesDeviceHaveNetworkConnectivity(mContext)) {
            syllabus.setCourseTopic(courseTopic);
            syllabus.setCourseTitle(courseTitle);
            super.startDownload(syllabus, memoryStorage, holder);
        } else {
            Toast.makeText(mContext, R.string.toast_message_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hook from DownloadableAdapter that swaps the download icon for the downloading and stop
     * layout. The holder must be a DownloadableViewHolder or the cast throws.
     */
    @Override
    void handleOnStartDownloadViews(RecyclerView.ViewHolder viewHolder) {
        DownloadableViewHolder holder = (DownloadableViewHolder) viewHolder;
        holder.downloadingAndStopLayout.setVisibility(View.VISIBLE);
        holder.downloadImageView.setVisibility(View.GONE);
    }

    @Override
    void onMaxSavedVideosReached() {
        CourseSyllabusActivity activity = (CourseSyllabusActivity) mContext;
        activity.showAlertDialog(mContext.getString(R.string.saved_video_limit_error_title),
                mContext.getString(R.string.saved_video_limit_error_msg));
    }



    /**
     * Packs the quiz arguments into named intent extras and starts QuizActivity from the adapter's
     * context.
     */
    private void openQuizActivity(String quizId, double quizSuggestedDuration, int quizSuggestedNumQuestions,
                                  String courseId, boolean isDownloaded) {
        Intent myIntent = new Intent(mContext, QuizActivity.class);
        myIntent.putExtra("EXTRA_QUIZ_ID", quizId);
        myIntent.putExtra("EXTRA_QUIZ_SUGGESTED_DURATION", quizSuggestedDuration);
        myIntent.putExtra("EXTRA_QUIZ_SUGGESTED_NUM_QUESTIONS", quizSuggestedNumQuestions);
        myIntent.putExtra("EXTRA_QUIZ_COURSE_ID", courseId);
        myIntent.putExtra("EXTRA_QUIZ_IS_DOWNLOADED", isDownloaded);
        mContext.startActivity(myIntent);
    }


    /**
     * Chooses where a video is saved. If the user opted out of being asked, the saved preference
     * is used: internal downloads at once, and external needs writeable storage and write
     * permission. If asking is still on, the dialog appears only when an SD card path exists;
     * otherwise internal is used silently. For example, with external saved but no permission, no
     * download starts in this call, and only the permission request or dialog runs.
     */
    private void handleStorageMemory(final Syllabus syllabus, final DownloadableViewHolder holder) {
        if (!PreferencesManager.getInstance().isAskStorage()) {
           /* Storage type is not asked again: use the saved preference.
              External storage is used when writeable and permitted, otherwise the user is asked */
            if (PreferencesManager.getInstance().getVideoStorage().equals("LA_PREF_VIDEO_STORAGE_EXTERNAL")) { // External storage selected
                if (MemoryPath.isExternalStorageWriteable()) { // Is external storage writeable, have we been given permission
                    if (Permissions.hasWriteExternalStoragePermission(mContext)) {
                        // Start download with save to External
                        startDownload(syllabus, holder, "LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    } else {
                        // On the first attempt the activity asks for the permission. After it has
                        // already been asked, an explanatory dialog is shown instead.
                        if (!Permissions.hasAlreadyForStoragePermission()) {
                            ((CourseSyllabusActivity) mContext).handleWriteStoragePermission();
                        } else {
                            ((CourseSyllabusActivity) mContext).showPermissionsDialog(R.string.permissions_error_title, R.string.permissions_error_message);
                        }
                    }
                } else {
                    // When external is preferred but not writeable, the user is asked again even
                    // though asking was turned off.
                    askStorageMemory(syllabus, holder);
                }
            } else {
                // Start download with save to Internal
                startDownload(syllabus, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
            }
        } else {
            if (MemoryPath.getSDCardPath(mContext) != null) {
                askStorageMemory(syllabus, holder);
            } else {
                // No SD card available, start download with save to Internal
                startDownload(syllabus, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
            }
        }
    }

    /**
     * Builds the storage choice dialog from a custom layout with internal and external radio
     * buttons and a don't-ask-again checkbox. Cancel closes it without downloading.
     */
    private void askStorageMemory(final Syllabus syllabus, final DownloadableViewHolder holder) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.save_video_custom_dialog, null);
        final RadioButton button = (RadioButton) dialogView.findViewById(R.id.save_video_internal_button);
        final RadioButton externalButton = (RadioButton) dialogView.findViewById(R.id.save_video_external_button);
        final CheckBox dontAskAgainCB = (CheckBox) dialogView.findViewById(R.id.save_video_dont_ask_again);

        dialog.setView(dialogView);
        dialog.setTitle(R.string.syllabus_store_dialog_title);
        dialog.setMessage(R.string.syllabus_store_dialog_description);
        dialog.setPositiveButton(R.string.syllabus_store_dialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing external saves that preference even when write permission is missing.
                // In that case only the permission request runs and no download starts here. Any
                // other state, including neither button checked, counts as internal.
                if (externalButton.isChecked()) {
                    PreferencesManager.getInstance().setVideoStorage("LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    if (Permissions.hasWriteExternalStoragePermission(mContext)) {
                        // Start download with save to External
                        startDownload(syllabus, holder, "LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    } else {
                        ((CourseSyllabusActivity) mContext).handleWriteStoragePermission();
                    }
                } else {
                    PreferencesManager.getInstance().setVideoStorage("LA_PREF_VIDEO_STORAGE_INTERNAL");
                    // Start download with save to Internal
                    startDownload(syllabus, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
                }
                // The checkbox can only turn asking off; nothing in this class turns it back on.
                if (dontAskAgainCB.isChecked()) {
                    PreferencesManager.getInstance().setAskStorage(false);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.syllabus_store_dialog_cancel, null);
        dialog.show();
    }




    /**
     * Holder for video rows; each view is looked up once, at creation, from the downloadable item
     * layout.
     */
    public static class DownloadableViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView itemDuration;
        public final FrameLayout downloadableClickLayout;
        public final ImageView downloadImageView;
        public final RelativeLayout downloadingAndStopLayout;
        public final ImageView leftIconImageView;
        public final ProgressWheel progressWheel;
        public final ImageView downloadingStopIcon;

        public DownloadableViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.course_syllabus_item_title);
            itemDuration = (TextView) v.findViewById(R.id.course_syllabus_item_duration);
            downloadableClickLayout = (FrameLayout) v.findViewById(R.id.course_syllabus_item_download_layout);
            downloadImageView = (ImageView) v.findViewById(R.id.course_syllabus_item_download);
            downloadingAndStopLayout = (RelativeLayout) v.findViewById(R.id.course_syllabus_item_downloading_stop);
            leftIconImageView = (ImageView) v.findViewById(R.id.course_syllabus_item_check);
            progressWheel = (ProgressWheel) v.findViewById(R.id.course_syllabus_item_downloading_progress_bar);
            downloadingStopIcon = (ImageView) v.findViewById(R.id.course_syllabus_item_downloading_stop_icon);
        }
    }

    /**
     * Holder for quiz rows, including the download area used in bulk mode.
     */
    public static class ClickableViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView extras;
        public final FrameLayout downloadableClickLayout;
        public final ImageView leftQuizIcon;
        public final ImageView downloadIcon;

        public ClickableViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.course_syllabus_clickable_item_title);
            extras = (TextView) v.findViewById(R.id.course_syllabus_clickable_item_extras);
            downloadableClickLayout = (FrameLayout) v.findViewById(R.id.course_syllabus_clickable_item_download_layout);
            leftQuizIcon = (ImageView) v.findViewById(R.id.course_syllabus_clickable_quiz_icon);
            downloadIcon = (ImageView) v.findViewById(R.id.course_syllabus_clickable_item_download);
        }
    }

    /**
     * Holder for online-only rows, which show just a title and a tinted icon.
     */
    public static class OnlineViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView leftIcon;

        public OnlineViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.course_syllabus_online_item_title);
            leftIcon = (ImageView) v.findViewById(R.id.course_syllabus_online_item_icon);
        }
    }
}
