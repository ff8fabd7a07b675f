/*
 * Shows the user's in-progress courses as a list, with a progress wheel while loading and a
 * tappable no-connection panel when the device is offline. onCreateView binds the views, creates
 * the presenter once, sets up the RecyclerView and starts a load. tryLoadingCourses uses the
 * isAttempingLoadData flag so only one request runs at a time. The flag is cleared when the list
 * becomes visible or the fragment pauses. The presenter is built with this fragment, and the
 * public visibility setters, loadRecyclerView and openLogInActivity are the view-side methods it
 * can drive. Its lifecycle follows the fragment: start in onResume, stop in onPause, destroy in
 * onDestroy.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.InProgressCourseRVAdapter;
import com.branera.branera.listeners.RecyclerItemClickListener;
import com.branera.branera.model.CourseColorEnum;
import com.branera.branera.model.CourseInProgress;
import com.branera.branera.presenters.InProgressListPresenter;
import com.branera.branera.utils.NetworkConnectionUtil;
import com.branera.branera.utils.SimpleDividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class InProgressFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener{
    @BindView(R.id.in_progress_courses_list) RecyclerView coursesRecyclerView;
    @BindView(R.id.in_progress_no_internet_connection) RelativeLayout noInternetLayout;
    @BindView(R.id.in_progress_progress_bar) ProgressWheel progressBar;

    private InProgressListPresenter presenter;
    private InProgressCourseRVAdapter adapter;

    /**
     * True from the moment a request is sent until the list is shown or the fragment pauses; while
     * set, repeated taps on the no-connection panel send no duplicate requests.
     */
    private boolean isAttempingLoadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_in_progress, container, false);
        ButterKnife.bind(this, rootView);

        getActivity().setTitle(getString(R.string.nav_title_in_progress));
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).setSubtitle(getString(R.string.toolbar_title_in_progress));
        }

        // The presenter outlives a single view: onCreateView can run again on the same instance,
        // so it is only built when null and is cleared in onDestroy.
        if(presenter == null){
            presenter = new InProgressListPresenter(this);
        }

        // Tapping the no-connection panel retries the load through the same guarded path.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadingCourses();
            }
        });

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        coursesRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        coursesRecyclerView.setLayoutManager(llm);

        // add divider between recyclerview rows
        coursesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        tryLoadingCourses();

        return rootView;
    }

    private void tryLoadingCourses(){
        // The offline branch leaves the flag untouched, so a later retry can still send a request
        // once connectivity returns.
        if(!NetworkConnectionUtil.doesDeviceHaveNetworkConnectivity(getContext())){
            setProgressBarVisible(false);
            setNoInternetLayoutVisible(true);
        } else if(!isAttempingLoadData){
            isAttempingLoadData = true;
            setProgressBarVisible(true);
            setNoInternetLayoutVisible(false);

            presenter.getInProgressCourses();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        presenter.stop();
        // Reset after stopping the presenter, so a request cut short by the pause does not block
        // the next tryLoadingCourses call.
        isAttempingLoadData = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        presenter = null;
    }

    public void setNoInternetLayoutVisible(boolean visible){
        if(visible) noInternetLayout.setVisibility(View.VISIBLE);
        else noInternetLayout.setVisibility(View.GONE);
    }

    public void setProgressBarVisible(boolean visible){
        if(visible) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    /**
     * Showing the list also hides the no-connection panel and ends the in-flight guard; hiding the
     * list leaves the flag as it is.
     */
    public void setCoursesRecyclerViewVisisble(boolean visible){
        if(visible){
            setNoInternetLayoutVisible(false);
            coursesRecyclerView.setVisibility(View.VISIBLE);
            isAttempingLoadData = false;
        } else {
            coursesRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter with one over the given courses; onItemClick reads positions from
     * whichever adapter was set last.
     */
    public void loadRecyclerView(List<CourseInProgress> courses){
        adapter = new InProgressCourseRVAdapter(getActivity(), courses);
        coursesRecyclerView.setAdapter(adapter);

        coursesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
    }

    public void openLogInActivity(){
        Intent intent = new Intent(getActivity(), LogInActivity.class);
        // NEW_TASK with CLEAR_TASK empties the existing back stack, so Back from the login screen
        // cannot return here, and the host activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes into the current adapter. The colour extra comes from looking up the
        // course topic in CourseColorEnum, and the four string keys must match what the syllabus
        // screen reads.
        String selectedCourseId = adapter.getCourseInProgressAt(position).getId();
        String selectedCourseTitle = adapter.getCourseInProgressAt(position).getTitle();
        Intent myIntent = new Intent(getActivity(), CourseSyllabusActivity.class);
        myIntent.putExtra("EXTRA_COURSE_ID", selectedCourseId);
        myIntent.putExtra("EXTRA_COURSE_TITLE", selectedCourseTitle);
        myIntent.putExtra("EXTRA_COURSES_COLOR", CourseColorEnum.getFromTopic(adapter.getCourseInProgressAt(position).getTopic()).color);
        myIntent.putExtra("EXTRA_COURSES_TOPIC", adapter.getCourseInProgressAt(position).getTopic());
        startActivity(myIntent);
    }
}
