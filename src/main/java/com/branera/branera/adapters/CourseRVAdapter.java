/*
 * Lists Course items, each row showing the title, the duration formatted as hours and minutes, and
 * either an icon or a circular progress bar. The list is copied at construction, so later changes
 * to the caller's list are not seen. Tapping a row hands the course id and title to
 * CoursesActivity.openCourseSyllabus, so the adapter must be created with a CoursesActivity as its
 * context.
 */
package com.branera.branera.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.model.Course;
import com.branera.branera.utils.CircularProgressBar;
import com.branera.branera.utils.TimeFormattingUtils;
import com.branera.branera.views.CoursesActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseRVAdapter extends RecyclerView.Adapter<CourseRVAdapter.SimpleViewHolder> {
    private final Context mContext;
    private List<Course> mData;

    public CourseRVAdapter(Context context, List<Course> data) {
        setHasStableIds(false);
        mContext = context;
        if (data != null) {
            // A copy; a null list becomes an empty one, so getItemCount returns zero instead of
            // failing.
            mData = new ArrayList<>(data);
        } else {
            mData = new ArrayList<>();
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.courses_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final Course course = mData.get(position);
        holder.title.setText(course.getTitle());
        holder.duration.setText(TimeFormattingUtils.formatToHoursMinutes(course.getDuration()));

        // Rows are recycled, so both branches set the visibility of both views. Progress 40 shows
        // the bar at 40 with the text "40%", while 0 or less hides the bar and shows the icon.
        if (course.getProgress() > 0) {
            holder.icon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(course.getProgress());
            holder.progressBar.setText(course.getProgress() + "%");
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast throws ClassCastException if the constructor was given any other kind
                // of context.
                CoursesActivity activity = (CoursesActivity) mContext;
                activity.openCourseSyllabus(course.getId(), course.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView duration;
        public final View icon;
        public final CircularProgressBar progressBar;

        SimpleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.course_name_tv);
            duration = (TextView) view.findViewById(R.id.course_name_duration);
            icon = view.findViewById(R.id.courses_list_item_icon);
            progressBar = (CircularProgressBar) view.findViewById(R.id.courses_list_item_progress);
        }
    }
}
