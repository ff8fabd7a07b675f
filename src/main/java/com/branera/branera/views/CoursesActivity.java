/*
 * Shows the courses of one category, taking the category name and color from the intent extras
 * that CategoriesFragment sets. onCreate binds the views, sets the title, prepares the list and
 * asks a CoursesListPresenter for that category's courses. The presenter is started in onResume,
 * stopped in onPause and destroyed in onDestroy. The public methods show or hide the list and the
 * progress wheel, fill the list with sectioned results, and open the syllabus or login screens.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.CourseRVAdapter;
import com.branera.branera.adapters.CoursesSectionedRVAdapter;
import com.branera.branera.model.Course;
import com.branera.branera.presenters.CoursesListPresenter;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class CoursesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{

    @BindView(R.id.courses_list)
    RecyclerView coursesRecyclerView;
    @BindView(R.id.courses_progress_bar)
    ProgressWheel progressBar;

    private CoursesListPresenter presenter;

    private String categorySelected;
    @ColorInt
    private int categoryPrimaryColor;

    private CourseRVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courses);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if(intent.hasExtra("CATEGORIES_LIST_NAME")){
            categorySelected  = intent.getStringExtra("CATEGORIES_LIST_NAME");
        }
        if(intent.hasExtra("CATEGORIES_LIST_PRIMARY_COLOR")){
            // The default applies only when the extra exists but is not an int; when the extra is
            // absent, the field keeps 0, which is a fully transparent color.
            categoryPrimaryColor  = intent.getIntExtra("CATEGORIES_LIST_PRIMARY_COLOR", ContextCompat.getColor(this, R.color.course_color_linux));
        }

        // courses_list_title is a format string with the category name as its argument; a missing
        // extra leaves that argument null.
        setTitle(getString(R.string.courses_list_title, categorySelected));
        coursesRecyclerView.setHasFixedSize(true);
        coursesRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        LinearLayoutManager llm = new LinearLayoutManager(this);
        coursesRecyclerView.setLayoutManager(llm);

        presenter = new CoursesListPresenter(this);
        presenter.getCourses(categorySelected);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        presenter.destroy();
        presenter = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onPause()
    {
        // The presenter is stopped before super.onPause, the reverse of onResume, where it is
        // started after super.onResume.
        presenter.stop();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Up button is handled; any other item returns false without reaching super.
        boolean handled = false;
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default: break;
        }

        return handled;
    }

    // Interface method
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit action, since filtering
        // already happens as the text changes.
        return false;
    }

    // Interface method
    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change is passed to the presenter to filter the courses; returning false keeps
        // the SearchView's default behavior.
        presenter.filter(newText);
        return false;
    }

    /**
     * show common views. ({@link CoursesActivity#coursesRecyclerView})
     */
    public void showContainer(){
        this.coursesRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * hides common views. ({@link CoursesActivity#coursesRecyclerView})
     */
    public void hideContainer(){
        this.coursesRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides {@link CoursesActivity#progressBar}.
     */
    public void hideProgressBar(){
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows {@link CoursesActivity#progressBar}.
     */
    public void showProgressBar(){
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the {@link CoursesActivity#coursesRecyclerView}.
     * @param sectionsNames names to be displayed in headers.
     * @param sectionsBeginnings headers positions.
     * @param courses data to be set.
     */
    public void loadRecyclerView(List<String> sectionsNames,
                                 List<Integer> sectionsBeginnings,
                                 List<Course> courses) {
        CoursesSectionedRVAdapter.Section[] dummy;
        CoursesSectionedRVAdapter mSectionedAdapter;
        List<CoursesSectionedRVAdapter.Section> sections = new ArrayList<>();
        // Kept as a field and wrapped below, where the sectioned adapter adds header rows around
        // this adapter's rows.
        adapter = new CourseRVAdapter(this, courses);

        // Sections that begin past the end of the list are skipped.
        for(int i = 0; i < sectionsNames.size(); i++){
            // Example: with 5 courses and beginnings [0, 3, 5], headers stay at 0 and 3, and the
            // third is dropped because 5 is not below 5. sectionsBeginnings must be at least as
            // long as sectionsNames, or get(i) throws.
            if(sectionsBeginnings.get(i) < courses.size()) {
                sections.add(
                        new CoursesSectionedRVAdapter.Section(
                                sectionsBeginnings.get(i),
                                sectionsNames.get(i))
                );
            }
        }
        // Sized to the number of kept sections so that toArray fills this array rather than
        // allocating another.
        dummy = new CoursesSectionedRVAdapter.Section[sections.size()];
        mSectionedAdapter = new CoursesSectionedRVAdapter(this,
                R.layout.courses_list_header,
                R.id.courses_list_header_title,
                adapter, categoryPrimaryColor);

        mSectionedAdapter.setSections(sections.toArray(dummy));

        coursesRecyclerView.setAdapter(mSectionedAdapter);
    }

    /**
     * Opens {@link CourseSyllabusActivity}
     * @param id The Course id (not name)
     * @param title The Course title
     */
    public void openCourseSyllabus(String id, String title)
    {
        Intent intent = new Intent(this, CourseSyllabusActivity.class);
        intent.putExtra("EXTRA_COURSE_ID", id);
        intent.putExtra("EXTRA_COURSE_TITLE", title);
        // The keys must match those CourseSyllabusActivity reads from its extras; the category
        // color and name are passed on so that screen can reuse them.
        intent.putExtra("EXTRA_COURSES_COLOR", categoryPrimaryColor);
        intent.putExtra("EXTRA_COURSES_TOPIC", categorySelected);
        startActivity(intent);
    }

    /**
     * Opens {@link LogInActivity}
     */
    public void openLogInActivity()
    {
        Intent intent = new Intent(this, LogInActivity.class );
        // CLEAR_TASK together with NEW_TASK empties the current task so the login screen becomes
        // its only activity; finish() also ends this one.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
        finish();
    }
}
