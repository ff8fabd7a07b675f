/*
 * Shows a list of nuggets whose rows either play a video or, in bulk-download mode, start
 * downloading it. A tap goes through handleToggleDownload, which checks the network and then
 * handleStorageMemory; that picks internal or external storage, sometimes by asking the user in a
 * dialog, and then calls the superclass startDownload. The showDownloadIcon flag and each nugget's
 * downloading and downloaded flags decide both what a tap does and which icons
 * handleIconVisibility shows. handleOnStartDownloadViews and onMaxSavedVideosReached override
 * DownloadableAdapter hooks and update the row and the fragment.
 */
package com.branera.branera.adapters;

import android.content.Context;
import android.content.DialogInterface;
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
import com.branera.branera.model.Nugget;
import com.branera.branera.providers.MemoryPath;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.utils.NetworkConnectionUtil;
import com.branera.branera.utils.Permissions;
import com.branera.branera.views.MainActivity;
import com.branera.branera.views.NuggetsFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class NuggetsRVAdapter extends DownloadableAdapter {

    /**
     * A copy of the list passed to the constructor, so later changes to the caller's list do not
     * reach the adapter; getData hands out this internal list itself.
     */
    private List<Nugget> mData;
    private final Context mContext;
    private final NuggetsFragment nuggetsFragment;
    /**
     * Bulk-download mode, flipped by toggleBulkDownload; when true, a row tap downloads instead of
     * playing, and every row shows its download icon.
     */
    private boolean showDownloadIcon = false;

    public NuggetsRVAdapter(Context context, List<Nugget> data, NuggetsFragment nuggetsFragment) {
        this.nuggetsFragment = nuggetsFragment;
        mContext = context;
        if (data != null) {
            mData = new ArrayList<>(data);
        } else {
            // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
            mData = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nuggets_course_tags_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
        // The play and stream branch uses the nugget captured here at bind time, while the
        // download checks read mData at the bound position when the click happens.
        final Nugget currentNugget = mData.get(position);
        viewHolder.title.setText(mData.get(position).getTitle());
        // Applies the stored progress at once without animating, so a recycled row does not
        // visibly sweep from its previous value.
        viewHolder.progressWheel.setInstantProgress(mData.get(position).getDownloadProgress());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In bulk mode a tap only starts a download for a nugget that is neither
                // downloading nor downloaded; on any other nugget the tap does nothing.
                if (showDownloadIcon) {
                    if (!mData.get(position).isBeingDownloaded() && !mData.get(position).isDownloaded()) {
                        handleToggleDownload(viewHolder, position);
                    }
                } else {
                    if (currentNugget.isDownloaded()) {
                        // Passes false and true where the saved-videos adapter passes a video's
                        // completed and nugget flags, and null for section and course.
                        playSavedVideo(currentNugget.getId(), false, true, null, null, mContext);
                    } else {
                        streamOnlineVideo(currentNugget.getId(), false, true, null, null, mContext);
                    }
                }
            }
        });

        // Runs on every bind because holders are recycled and would otherwise keep the icon state
        // of the row they last showed.
        handleIconVisibility(viewHolder, position);

        viewHolder.downloadingAndStopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop area only reacts while a download is running; handleToggleDownload then
                // takes its stop branch, and the icons are refreshed straight after.
                if (mData.get(position).isBeingDownloaded() && !mData.get(position).isDownloaded()) {
                    handleToggleDownload(viewHolder, position);
                    handleIconVisibility(viewHolder, position);
                }
            }
        });
    }

    /**
     * Picks one of three states: while downloading, the stop and progress area shows and the
     * download icon is hidden, even outside bulk mode; in bulk mode the icon shows a check for
     * downloaded nuggets and a download glyph otherwise; in every other case the whole download
     * area is hidden.
     */
    private void handleIconVisibility(SimpleViewHolder viewHolder, int position) {
        if (mData.get(position).isBeingDownloaded()) {
            viewHolder.downloadableClickLayout.setVisibility(View.VISIBLE);
            viewHolder.downloadingAndStopLayout.setVisibility(View.VISIBLE);
            viewHolder.downloadImageView.setVisibility(View.GONE);

        } else if (showDownloadIcon) {
            viewHolder.downloadableClickLayout.setVisibility(View.VISIBLE);
            viewHolder.downloadingAndStopLayout.setVisibility(View.GONE);
            viewHolder.downloadImageView.setVisibility(View.VISIBLE);
            if (mData.get(position).isDownloaded()) {
                viewHolder.downloadImageView.setImageResource(R.drawable.ic_check_white_24dp);
            } else {
                viewHolder.downloadImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            }

        } else {
            viewHolder.downloadableClickLayout.setVisibility(View.GONE);
        }
    }

    public void toggleBulkDownload() {
        showDownloadIcon = !showDownloadIcon;
        // Rebinds every row so both the icons and the click behaviour follow the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Linear search by exact id; returns the first match, or null when no nugget has that id.
     */
    public Nugget getItem(String nuggetId) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId().equals(nuggetId)) {
                return mData.get(i);
            }
        }
        return null;
    }

    public List<Nugget> getData() {
        return mData;
    }

    /**
     * Acts as stop or start: a running download is stopped, with the icon restored and the flag
     * cleared before stopDownload is called; otherwise the network is checked before any storage
     * choice is made, so no dialog appears while offline.
     */
    private void handleToggleDownload(SimpleViewHolder holder, int position) {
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

    private void startDownload(Nugget nugget, SimpleViewHolder holder, String memoryStorage) {
        // Connectivity is checked again because this can run from the storage dialog, some time
        // after the first check.
        if (NetworkConnectionUtil.doesDeviceHaveNetworkConnectivity(mContext)) {
            super.startDownload(nugget, memoryStorage, holder);
        } else {
            Toast.makeText(mContext, R.string.toast_message_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleOnStartDownloadViews(RecyclerView.ViewHolder viewHolder) {
        SimpleViewHolder holder = (SimpleViewHolder) viewHolder;
        holder.downloadingAndStopLayout.setVisibility(View.VISIBLE);
        holder.downloadImageView.setVisibility(View.GONE);
    }

    /**
     * Shows the limit error through the owning fragment rather than from the adapter.
     */
    @Override
    public void onMaxSavedVideosReached() {
        nuggetsFragment.showAlertDialog(mContext.getString(R.string.saved_video_limit_error_title),
                mContext.getString(R.string.saved_video_limit_error_msg));
    }


    /**
     * Caches the row's views once per inflated layout so binding does not look them up again.
     */
    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView duration;

        final FrameLayout downloadableClickLayout;
        final ImageView downloadImageView;
        final RelativeLayout downloadingAndStopLayout;
        final ProgressWheel progressWheel;

        SimpleViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.nuggets_item_title);
            duration = view.findViewById(R.id.nuggets_item_duration);

            downloadableClickLayout = view.findViewById(R.id.nuggets_item_download_layout);
            downloadImageView = view.findViewById(R.id.nuggets_item_download);
            downloadingAndStopLayout = view.findViewById(R.id.nuggets_item_downloading_stop);
            progressWheel = view.findViewById(R.id.nuggets_item_downloading_progress_bar);
        }
    }

    /**
     * If the user chose not to be asked, a stored external preference downloads externally only
     * when storage is writable and permission is held; without permission it either requests it
     * or, if it was already requested, shows the permissions dialog, and no download starts in
     * those branches. Unwritable external storage falls back to asking. If asking is enabled, the
     * dialog appears only when an SD card path exists, otherwise the download goes to internal
     * storage.
     */
    private void handleStorageMemory(Nugget nugget, SimpleViewHolder holder) {
        if (!PreferencesManager.getInstance().isAskStorage()) {
            if (PreferencesManager.getInstance().getVideoStorage().equals("LA_PREF_VIDEO_STORAGE_EXTERNAL")) {
                if (MemoryPath.isExternalStorageWriteable()) {
                    if (Permissions.hasWriteExternalStoragePermission(mContext)) {
                        startDownload(nugget, holder, "LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    } else {
                        // The cast requires mContext to be a MainActivity; any other context would
                        // throw ClassCastException here.
                        if (!Permissions.hasAlreadyForStoragePermission()) {
                            ((MainActivity) mContext).handleWriteStoragePermission();
                        } else {
                            ((MainActivity) mContext).showPermissionsDialog(R.string.permissions_error_title,
                                    R.string.permissions_error_message);
                        }
                    }
                } else {
                    askStorageMemory(nugget, holder);
                }
            } else {
                startDownload(nugget, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
            }
        } else {
            if (MemoryPath.getSDCardPath(mContext) != null) {
                askStorageMemory(nugget, holder);
            } else {
                startDownload(nugget, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
            }
        }
    }

    /**
     * Builds a dialog with internal and external radio buttons and a don't-ask-again box; the
     * cancel button has no listener, so cancelling only closes the dialog and starts nothing.
     */
    private void askStorageMemory(final Nugget nugget, final SimpleViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final LayoutInflater dialogInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = dialogInflater.inflate(R.layout.save_video_custom_dialog, null);

        RadioButton button = view.findViewById(R.id.save_video_internal_button);
        final RadioButton externalButton = view.findViewById(R.id.save_video_external_button);
        final CheckBox dontAskAgainCB = view.findViewById(R.id.save_video_dont_ask_again);

        builder.setView(view);
        builder.setTitle(R.string.syllabus_store_dialog_title);
        builder.setMessage(R.string.syllabus_store_dialog_description);

        builder.setPositiveButton(R.string.syllabus_store_dialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (externalButton.isChecked()) {
                    // Choosing external without write permission only requests the permission, and
                    // no download starts.
                    if (Permissions.hasWriteExternalStoragePermission(mContext)) {
                        startDownload(nugget, holder, "LA_PREF_VIDEO_STORAGE_EXTERNAL");
                    } else {
                        ((MainActivity) mContext).handleWriteStoragePermission();
                    }
                } else {
                    startDownload(nugget, holder, "LA_PREF_VIDEO_STORAGE_INTERNAL");
                }

                // The don't-ask-again choice is saved whatever storage was picked, even when the
                // external branch only requested permission.
                if (dontAskAgainCB.isChecked()) {
                    PreferencesManager.getInstance().setAskStorage(false);
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.syllabus_store_dialog_cancel, null);
        builder.show();
    }

}
