package com.branera.branera.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.SyllabusRVAdapter;
import com.branera.branera.adapters.SyllabusSectionedRVAdapter;
import com.branera.branera.model.Syllabus;
import com.branera.branera.presenters.CourseSyllabusPresenter;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.utils.AlertUtils;
import com.branera.branera.utils.NetworkConnectionUtil;
import com.branera.branera.utils.SimpleDividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Details activity where the list of the course's syllabus is displayed.
 */
public class CourseSyllabusActivity extends AppCompatActivity {

    /**
     * Bound fields are package-private rather than private because
     * CourseSyllabusActivity_ViewBinding, in the same package, assigns them.
     */
    @BindView(R.id.course_syllabus_list)
    RecyclerView courseSyllabusRV;
    @BindView(R.id.course_syllabus_progress_bar)
    ProgressWheel progressBar;
    @BindView(R.id.course_syllabus_no_internet_connection)
    RelativeLayout noInternetLayout;

    private CourseSyllabusPresenter presenter;

    private SyllabusRVAdapter adapter;
    private String courseId;
    private String courseTitle;
    private String courseTopic;
    @ColorInt
    private int courseColor;

    private final static String TAG = CourseSyllabusActivity.class.getSimpleName();
    /**
     * Request code that links handleWriteStoragePermission to onRequestPermissionsResult; both
     * must use this value.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REF = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_syllabus);

        // Must follow setContentView, since the bound views are looked up in the content just set.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();

        // With no extras, courseId, courseTitle and courseTopic stay null and courseColor stays 0,
        // a fully transparent colour for the action bar.
        if (extras != null) {
            courseId = extras.getString("EXTRA_COURSE_ID");
            courseTitle = extras.getString("EXTRA_COURSE_TITLE");
            // These keys must match the ones put in CoursesActivity.openCourseSyllabus.
            courseColor = extras.getInt("EXTRA_COURSES_COLOR");
            courseTopic = extras.getString("EXTRA_COURSES_TOPIC");
        }

        setTitle(R.string.syllabus_title);
        try{
            getSupportActionBar().setSubtitle(courseTitle);
        }catch(NullPointerException e) { Log.e(TAG, Log.getStackTraceString(e)); }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(courseColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        courseSyllabusRV.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        courseSyllabusRV.setLayoutManager(llm);
        courseSyllabusRV.addItemDecoration(new SimpleDividerItemDecoration(this));

        // The presenter must exist before tryLoadingCourses runs below, because that call uses it.
        presenter = new CourseSyllabusPresenter(this);

        // Tapping the no-connection layout retries the load.
        noInternetLayout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tryLoadingCourses();
            }
        });

        tryLoadingCourses();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropping the reference keeps the activity from holding the presenter after destruction.
        presenter.destroy();
        presenter = null;
    }

    /**
     * When offline, shows the no-connection layout and sends no request. Otherwise it shows the
     * progress wheel and asks the presenter for the syllabus of courseId; the result comes back
     * through loadRecyclerView.
     */
    private void tryLoadingCourses()
    {
        if( !NetworkConnectionUtil.doesDeviceHaveNetworkConnectivity(this) )
        {
            setProgressBarVisible(false);
            setNoInternetLayoutVisible(true);
        }
        else
        {
            setProgressBarVisible(true);
            setNoInternetLayoutVisible(false);

            presenter.getCourseSyllabus(courseId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enable_download, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default branch defers to super; the two known items always count as handled.
        boolean handled = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_enable_bulk_download:
                toggleBulkDownload();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Function that enables/disables multiple selection
     * inside the {@link SyllabusRVAdapter}
     */
    private void toggleBulkDownload(){
        // The adapter is null until loadRecyclerView has run, so the toggle does nothing before
        // data arrives.
        if(adapter != null){
            adapter.toggleBulkDownload();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On coming back from the stopped state, a new presenter is made and the syllabus is
        // requested again.
        presenter = new CourseSyllabusPresenter( this );
        presenter.getCourseSyllabus(courseId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start here pairs with stop in onPause, which runs before super.onPause.
        presenter.start();
        // Re-reads the saved video ids so the downloaded flags match the database each time the
        // screen resumes.
        updateSyllabusListUI();
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();
    }

    /**
     * Loads the {@link CourseSyllabusActivity#courseSyllabusRV}.
     * @param sectionNames names to be displayed in headers.
     * @param sectionBeginnings headers positions.
     * @param syllabusList data to be set.
     */
    public void loadRecyclerView(List<String> sectionNames,
                                 List<Integer> sectionBeginnings,
                                 List<Syllabus> syllabusList) {
        SyllabusSectionedRVAdapter.Section[] dummy;
        SyllabusSectionedRVAdapter mSectionedAdapter;
        List<SyllabusSectionedRVAdapter.Section> sections = new ArrayList<>();
        // A new inner adapter replaces the old one on every load. The RecyclerView holds the
        // sectioned wrapper, while progress and download updates go to this inner adapter.
        adapter = new SyllabusRVAdapter(this, syllabusList, courseTopic, courseTitle, courseColor);

        // Sections that begin past the end of the list are skipped.
        for(int i = 0; i < sectionNames.size(); i++){
            // Beginnings are positions in syllabusList, and sectionBeginnings needs at least as
            // many entries as sectionNames. With 10 items, a section at 9 is kept and one at 10 is
            // dropped.
            if(sectionBeginnings.get(i) < syllabusList.size()) {
                sections.add(
                        new SyllabusSectionedRVAdapter.Section(
                                sectionBeginnings.get(i),
                                sectionNames.get(i))
                );
            }
        }
        // Sized to the list so toArray fills this array instead of allocating another.
        dummy = new SyllabusSectionedRVAdapter.Section[sections.size()];
        mSectionedAdapter = new SyllabusSectionedRVAdapter(this,
                R.layout.courses_list_header,
                R.id.courses_list_header_title,
                adapter, courseColor);

        mSectionedAdapter.setSections(sections.toArray(dummy));

        courseSyllabusRV.setAdapter(mSectionedAdapter);
    }

    /**
     * Shows/hides {@link CourseSyllabusActivity#progressBar}.
     * @param visible if the progressBar should be set to be visible.
     */
    public void setProgressBarVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the hidden wheel takes no layout space.
        if( visible )
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * shows/hides {@link CourseSyllabusActivity#courseSyllabusRV}
     * @param visible if the list should be set to be visible.
     */
    public void setCourseSyllabusRVVisible(boolean visible)
    {
        if( visible )
        {
            // Showing the list always hides the no-connection layout; hiding the list leaves that
            // layout as it is.
            setNoInternetLayoutVisible(false);
            courseSyllabusRV.setVisibility(View.VISIBLE);
        }
        else
        {
            courseSyllabusRV.setVisibility(View.GONE);
        }
    }

    /**
     * shows/hides {@link CourseSyllabusActivity#noInternetLayout}
     * @param visible if the layout should be set to be visible.
     */
    public void setNoInternetLayoutVisible(boolean visible)
    {
        if( visible )
        {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noInternetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens {@link LogInActivity}
     */
    public void openLogInActivity()
    {
        Intent intent = new Intent(this, LogInActivity.class );
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the login screen cannot
        // return here.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
        finish();
    }

    /**
     * Updates the download progress of the
     * {@link CourseSyllabusActivity#adapter} element that corresponds
     * to the File being downloaded.
     * @param videoId File to be updated.
     * @param progress current progress regarding a single File.
     */
    public void updateProgress(String videoId, float progress){
        // Progress arrives as a percentage and is stored as a fraction, e.g. 45 becomes 0.45.
        // Updates for an id not in the adapter, or before any load, are ignored. Each update
        // redraws the whole list.
        if(adapter != null){
            Syllabus videoToUpdate = adapter.getItem(videoId);
            if(videoToUpdate != null){
                videoToUpdate.setIsBeingDownloaded(true);
                videoToUpdate.setDownloadProgress(progress/100);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Notifies the {@link CourseSyllabusActivity#adapter}. After download
     * has finished. Informs about download error.
     * @param syllabusId Syllabus to be updated.
     * @param success Download Result
     */
    public void onDownloadFinished(String syllabusId, boolean success){
        if(adapter != null){
            Syllabus syllabusToUpdate = adapter.getItem(syllabusId);
            if(syllabusToUpdate != null){
                // A failed download is marked as not downloaded and no longer in progress. Only a
                // failure shows the snackbar.
                syllabusToUpdate.setIsDownloaded(success);
                syllabusToUpdate.setIsBeingDownloaded(false);
                adapter.notifyDataSetChanged();

                if(!success){
                    final Snackbar snackbar = Snackbar.make(courseSyllabusRV,
                            R.string.toast_message_failed_to_download_video,
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK action dismisses only while the snackbar is still on screen.
                            if(snackbar.isShown()){
                                snackbar.dismiss();
                            }
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Shows AlertDialog with the specified title and message.
     * @param errorTitle text to be used as Title.
     * @param errorMsg text to be used as message.
     */
    public void showAlertDialog(String errorTitle, String errorMsg)
    {
        AlertUtils.showPositiveAlertDialog(this, errorTitle, errorMsg);
    }

    /**
     * Shows AlertDialog with the specified title and message.
     * @param title the title.
     * @param message the message.
     */
    public void showAlertDialog(@StringRes int title, @StringRes int message)
    {
        showAlertDialog(getString(title), getString(message));
    }

    /**
     * Shows AlertDialog asking for the writing permissions.
     * @param errorTitle text to be used as Title.
     * @param errorMsg text to be used as message.
     */
    public void showPermissionsDialog(String errorTitle, String errorMsg)
    {
        AlertUtils.showPermissionAlertDialog(this, errorTitle, errorMsg);
    }


    /**
     * Shows AlertDialog asking for the writing permissions.
     * @param title the title.
     * @param message the message.
     */
    public void showPermissionsDialog(@StringRes int title, @StringRes int message)
    {
        showPermissionsDialog(getString(title), getString(message));
    }

    /**
     * Marks the {@link CourseSyllabusActivity#adapter} items whose videos
     * are already saved as downloaded.
     */
    private void updateSyllabusListUI(){
        if(adapter != null) {
            // Items not in the saved list keep their current flags; this only ever sets items to
            // downloaded.
            List<String> savedVideosIds = DBHelper.getInstance().getSavedVideosIds();
            List<Syllabus> syllabusList = adapter.getData();
            for (int i = 0; i < syllabusList.size(); i++) {
                if (savedVideosIds.contains(syllabusList.get(i).getId())) {
                    syllabusList.get(i).setIsDownloaded(true);
                    syllabusList.get(i).setIsBeingDownloaded(false);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks that the WRITE_EXTERNAL_STORAGE permission has been denied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denial of the first permission is recorded. A grant, or an empty result from an
        // interrupted request, leaves the preference unchanged.
        if(requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REF
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED){

            PreferencesManager.getInstance().setPermissionAlreadyAsked(true);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE permissions.
     */
    public void handleWriteStoragePermission() {
        // The answer arrives in onRequestPermissionsResult with this same request code.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_PERMISSION_REF);
    }

}
