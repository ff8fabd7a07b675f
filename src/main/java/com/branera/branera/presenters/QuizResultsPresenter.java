/*
 * Sends a finished quiz record to the server through RestService and handles the outcome, which
 * arrives as EventBus events on the main thread. The record passed to postQuizResults is kept so
 * that reCallAPIService can send it again after the base Presenter re-logs in. An error other than
 * an expired token that carries the record in its extra data saves the record with DBHelper and
 * still shows the results, with a message.
 */
package com.branera.branera.presenters;

import com.branera.branera.R;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.model.rest.QuizRecordPost;
import com.branera.branera.model.rest.QuizRecordResponse;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;
import com.branera.branera.views.QuizResultsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuizResultsPresenter extends Presenter {

    /**
     * Set in the constructor and cleared by destroy; the handlers below call it directly, so they
     * need it to be non-null.
     */
    private QuizResultsActivity quizResultsView;

    /**
     * The last record sent, kept only so reCallAPIService can post it again; it is null until
     * postQuizResults runs.
     */
    private QuizRecordPost quizRecordPost;

    public QuizResultsPresenter(QuizResultsActivity contextView) {
        quizResultsView = contextView;
    }

    public void start() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void destroy() {
        quizResultsView = null;
    }

    /* DATA REQUEST METHOD */

    public void postQuizResults(QuizRecordPost quizRecordPost, boolean sentFromDataBase) {

        // Stored before the request so that a retry after re-login sends this same record.
        this.quizRecordPost = quizRecordPost;

        // Call the Data Service !!
        DataService dataService = RestService.getInstance();
        // The outcome comes back later as a QuizRecordResponse or ErrorResponse event, not as a
        // return value.
        dataService.postQuizResults(PreferencesManager.getInstance().getUserToken(), quizRecordPost, sentFromDataBase);
    }

    /* EVENTS LISTENERS METHOD */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuizQuestionsResponse(QuizRecordResponse quizResults) {

        // The response body is not read; success only swaps the progress bar for the content.
        quizResultsView.loadView();

        quizResultsView.showContent();
        quizResultsView.hideProgressBar();

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse responseError) {

        // Only the exact string expired_token goes to the base class; a null error falls into the
        // else branch.
        if(responseError.getError() != null && responseError.getError().equals("expired_token")) {
            // If the error was a bad token one
            super.onError(responseError);
        } else {
            // On a different error than expired token

            if (responseError.getExtraData() != null) {
                // The error carries the quiz result that could not be posted

                QuizRecordPost quizRecordPost = (QuizRecordPost) responseError.getExtraData();

                // Keep the result in the local database
                DBHelper.getInstance().saveQuizResult(quizRecordPost);

                quizResultsView.loadView();

                quizResultsView.showContent();
                quizResultsView.showSnackBar(quizResultsView.getString(R.string.quiz_result_error_msg));
            }

        }

        // Runs on every path, so the spinner goes away even when the error has no extra data.
        quizResultsView.hideProgressBar();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogInResponse(GetClientTokenResponse responseData) {
        super.reLogIn(responseData);
    }

    @Override
    void openLogInActivity() {
        quizResultsView.openLogInActivity();
    }

    @Override
    void reCallAPIService() {
        // A retry always passes false for sentFromDataBase, whatever the first call passed.
        postQuizResults(quizRecordPost, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogInError(String error) {
        super.reLogInError(error);
    }
}
