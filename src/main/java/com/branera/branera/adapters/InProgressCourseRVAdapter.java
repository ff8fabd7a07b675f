/*
 * Lists CourseInProgress items sorted by progress, highest first, each row showing the title and a
 * circular progress bar tinted by course topic. The data is copied and sorted once in the
 * constructor, so getCourseInProgressAt and onBindViewHolder both use the sorted order, not the
 * caller's.
 */
package com.branera.branera.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.model.CourseColorEnum;
import com.branera.branera.model.CourseInProgress;
import com.branera.branera.utils.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InProgressCourseRVAdapter extends RecyclerView.Adapter<InProgressCourseRVAdapter.SimpleViewHolder> {
    private final Context mContext;
    private List<CourseInProgress> mData;

    public InProgressCourseRVAdapter(Context context, List<CourseInProgress> data) {
        mContext = context;
        if (data != null) {
            mData = new ArrayList<>(data);
        } else {
            mData = new ArrayList<>();
        }
        // Progress is a string that is parsed to an int before comparing, so "80" sorts before "9"
        // numerically. The arguments are swapped to give descending order.
        Collections.sort(mData, new Comparator<CourseInProgress>() {
            @Override
            public int compare(final CourseInProgress object1, final CourseInProgress object2) {
                return Integer.valueOf(object2.getProgress()).compareTo(Integer.valueOf(object1.getProgress()));
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.in_progress_course_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Returns null for a position outside the list, such as -1 or size(), instead of throwing.
     */
    public CourseInProgress getCourseInProgressAt(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Set views with data
        holder.title.setText(mData.get(position).getTitle());
        // With null progress only the title is set; the bar keeps whatever the view already shows.
        if (mData.get(position).getProgress() != null) {
            String progress = mData.get(position).getProgress();
            int progressInt = Integer.valueOf(progress);
            holder.progress.setProgress(progressInt);
            holder.progress.setText(progress+"%");
            // The topic picks a CourseColorEnum entry, and its color is used for both the percent
            // text and the finished stroke.
            int colorInt = CourseColorEnum.getFromTopic(mData.get(position).getTopic()).color;
            holder.progress.setTextColor(colorInt);
            holder.progress.setFinishedStrokeColor(colorInt);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final CircularProgressBar progress;

        public SimpleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.in_progress_name_tv);
            progress = (CircularProgressBar) view.findViewById(R.id.in_progress_progress);
        }
    }
}
