/*
 * Shows the outcome of a finished quiz. onCreate reads the answered questions from the intent,
 * counts the correct and incorrect ones, and sets the pass or fail text. On a fresh start it shows
 * the loading wheel, hides the content and hands a QuizRecordPost with the counts to the
 * presenter. On recreation it restores the saved pass flag and list and fills the results list
 * directly, without posting again. The presenter is built with this activity, started and stopped
 * with resume and pause, and released in onDestroy.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.adapters.QuizResultsRVAdapter;
import com.branera.branera.model.QuizQuestion;
import com.branera.branera.model.rest.QuizRecordPost;
import com.branera.branera.presenters.QuizResultsPresenter;
import com.branera.branera.utils.SimpleDividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * Presents the results of a correct or fail quiz organized by questions. A correct quiz means that
 * the student answered correctly 86% of the questions or more, otherwise, the quiz is
 * incorrect. All the answers, correct and incorrect, are presented to the student.
 */
public class QuizResultsActivity extends AppCompatActivity {

    private static final String BUNDLE_KEY_QUIZ_PASS = "ResultQuizPass";
    private static final String BUNDLE_KEY_ANSWERED_QUESTIONS_LIST = "ResultListOfAnsweredQuestions";
    @BindView(R.id.quiz_results_root_view) RelativeLayout rootView; // Root View
    @BindView(R.id.quiz_results_content) LinearLayout content; // Main content of View
    @BindView(R.id.quiz_results_loading_bar) ProgressWheel progressBar; // Loading status of items
    @BindView(R.id.quiz_results_state) TextView quizResultsState; // Correct or fail result text
    @BindView(R.id.quiz_results_list) RecyclerView resultsRV; // Recycler view with the answered questions
    private QuizResultsPresenter presenter; // MVP quiz results presenter
    /**
     * Written only by isQuizPassed and sent in the QuizRecordPost.
     */
    private double resultPercentage; // Quiz result percentage equals (correct questions / total questions) * 100
    boolean pass; // Percentage pass is 86 or more
    private ArrayList<QuizQuestion> answeredQuestions; // Answered questions during interval of quiz time
    /**
     * Both counts are reset and refilled by isQuizPassed on every onCreate.
     */
    int correctQuestions;
    int incorrectQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_results);
        ButterKnife.bind(this);

        setTitle(getString(R.string.quiz_results_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        String quizId = b.getString("QuizActivityQuizId");
        String quizCourseId = b.getString("QuizActivityQuizCourseId");
        // Each question's isCorrectlyAnswered flag must already be set here, because the pass
        // check reads it.
        answeredQuestions = b.getParcelableArrayList("QuizActivityAnsweredQuestions");

        // This runs on every create, before any saved state is read, so the counts and the
        // percentage always come from the intent list.
        if (isQuizPassed()) {
            this.pass = true;
            quizResultsState.setText(getString(R.string.quiz_results_state_correct));
        } else {
            this.pass = false;
            quizResultsState.setText(getString(R.string.quiz_results_state_fail));
        }

        presenter = new QuizResultsPresenter(this);

        // The result is posted only on a fresh start, so recreating the activity, for example on
        // rotation, does not send the same result again.
        if (savedInstanceState == null) {
            showProgressBar();
            hideContent();
            QuizRecordPost quizRecordPost = new QuizRecordPost(quizId, quizCourseId, resultPercentage, correctQuestions, incorrectQuestions, pass);
            presenter.postQuizResults(quizRecordPost, false);
        } else {
            // Replaces the pass value that was just computed from the intent with the saved one.
            // The text set above is not updated.
            this.pass = savedInstanceState.getBoolean(BUNDLE_KEY_QUIZ_PASS);
            this.answeredQuestions = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ANSWERED_QUESTIONS_LIST);

            // Restore the results without posting them again
            loadView();
            // The content is shown right away because no post is pending in this branch.
            hideProgressBar();
            showContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_QUIZ_PASS, this.pass);
        outState.putParcelableArrayList(BUNDLE_KEY_ANSWERED_QUESTIONS_LIST, this.answeredQuestions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // There is no break, but with a single case nothing falls through. Any other item returns
        // false, meaning it is not handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // Return to parent activity
                handled = true;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and dropped here, after which onResume and onPause must not
        // run on this instance.
        super.onDestroy();
        presenter.destroy();
        presenter = null;
    }

    public void showContent() {
        content.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        content.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Counts correct and incorrect questions and calculates the result percentage.
     *
     * @return True if is correct (equal or more than 86% of the questions correctly answered),
     * False otherwise.
     */
    private boolean isQuizPassed() {
        // Resetting the counters keeps repeated calls from adding up across calls.
        correctQuestions = 0;
        incorrectQuestions = 0;

        for (int i = 0; i < answeredQuestions.size(); i++)
            if (answeredQuestions.get(i).isCorrectlyAnswered()) {
                correctQuestions++;
            } else {
                incorrectQuestions++;
            }

        // Example: 6 correct out of 7 gives 85.71, a fail, while 7 out of 8 gives 87.5, a pass. An
        // empty list gives 0.0/0.0, which is NaN, and NaN >= 86.0 is false, so the quiz fails.
        resultPercentage = ((double) correctQuestions / (double) answeredQuestions.size()) * 100.0;

        return resultPercentage >= 86.0;
    }

    public void loadView() {
        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size.
        resultsRV.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        resultsRV.setLayoutManager(llm);
        QuizResultsRVAdapter adapter = new QuizResultsRVAdapter(answeredQuestions, this);
        resultsRV.setAdapter(adapter);
        // Each call adds a further divider decoration. It is called once per create here.
        resultsRV.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    public void openLogInActivity() {
        Intent intent = new Intent(this, LogInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showSnackBar(String msg) {
        // With LENGTH_INDEFINITE the message stays until Dismiss is tapped. The snackbar is final
        // so that the click listener can dismiss it.
        final Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
