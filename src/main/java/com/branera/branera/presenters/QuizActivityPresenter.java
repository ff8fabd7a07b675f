package com.branera.branera.presenters;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.branera.branera.R;
import com.branera.branera.model.Syllabus;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.CountDownService;
import com.branera.branera.services.DataService;
import com.branera.branera.services.QuizDB;
import com.branera.branera.services.RestService;
import com.branera.branera.views.QuizActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;

public class QuizActivityPresenter extends Presenter {

    private QuizActivity quizActivity;

    private String quizId;

    private String quizCourseId;

    private int quizNumQuestions;

    private double quizSuggestedDuration;

    public QuizActivityPresenter(QuizActivity contextView, double suggestedDuration) {
        quizActivity = contextView;

        quizSuggestedDuration = suggestedDuration;
    }

    public void start() {
        EventBus.getDefault().register(this);

        if(!isMyServiceRunning(CountDownService.class)) {
            // No countdown running, so reset the time text
            quizActivity.restartTimeText();
        }

        // Register for countdown updates
        quizActivity.registerReceiver(br, new IntentFilter("com.branera.branera.countdown_br"));
    }

    public void stop() {
        quizActivity.unregisterReceiver(br);

        EventBus.getDefault().unregister(this);
    }

    public void destroy() {
        quizActivity = null;
    }

    /* DATA REQUEST METHOD */

    public void getQuizQuestions(String quizId, String quizCourseId, int quizNumQuestions, boolean downloaded) {
        this.quizId = quizId;
        this.quizCourseId = quizCourseId;
        this.quizNumQuestions = quizNumQuestions;

        Syllabus quiz = new Syllabus();
        quiz.setId(quizId);
        quiz.setCourseId(quizCourseId);

        if (downloaded) {
            // If the quiz is downloaded, read it from the local database with an AsyncTask
            QuizDB.ReadQuizDB readQuizDB = new QuizDB.ReadQuizDB(this, quiz);
            readQuizDB.execute();
        } else {
            // Call the Data Service !!
            DataService dataService = RestService.getInstance();
            dataService.getQuizQuestions(PreferencesManager.getInstance().getUserToken(), quizId, quizNumQuestions);
        }

    }

    /* EVENTS LISTENERS METHOD */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuizQuestionsResponse(Syllabus quizFromDatabase) {
        // The Syllabus is the way to get the quiz questions here

        // TODO: This could be improved by an error
        if (quizFromDatabase.getQuizQuestions() != null) {

            // Init and load the questions list.
            quizActivity.loadView(quizFromDatabase.getQuizQuestions());

            // Get and set the countdown
            double countdownSeconds = calculateCountdownSeconds(quizFromDatabase.getQuizQuestions().size());
            startCountDown(countdownSeconds);
        }
        quizActivity.showContainer();
        quizActivity.hideProgressBar();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse responseError) {
        quizActivity.hideProgressBar();
        super.onError(responseError);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(RetrofitError retrofitError) {
        // Hide progress bar
        quizActivity.hideProgressBar();

        // In case there's a network error, inform the user
        if (retrofitError.getKind().equals(RetrofitError.Kind.NETWORK)) {
            quizActivity.showSnackBar(quizActivity.getString(R.string.network_error_msg));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogInResponse(GetClientTokenResponse responseData) {
        super.reLogIn(responseData);
    }

    @Override
    void openLogInActivity() {
        quizActivity.openLogInActivity();
    }

    @Override
    void reCallAPIService() {
        getQuizQuestions(quizId, quizCourseId, quizNumQuestions, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogInError(String error) {
        super.reLogInError(error);
    }

    /**
     * This method is used to check if a service is already running
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) quizActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is used to initialize a countdown service
     */
    private void startCountDown(double countDownSeconds) {
        // Start countdown service
        Intent serviceIntent = new Intent(quizActivity, CountDownService.class);
        serviceIntent.putExtra("COUNTDOWN_SERVICE_SECONDS",countDownSeconds);
        quizActivity.startService(serviceIntent);
    }

    /**
     * This method is used to stop the countdown service
     */
    public void stopCountDown() {
        // Stop countdown service.
        CountDownService.stopCountDown();

        quizActivity.stopService(new Intent(quizActivity,CountDownService.class));
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null && intent.hasExtra("com.branera.branera.countdown")) {
                long millisUntilFinished = intent.getLongExtra("com.branera.branera.countdown", 0);

                quizActivity.updateTimeText(millisUntilFinished / 1000);
            }

            if (intent.getExtras() != null && intent.getBooleanExtra("com.branera.branera.countdown_finished",false)) {
                quizActivity.countdownIsOver();
            }
        }
    };

    /**
     * Uses the suggested duration if there is one, otherwise 2 minutes per question.
     *
     * @return The number of seconds calculated
     */
    private double calculateCountdownSeconds(int numberQuestionsInQuiz) {
        return (quizSuggestedDuration > 0) ? quizSuggestedDuration : numberQuestionsInQuiz * 2 * 60; // minutes * seconds
    }
}
