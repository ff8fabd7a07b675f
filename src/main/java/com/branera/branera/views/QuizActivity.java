package com.branera.branera.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branera.branera.R;
import com.branera.branera.model.QuizAnswer;
import com.branera.branera.model.QuizQuestion;
import com.branera.branera.presenters.QuizActivityPresenter;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the questions of a quiz one at a time and lets the user answer or skip them. The given
 * answers are tracked and passed on to the results screen. The time for answering the questions is
 * limited by a countdown.
 */
public class QuizActivity extends AppCompatActivity {

    private static final String BUNDLE_KEY_QUIZ_ID = "QuizId";
    private static final String BUNDLE_KEY_QUIZ_COURSE_ID = "QuizCourseId";
    private static final String BUNDLE_KEY_QUESTIONS_SIZE = "OriginalQuestionsSize";
    private static final String BUNDLE_KEY_ORIGINAL_QUESTIONS_LIST = "ListOfOriginalQuestions";
    private static final String BUNDLE_KEY_ANSWERED_QUESTIONS_LIST = "ListOfAnsweredQuestions";

    @BindView(R.id.quiz_root_view) RelativeLayout rootView; // Root View
    @BindView(R.id.quiz_bottom_layout) LinearLayout bottomLayout; // Quiz buttons layout
    @BindView(R.id.quiz_content) RelativeLayout quizContent; // Quiz general content
    @BindView(R.id.quiz_loading_bar) ProgressWheel loadingBar; // Loading items status
    @BindView(R.id.quiz_question) TextView questionTV; // Quiz current question text
    @BindView(R.id.quiz_answers_title) TextView answersTitleTV; // Answers title according with the number of answers
    @BindView(R.id.quiz_questions_layout) LinearLayout questionsLayout; // Answers of the current question
    @BindView(R.id.quiz_progress) TextView quizProgressTV; // Progress title string
    @BindView(R.id.quiz_progress_bar) ProgressBar quizProgressBar; // Progress bar
    @BindView(R.id.quiz_time) TextView quizTime; // Countdown time

    private QuizActivityPresenter presenter; // Quiz activity MVP presenter
    private String quizId; // Quiz ID
    private String quizCourseId; // Quiz Course ID
    private int questionsSize; // Number of questions loaded for the quiz
    private boolean isDownloaded; // Quiz is cached on device
    private ArrayList<QuizQuestion> questions; // Quiz original list of question
    /**
     * Starts empty so the progress text has a valid count on the first load.
     */
    private ArrayList<QuizQuestion> answeredQuestions = new ArrayList<>(); // Quiz answered questions and their respective correction results

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        ButterKnife.bind(this);

        setTitle(getString(R.string.quiz_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        quizId = getIntent().getExtras().getString("EXTRA_QUIZ_ID");
        quizCourseId = getIntent().getExtras().getString("EXTRA_QUIZ_COURSE_ID");
        double quizSuggestedDuration = getIntent().getExtras().getDouble("EXTRA_QUIZ_SUGGESTED_DURATION");
        // Defaults to 0 when the extra is absent. All extras assume getExtras() is non-null.
        int maxQuestions = getIntent().getExtras().getInt("EXTRA_QUIZ_SUGGESTED_NUM_QUESTIONS", 0);
        isDownloaded = getIntent().getExtras().getBoolean("EXTRA_QUIZ_IS_DOWNLOADED");

        presenter = new QuizActivityPresenter(this, quizSuggestedDuration);

        // Only a fresh start fetches questions. On recreation the saved lists are used, so answers
        // given before a configuration change are kept.
        if (savedInstanceState == null) {
            showProgressBar();
            hideContainer();
            presenter.getQuizQuestions(quizId, quizCourseId, maxQuestions, isDownloaded);
        } else {
            this.quizId = savedInstanceState.getString(BUNDLE_KEY_QUIZ_ID);
            this.quizCourseId = savedInstanceState.getString(BUNDLE_KEY_QUIZ_COURSE_ID);
            this.questionsSize = savedInstanceState.getInt(BUNDLE_KEY_QUESTIONS_SIZE);
            this.questions = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ORIGINAL_QUESTIONS_LIST);
            this.answeredQuestions = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_ANSWERED_QUESTIONS_LIST);
            // The saved list has answered questions already removed, so index 0 is the question
            // that was current.
            if (this.questions == null) {
                showProgressBar();
                hideContainer();
                presenter.getQuizQuestions(quizId, quizCourseId, maxQuestions, isDownloaded);
            } else
                loadViewOnSavedInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_QUIZ_ID, this.quizId);
        outState.putString(BUNDLE_KEY_QUIZ_COURSE_ID, this.quizCourseId);
        outState.putInt(BUNDLE_KEY_QUESTIONS_SIZE, this.questionsSize);
        outState.putParcelableArrayList(BUNDLE_KEY_ORIGINAL_QUESTIONS_LIST, this.questions);
        outState.putParcelableArrayList(BUNDLE_KEY_ANSWERED_QUESTIONS_LIST, this.answeredQuestions);
        // State is written before calling super so it is stored with the saved bundle.
        super.onSaveInstanceState(outState);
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
        // The countdown is stopped before the presenter is destroyed and nulled. Any call on
        // presenter after this point would throw.
        presenter.stopCountDown();
        super.onDestroy();
        presenter.destroy();
        presenter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        return handled;
    }

    /** Updates views with quiz questions and respective answers. Loads the first question. */
    public void loadView(List<QuizQuestion> quizzes) {
        // questionsSize keeps the count from the initial load and never shrinks as questions are
        // removed, so progress always reads answered / total.
        questionsSize = quizzes.size();
        quizProgressTV.setText(getString(R.string.quiz_progress_questions, answeredQuestions.size(), questionsSize));
        // Copied into an ArrayList because the list is mutated by submit and skip and must be
        // saved as a parcelable list.
        questions = new ArrayList<>(quizzes);
        loadQuestion(0);
    }

    public void loadViewOnSavedInstanceState() {
        quizProgressTV.setText(getString(R.string.quiz_progress_questions, answeredQuestions.size(), questionsSize));
        loadQuestion(0);
    }

    public void showContainer() {
        quizContent.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        quizContent.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        loadingBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showSnackBar(String msg) {
        Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
    }

    /** Updates views with the respective question and answers. */
    public void loadQuestion(int position) {
        // Question and answer texts may contain HTML markup, rendered through Html.fromHtml.
        Spanned formattedStringQuestion = Html.fromHtml(questions.get(position).getQuestion());
        questionTV.setText(formattedStringQuestion);
        questionsLayout.removeAllViews(); // Clear previous question answers
        List<QuizAnswer> answers = new ArrayList<>(questions.get(position).getAnswers());
        int countCorrectAnswers = getCountCorrectAnswers(answers);
        answersTitleTV.setText(getResources().getQuantityString(R.plurals.quiz_answers_title, countCorrectAnswers));
        addAnswers(countCorrectAnswers, answers);
    }

    /** Calculates the number of correct answers for a question (If 1 then = single choice = radio group, if > 1 then = multiple choice = checkbox). */
    private int getCountCorrectAnswers(List<QuizAnswer> answers) {
        int countCorrectAnswers = 0;

        // The correct flag is a string, and only "1" counts as correct. A null flag throws on
        // equals.
        for (int i = 0; i < answers.size(); i++)
            if (answers.get(i).getIsCorrect().equals("1"))
                countCorrectAnswers++;

        return countCorrectAnswers;
    }

    /** Adds programmatic answers and respective choice list (if single choice only one answer is possible = radio button, multiple choice means multiple answers = check box) to make the question. */
    private void addAnswers(int countCorrectAnswers, List<QuizAnswer> answers) {
        // Generic choice (check, radio)
        Button button = null;

        // Create radio group to set n radio button answers (if single choice)
        RadioGroup rg = new RadioGroup(this);

        for (int i = 0; i < answers.size(); i++) {
            // Zero or one correct answer gives radio buttons, more than one gives checkboxes. A
            // question with no correct answer is therefore shown as single choice.
            if (countCorrectAnswers > 1)
                button = new AppCompatCheckBox(this);
            else {
                // Set layout to vertical (radio button alignment - one after another)
                rg.setOrientation(LinearLayout.VERTICAL); // Now RG has n (i) RadioButtons
                button = new AppCompatRadioButton(this);
            }

            if (answers.get(i).getAnswer() != null) {
                Spanned formattedStringAnswer = Html.fromHtml(answers.get(i).getAnswer());
                button.setText(formattedStringAnswer);
            }

            // The one-argument setTextAppearance exists only from API 23 (M). Older versions need
            // the Context overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                button.setTextAppearance(this, R.style.RegularTextStyle);
            else
                button.setTextAppearance(R.style.RegularTextStyle);

            if (countCorrectAnswers > 1) {
                questionsLayout.addView(button);
            } else
                rg.addView(button);
        }

        // The group is added once, after all radio buttons, so it is the only child of
        // questionsLayout.
        if (countCorrectAnswers <= 1) questionsLayout.addView(rg);
    }

    /** Submit current question answer processing forward. If there are no question answered, then it's not possible to process forward. */
    @OnClick(R.id.quiz_submit_button)
    public void submitQuestion() {
        if (answerIsValid()) {
            // answerIsValid has already stored the per-answer results on questions.get(0), so the
            // question is moved here with its results attached.
            answeredQuestions.add(questions.get(0)); // Set answered
            quizProgressTV.setText(getString(R.string.quiz_progress_questions, answeredQuestions.size(), questionsSize));
            // For example, 3 answered of 7 gives 42.857…, which the cast truncates to 42.
            double progress = (((double) answeredQuestions.size() / questionsSize) * 100.0);
            quizProgressBar.setProgress((int) progress);
            // The question is removed only after being added to answeredQuestions, so the current
            // question is always at index 0.
            questions.remove(0); // Remove current question after answer

            if (questions.isEmpty()) { // If is the last question...
                // The countdown is stopped before leaving for the results screen.
                presenter.stopCountDown();
                setQuestionsResults();
                openQuizResultsActivity(); // Results has answered questions to be posted
            } else {
                loadQuestion(0);
            }
        } else
            Toast.makeText(this, getString(R.string.quiz_empty_answers_msg), Toast.LENGTH_LONG).show();
    }

    /** Moves the current question to the end of the list and loads the next one. */
    @OnClick(R.id.quiz_skip_button)
    public void skipQuestion() {
        QuizQuestion aux = questions.get(0);
        questions.add(questions.size(), aux);
        questions.remove(0); // Remove it from the front
        loadQuestion(0);
    }

    /** Checks if answers are valid for the current question. */
    private boolean answerIsValid() {
        boolean isValid = false;
        ArrayList<CompoundButton> answersViews = new ArrayList<>();

        // With no answers, questionsLayout has no child, so the question can never be submitted
        // and can only be skipped.
        if (questionsLayout.getChildAt(0) == null) {
            return isValid;
        } else {
            // A single-choice question has exactly one child, the RadioGroup. A multiple-choice
            // question has one CheckBox per answer directly in questionsLayout.
            if (questionsLayout.getChildAt(0) instanceof RadioGroup) {
                for (int j = 0; j < ((RadioGroup) questionsLayout.getChildAt(0)).getChildCount(); j++) {
                    CompoundButton radioButton = (CompoundButton) ((RadioGroup) questionsLayout.getChildAt(0)).getChildAt(j);
                    answersViews.add(radioButton);
                }
            } else
                for (int i = 0; i < questionsLayout.getChildCount(); i++)
                    answersViews.add((CompoundButton) questionsLayout.getChildAt(i));

            // Sets if the question is correctly answered
            for (int i = 0; i < answersViews.size(); i++) {
                CompoundButton button = answersViews.get(i);

                boolean correctlyAnswered;
                if (button.isChecked()) {
                    // Valid as soon as any option is checked. The per-answer flags below are
                    // written even when the result is invalid, and the next submit overwrites
                    // them.
                    isValid = true; // If one of the options is checked then is valid
                    // Index i of the button must match index i of the answers list. This holds
                    // only because addAnswers adds buttons in list order, one per answer,
                    // including answers with null text.
                    if (questions.get(0).getAnswers().get(i).getIsCorrect().equals("1")) { // If is correct, if + answered = correct answered
                        correctlyAnswered = true;
                    } else
                        correctlyAnswered = false; // If isn't correct, if + answered = incorrect answered
                } else {
                    if (questions.get(0).getAnswers().get(i).getIsCorrect().equals("1")) // If is correct, if not answered = incorrect answered
                        correctlyAnswered = false;
                    else
                        correctlyAnswered = true; // If isn't correct, if not answered = correct answered
                }

                questions.get(0).getAnswers().get(i).setIsCorrectlyAnswered(correctlyAnswered);
            }
        }

        return isValid;
    }

    /** Sets if the question was or not correctly answered. */
    private void setQuestionsResults() {
        // A question counts as correct only if every answer flag is true. The first false flag
        // decides it. A question with no answers keeps whatever flag it already had.
        for (int i = 0; i < answeredQuestions.size(); i++) {
            List<QuizAnswer> answersList = answeredQuestions.get(i).getAnswers();

            for (int j = 0; j < answersList.size(); j++) {
                if (answersList.get(j).isCorrectlyAnswered()) {
                    answeredQuestions.get(i).setIsCorrectlyAnswered(true);
                } else {
                    answeredQuestions.get(i).setIsCorrectlyAnswered(false);
                    break; // Breaks the inner loop
                }
            }
        }
    }

    public void openLogInActivity() {
        Intent intent = new Intent(this, LogInActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to the
        // quiz.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void openQuizResultsActivity() {
        Intent intent = new Intent(this, QuizResultsActivity.class);
        intent.putExtra("QuizActivityQuizId", quizId);
        intent.putExtra("QuizActivityQuizCourseId", quizCourseId);
        intent.putExtra("QuizActivityAnsweredQuestions", answeredQuestions);
        startActivity(intent);
        // finish() removes the quiz from the back stack, so Back on the results does not reopen a
        // finished quiz.
        finish();
    }

    public void restartTimeText() {
        quizTime.setText(getString(R.string.quiz_countdown_init));
    }

    /**
     * For example, 3725 seconds gives "1:02:05". Minutes and seconds are zero-padded, hours are
     * not.
     */
    public void updateTimeText(long secsUntilFinished) {
        int hours = (int) (secsUntilFinished / 3600);
        int minutes = (int) (secsUntilFinished / 60) % 60;
        long seconds = secsUntilFinished % 60;

        String timeLeftText = String.valueOf(hours) +
                ":" +
                (minutes < 10 ? "0" : "") + String.valueOf(minutes) +
                ":" +
                (seconds < 10 ? "0" : "") + String.valueOf(seconds);

        quizTime.setText(timeLeftText);
    }

    public void countdownIsOver() {
        // Get answered questions
        setQuestionsResults();

        // Add remaining questions not correctly answered
        for (int i = 0; i < questions.size(); i++) {
            questions.get(i).setIsCorrectlyAnswered(false);
            answeredQuestions.add(questions.get(i));
        }

        openQuizResultsActivity();
    }
}
