/*
 * Loads the courses of one category for the courses screen. It requests them from the REST service
 * and flattens the returned levels into section names, start offsets and one course list for the
 * view. While updateDB is set, it also saves those levels through CoursesDB. getCourses sets
 * updateDB; a network failure clears it and starts a CoursesDB read for the same category instead.
 * filter rebuilds the list from the last kept response using a title search. Replies come through
 * EventBus on the main thread, so start and stop must bracket the period when they are expected.
 */
package com.branera.branera.presenters;

import com.branera.branera.model.Course;
import com.branera.branera.model.rest.CourseLevelResponse;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.CoursesDB;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;
import com.branera.branera.views.CoursesActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;

public class CoursesListPresenter extends Presenter {

    private CoursesActivity coursesView;
    /**
     * Section names of the last response, reused by filter. Filtering never changes them, so a
     * level with no matching courses still keeps its name.
     */
    private List<String> sectionsNames;
    private String category;
    /**
     * True after getCourses, false after a network failure. onCoursesResponse saves the levels
     * only while it is true.
     */
    private boolean updateDB;
    /**
     * The last non-empty response. filter works from it, so filter needs a response to have
     * arrived first.
     */
    ArrayList<CourseLevelResponse> coursesResponse;

    public CoursesListPresenter(CoursesActivity coursesView) {
        this.coursesView = coursesView;
    }

    public void start() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void destroy() {
        coursesView = null;
    }

    public void getCourses(String category) {
        this.category = category;

        updateDB = true;

        DataService dataService = RestService.getInstance();
        dataService.getCategoryCourses(PreferencesManager.getInstance().getUserToken(), category);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoursesResponse(ArrayList<CourseLevelResponse> coursesLevels) {
        // A null or empty reply changes nothing: the progress bar stays and nothing is saved.
        if (coursesLevels != null && coursesLevels.size() > 0 && coursesLevels.get(0) instanceof CourseLevelResponse) {
            this.coursesResponse = coursesLevels;

            List<String> sectionsNames = new ArrayList<>();
            List<Integer> sectionsBeginnings = new ArrayList<>();
            List<Course> courses = new ArrayList<>();

            // Offsets come from the sizes of the previous levels. For example, levels of 4, 0 and
            // 2 courses give offsets 0, 4 and 4, so an empty level shares its start with the next
            // level.
            for (int i = 0; i < coursesLevels.size(); i++) {
                sectionsNames.add(coursesLevels.get(i).getName());
                if (i == 0) {
                    sectionsBeginnings.add(0);
                } else {
                    int previousSectionSize = coursesLevels.get(i - 1).getCourses().size();
                    sectionsBeginnings.add(sectionsBeginnings.get(i - 1) + previousSectionSize);
                }

                courses.addAll(coursesLevels.get(i).getCourses());
            }

            this.sectionsNames = new ArrayList<>(sectionsNames);
            coursesView.loadRecyclerView(sectionsNames, sectionsBeginnings, courses);
            coursesView.showContainer();
            coursesView.hideProgressBar();

            if (updateDB) {
                CoursesDB.WriteCoursesDB writeCoursesDB = new CoursesDB.WriteCoursesDB(this, category);
                writeCoursesDB.execute(coursesLevels);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse errorResponse) {
        coursesView.hideProgressBar();
        super.onError(errorResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitError(RetrofitError error) {
        // Only network failures fall back to the stored courses. Clearing updateDB first means
        // that any later onCoursesResponse does not save.
        if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            updateDB = false;

            CoursesDB.ReadCoursesDB readCoursesDB = new CoursesDB.ReadCoursesDB(this, category);
            readCoursesDB.execute();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogInResponse(GetClientTokenResponse getClientTokenResponse) {
        super.reLogIn(getClientTokenResponse);
    }

    @Override
    void openLogInActivity() {
        coursesView.openLogInActivity();
    }

    @Override
    void reCallAPIService() {
        getCourses(category);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogInError(String errorMessage) {
        super.reLogInError(errorMessage);
    }

    /**
     * Rebuilds the offsets from the filtered sizes. Example: levels of 3 and 5 courses where 1 and
     * 2 match give offsets 0 and 1 and three courses in total. The full sectionsNames list is
     * passed unchanged.
     */
    public void filter(String text) {
        List<Integer> sectionsBeginnings = new ArrayList<>();
        List<Course> courses = new ArrayList<>();

        int prevSectionSize = 0;

        List<CourseLevelResponse> coursesLevels = new ArrayList<>(coursesResponse);
        for (int i = 0; i < coursesLevels.size(); i++) {
            List<Course> filteredCoursesList = filterSectionCourses(text, coursesLevels.get(i).getCourses());

            if (i == 0) {
                sectionsBeginnings.add(0);
                prevSectionSize = filteredCoursesList.size();
            } else {
                sectionsBeginnings.add(sectionsBeginnings.get(i - 1) + prevSectionSize);
                prevSectionSize = filteredCoursesList.size();
            }

            courses.addAll(filteredCoursesList);
        }

        coursesView.loadRecyclerView(sectionsNames, sectionsBeginnings, courses);
    }

    private List<Course> filterSectionCourses(String text, List<Course> coursesByLevel) {
        // Matches any title that contains the text, ignoring case, so empty text keeps every
        // course.
        String query = text.toLowerCase();

        List<Course> filteredModelList = new ArrayList<>();
        for (Course course : coursesByLevel) {
            String coursesName = course.getTitle().toLowerCase();
            if (coursesName.contains(query)) {
                filteredModelList.add(course);
            }
        }
        return filteredModelList;
    }
}
