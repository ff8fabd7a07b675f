/*
 * Loads the user's in-progress courses for a fragment. It requests them from the REST service,
 * shows them, and, while updateDB is set, saves them through InProgressCoursesDB. A network
 * failure clears updateDB and starts an InProgressCoursesDB read instead. Replies arrive through
 * EventBus on the main thread, so start and stop must bracket the period when they are expected.
 */
package com.branera.branera.presenters;

import com.branera.branera.model.CourseInProgress;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.InProgressCoursesDB;
import com.branera.branera.services.RestService;
import com.branera.branera.views.InProgressFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;

public class InProgressListPresenter extends Presenter {

    private InProgressFragment inProgressView;
    /**
     * Set by getInProgressCourses and cleared by a network failure. onInProgressCoursesResponse
     * saves only while it is true.
     */
    private boolean updateDB;

    public InProgressListPresenter(InProgressFragment inProgressView) {
        this.inProgressView = inProgressView;
    }

    public void start() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void destroy() {
        inProgressView = null;
    }

    public void getInProgressCourses() {
        updateDB = true;

        DataService dataService = RestService.getInstance();
        dataService.getInProgressCourses(PreferencesManager.getInstance().getUserToken());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInProgressCoursesResponse(ArrayList<CourseInProgress> inProgressCourses) {
        // An empty reply, or one whose first entry is null, skips loading and saving, but the two
        // view calls below still run.
        if (inProgressCourses != null && inProgressCourses.size() > 0 && inProgressCourses.get(0) != null) {
            inProgressView.loadRecyclerView(inProgressCourses);
            inProgressView.setCoursesRecyclerViewVisisble(true);

            if (updateDB) {
                InProgressCoursesDB.WriteInProgressCoursesDB writeInProgressCoursesDB = new InProgressCoursesDB.WriteInProgressCoursesDB(this);
                writeInProgressCoursesDB.execute(inProgressCourses);
            }
        }

        // Runs for every reply, including empty ones, so a response always hides both the spinner
        // and the no-internet layout.
        inProgressView.setProgressBarVisible(false);
        inProgressView.setNoInternetLayoutVisible(false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse errorResponse) {
        inProgressView.setProgressBarVisible(false);
        inProgressView.setNoInternetLayoutVisible(true);

        super.onError(errorResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitError(RetrofitError error) {
        // A non-network failure neither reads the stored courses nor changes the view here. Only
        // onError shows the no-internet layout.
        if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            updateDB = false;

            InProgressCoursesDB.ReadInProgressCoursesDB readInProgressCoursesDB = new InProgressCoursesDB.ReadInProgressCoursesDB(this);
            readInProgressCoursesDB.execute();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogInResponse(GetClientTokenResponse getClientTokenResponse) {
        super.reLogIn(getClientTokenResponse);
    }

    @Override
    void openLogInActivity() {
        inProgressView.openLogInActivity();
    }

    @Override
    void reCallAPIService() {
        getInProgressCourses();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogInError(String errorMessage) {
        super.reLogInError(errorMessage);
    }

}
