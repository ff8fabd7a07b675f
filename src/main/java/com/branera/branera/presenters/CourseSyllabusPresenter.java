/*
 * Drives the course syllabus screen. It requests a course's syllabus from the REST service and
 * receives the reply and any errors through EventBus on the main thread. It flattens the reply
 * into section names, section start offsets and one item list for the activity's RecyclerView,
 * then saves those items through SyllabusDB. It also splits a received video download URL into
 * domain, path and file name, starts DownloadVideoService, and follows that service's progress and
 * finish broadcasts. Quiz questions that arrive are saved through QuizDB. start and stop must
 * bracket the period when replies and broadcasts are expected, because both registrations happen
 * there.
 */
package com.branera.branera.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branera.branera.R;
import com.branera.branera.model.Syllabus;
import com.branera.branera.model.SyllabusSectionList;
import com.branera.branera.model.VideoToDownload;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.model.rest.SyllabusResponse;
import com.branera.branera.model.rest.SyllabusVideoResponse;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.DownloadVideoService;
import com.branera.branera.services.QuizDB;
import com.branera.branera.services.RestService;
import com.branera.branera.services.SyllabusDB;
import com.branera.branera.views.CourseSyllabusActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;

public class CourseSyllabusPresenter extends Presenter {

    private final static String TAG = CourseSyllabusPresenter.class.getSimpleName();

    /**
     * Set to null by destroy. Handlers that touch the view check it first.
     */
    private CourseSyllabusActivity syllabusView;
    /**
     * Gets the two download broadcast actions in start and then decides which broadcasts reach br.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Stored by getCourseSyllabus so that reCallAPIService can repeat the same request. It is also
     * copied onto every built Syllabus and passed to the SyllabusDB and QuizDB tasks.
     */
    private String courseId;

    public CourseSyllabusPresenter(CourseSyllabusActivity syllabusView) {
        this.syllabusView = syllabusView;
    }

    /**
     * Registers for EventBus replies and for the download service's broadcasts. Pair every call
     * with stop, which undoes both.
     */
    public void start() {
        EventBus.getDefault().register(this);

        intentFilter.addAction("BROADCAST_DOWNLOAD_SYLLABUS_FINISHED_ACTION");
        intentFilter.addAction("BROADCAST_DOWNLOAD_SYLLABUS_PROGRESS_ACTION");
        if (syllabusView != null) {
            syllabusView.registerReceiver(br, intentFilter);
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(this);

        if (syllabusView != null) {
            syllabusView.unregisterReceiver(br);
        }
    }

    /**
     * Only drops the view reference. Call stop before this, because stop unregisters the receiver
     * only while the view is still set.
     */
    public void destroy() {
        syllabusView = null;
    }

    /**
     * Hides the list and shows the progress bar, then sends the request. The result comes back
     * later as onSyllabusResponse, onError or onRetrofitError. When no view is attached, nothing
     * happens and courseId keeps its old value.
     */
    public void getCourseSyllabus(String courseId) {
        if (syllabusView != null) {
            syllabusView.setCourseSyllabusRVVisible(false);
            syllabusView.setProgressBarVisible(true);

            this.courseId = courseId;

            DataService dataService = RestService.getInstance();
            dataService.getCourseSyllabus(PreferencesManager.getInstance().getUserToken(), courseId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyllabusResponse(ArrayList<SyllabusResponse> courseSyllabusList) {
        // A null reply, an empty reply, or one whose first entry is null changes nothing: the
        // progress bar stays and nothing is saved.
        if (syllabusView != null && courseSyllabusList != null && !courseSyllabusList.isEmpty() && courseSyllabusList.get(0) != null) {
            ArrayList<SyllabusSectionList>  finalSyllabusList = prepareFinalListForRV(courseSyllabusList);

            List<String> sectionsNames = new ArrayList<>();
            List<Integer> sectionsBeginnings = new ArrayList<>();
            ArrayList<Syllabus> syllabuses = new ArrayList<>();

            // sectionsBeginnings holds each section's first index in the flat syllabuses list. For
            // example, sections of 3, 2 and 4 items give offsets 0, 3 and 5, which lets the view
            // place headers inside one list.
            for (int i = 0; i < finalSyllabusList.size(); i++) {
                sectionsNames.add(finalSyllabusList.get(i).getName());
                if (i == 0) {
                    sectionsBeginnings.add(0);
                } else {
                    int previousSectionSize = finalSyllabusList.get(i - 1).getSyllabusList().size();
                    sectionsBeginnings.add(sectionsBeginnings.get(i - 1) + previousSectionSize);
                }
                syllabuses.addAll(finalSyllabusList.get(i).getSyllabusList());
            }

            syllabusView.loadRecyclerView(sectionsNames, sectionsBeginnings, syllabuses);
            syllabusView.setCourseSyllabusRVVisible(true);
            syllabusView.setProgressBarVisible(false);

            // Saves the same flat item list for courseId through the task's execute, after the
            // view has already been filled.
            SyllabusDB.WriteSyllabusDB writeSyllabusDB = new SyllabusDB.WriteSyllabusDB(this, courseId);
            writeSyllabusDB.execute(syllabuses);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse errorResponse) {
        if (syllabusView != null) {
            syllabusView.setProgressBarVisible(false);
            syllabusView.setNoInternetLayoutVisible(true);
        }
        super.onError(errorResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitError(RetrofitError error) {
        if (syllabusView != null) {
            syllabusView.setProgressBarVisible(false);
            syllabusView.setNoInternetLayoutVisible(true);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogInResponse(GetClientTokenResponse getClientTokenResponse) {
        super.reLogIn(getClientTokenResponse);
    }

    @Override
    void openLogInActivity() {
        if (syllabusView != null) {
            syllabusView.openLogInActivity();
        }
    }

    @Override
    void reCallAPIService() {
        getCourseSyllabus(courseId);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogInError(String error) {
        super.reLogInError(error);
    }

    /**
     * Entries of type lab, quiz, exercise or livelab become single items appended to the most
     * recent section. Such entries that come before any section with videos are dropped.
     * Other entries start a new section only when they have at least one video; entries
     * with no videos are dropped.
     */
    private ArrayList<SyllabusSectionList> prepareFinalListForRV(ArrayList<SyllabusResponse> courseSyllabusList) {
        // Read once so each video below is checked against this one list. Quizzes instead ask
        // DBHelper one item at a time.
        List<String> savedVideosIds = new ArrayList<>(DBHelper.getInstance().getSavedVideosIds());

        ArrayList<SyllabusSectionList> finalSyllabusList = new ArrayList<>();
        for (int i = 0; i < courseSyllabusList.size(); i++) {
            // Example: a section A with 2 videos, then quiz Q, then section B with no videos, then
            // lab L, gives one section A holding A's 2 videos followed by Q and L. B is dropped,
            // so L joins the last section that was kept.
            if (courseSyllabusList.get(i).getType().equals("lab") || courseSyllabusList.get(i).getType().equals("quiz") || courseSyllabusList.get(i).getType().equals("exercise") || courseSyllabusList.get(i).getType().equals("livelab")) {
                Syllabus syllabus = new Syllabus();
                syllabus.set_public(courseSyllabusList.get(i).get_public());
                syllabus.setDesc(courseSyllabusList.get(i).getDesc());
                syllabus.setDuration(courseSyllabusList.get(i).getDuration());
                syllabus.setId(courseSyllabusList.get(i).getId());
                syllabus.setInactive(courseSyllabusList.get(i).getInactive());
                syllabus.setSyllabusOrder(courseSyllabusList.get(i).getSyllabusOrder());
                syllabus.setTitle(courseSyllabusList.get(i).getTitle());
                syllabus.setType(courseSyllabusList.get(i).getType());
                syllabus.setCompleted(courseSyllabusList.get(i).isCompleted());
                syllabus.setSuggestedDuration(courseSyllabusList.get(i).getSuggestedDuration());
                syllabus.setMaxQuestions(courseSyllabusList.get(i).getMaxQuestions());
                syllabus.setCourseId(courseId);

                // A quiz counts as downloaded when DBHelper reports it as saved. Videos use
                // savedVideosIds instead.
                if (DBHelper.getInstance().isSavedQuiz(syllabus.getId())) {
                    syllabus.setIsDownloaded(true);
                }

                if (!finalSyllabusList.isEmpty()) {
                    finalSyllabusList.get(finalSyllabusList.size() - 1).addSyllabusToList(syllabus);
                }
            } else if (courseSyllabusList.get(i).getVideos().size() > 0){
                SyllabusSectionList newSectionList = new SyllabusSectionList();
                newSectionList.setName(courseSyllabusList.get(i).getTitle());
                newSectionList.setSectionId(courseSyllabusList.get(i).getId());
                List<SyllabusVideoResponse> syllabusVideoResponseList = new ArrayList<>(courseSyllabusList.get(i).getVideos());

                for (int j = 0; j < syllabusVideoResponseList.size(); j++) {
                    Syllabus syllabus = new Syllabus();
                    syllabus.setVideoDate(syllabusVideoResponseList.get(j).getVideoDate());
                    syllabus.setDuration(syllabusVideoResponseList.get(j).getDuration());
                    syllabus.setId(syllabusVideoResponseList.get(j).getId());
                    syllabus.setInactive(syllabusVideoResponseList.get(j).getInactive());
                    syllabus.setModuleId(syllabusVideoResponseList.get(j).getModuleId());
                    syllabus.setOrder(syllabusVideoResponseList.get(j).getOrder());
                    syllabus.setSectionId(syllabusVideoResponseList.get(j).getSectionId());
                    syllabus.setTags(syllabusVideoResponseList.get(j).getTags());
                    syllabus.setTitle(syllabusVideoResponseList.get(j).getTitle());
                    syllabus.setType(syllabusVideoResponseList.get(j).getType());
                    syllabus.setCompleted(syllabusVideoResponseList.get(j).isCompleted());
                    syllabus.setCourseId(courseId);

                    // Marks a video downloaded when its id is among those DBHelper listed as
                    // saved.
                    if (savedVideosIds.contains(syllabus.getId())) {
                        syllabus.setIsDownloaded(true);
                    }

                    newSectionList.addSyllabusToList(syllabus);
                }

                finalSyllabusList.add(newSectionList);
            }
        }
        return finalSyllabusList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadVideoURLReceived(VideoToDownload videoToDownload) {
        String videoUrl = videoToDownload.getDownloadUrl();
        String domain = null;
        String path = null;
        String videoNameAndExtension = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                URI uri = new URI(videoUrl);
                domain = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
                // Removing the domain leaves the path with its leading slash, which substring(1)
                // drops. Any query string stays in path, because this works on the raw URL text.
                path = videoUrl.replace(domain, "").substring(1); //remove first "/"

                String videoPath = uri.getPath();
                // uri.getPath excludes the query, so the name taken from the last segment has no
                // query part.
                String[] videoNameArray = videoPath.split("/"); //split the path to get the video name and extension
                if (videoNameArray != null) {
                    videoNameAndExtension = videoNameArray[videoNameArray.length - 1]; //get video name and extension
                } else {
                    videoNameAndExtension = videoPath;
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            if (domain != null) {
                videoToDownload.setDomain(domain);
                videoToDownload.setPath(path);
                videoToDownload.setVideoNameAndExtension(videoNameAndExtension);
                videoToDownload.setDownloadOrigin("VIDEO_ORIGIN_SYLLABUS_DOWNLOAD_SERVICE");


                Intent intent = new Intent(syllabusView, DownloadVideoService.class);
                intent.putExtra("VIDEO_DATA_DOWNLOAD_SERVICE", videoToDownload);
                syllabusView.startService(intent);
            } else {
                Log.d("DOWNLOAD VIDEO", "Domain is null");
                Toast.makeText(syllabusView, syllabusView.getString(R.string.syllabus_download_video_null_domain), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An empty or null URL only shows a toast. No service is started.
            Toast.makeText(syllabusView, syllabusView.getString(R.string.syllabus_download_video_null_uri), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores the broadcast unless all three extras are present. Otherwise it turns byte counts
     * into a percentage: 25000 of 100000 bytes gives 25.0.
     */
    private void updateProgress(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra("BROADCAST_PROGRESS_DOWNLOADED") && intent.hasExtra("BROADCAST_PROGRESS_VIDEO_SIZE") && intent.hasExtra("BROADCAST_PROGRESS_VIDEO_ID")) {
            long downloaded = intent.getLongExtra("BROADCAST_PROGRESS_DOWNLOADED", 0);
            long size = intent.getLongExtra("BROADCAST_PROGRESS_VIDEO_SIZE", 0);
            String videoId = intent.getStringExtra("BROADCAST_PROGRESS_VIDEO_ID");
            float progress = ((float) downloaded / (float) size) * 100;

            if (syllabusView != null) {
                syllabusView.updateProgress(videoId, progress);
            }
        }
    }

    private void onDownloadFinished(Intent intent) {
        if (intent.getExtras() != null && intent.hasExtra("BROADCAST_FINISHED_VIDEO_ID")) {
            String videoId = intent.getStringExtra("BROADCAST_FINISHED_VIDEO_ID");
            // If the status extra is missing, it defaults to true, so the download is reported as
            // successful.
            boolean success = intent.getBooleanExtra("BROADCAST_DOWNLOAD_FINISHED_VIDEO_STATUS", true);

            if (syllabusView != null) {
                syllabusView.onDownloadFinished(videoId, success);
            }
        }
    }

    /**
     * Sends the two actions added to intentFilter in start to their matching handlers. Any other
     * action is ignored.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_DOWNLOAD_SYLLABUS_PROGRESS_ACTION")) {
                updateProgress(intent);
            } else if (intent.getAction().equals("BROADCAST_DOWNLOAD_SYLLABUS_FINISHED_ACTION")) {
                onDownloadFinished(intent);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuizQuestionsResponse(Syllabus quiz) {
        // Saves the fetched quiz questions under courseId and the quiz's id through the task's
        // execute. The task is given this presenter.
        QuizDB.WriteQuizDB writeQuizDB = new QuizDB.WriteQuizDB(this, courseId, quiz.getId());
        writeQuizDB.execute(quiz.getQuizQuestions());
    }

    /**
     * Reports a saved quiz through the same view callback that finished video downloads use, with
     * success fixed to true.
     */
    public void onQuizDownloadFinished(String quizId) {
        if (syllabusView != null) {
            syllabusView.onDownloadFinished(quizId, true);
        }
    }
}
