/*
 * Runs a practice exam screen as the view half of a presenter. The presenter (ExamController2)
 * calls the overridden methods here to show exam info, questions, the timer, loading dialogs and
 * retryable snackbar errors. Answer taps, skip and submit are passed back to it. Kodein builds the
 * presenter and two list adapters, passing the badge id read from the launching intent. onCreate
 * wires listeners and then calls fetchExamStatus to start the flow, and onDestroy detaches the
 * presenter.
 */
package com.branera.branera.exam

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.branera.core.StaticCore
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.dialog.showDialog
import app.ratings.Rateable
import app.ratings.dialog.RatingsDialog
import h.d.a.n0.rating.RatingItemClickedListener
import app.util.AppUtils
import app.deletable.setItemOnClick
import app.exam.ui.PracticeExamPresenter as ExamController2
import app.exam.ui.ExamChoiceAdapter as ExamAnswerListAdapter
import app.exam.ui.QuestionListAdapter as ExamQuestionListAdapter
import app.exam.ui.ExamChoiceViewHolder2 as AnswerViewHolder
import app.util.LayoutType
import com.branera.core.util.RecyclerViewInitializer
import app.util.TimeFormat
import app.util.SnackbarHelper as ViewUtils
import com.branera.branera.R
import app.analytics.practice.PracticeExamViewedBySearchEvent
import app.analytics.practice.PracticeExamViewedBySelectEvent
import app.analytics.practice.PracticeExamViewedEvent
import com.branera.branera.exam.results.ExamResultsActivity
import com.branera.branera.model.ca.exam.ExamInfo
import com.branera.branera.model.ca.exam.ExamQuestion
import com.branera.branera.model.ca.exam.ExamQuestionChoice
import com.branera.branera.model.ca.exam.ExamQuestionStatus
import com.branera.branera.model.ca.exam.ExamQuestionType
import kotlinx.android.synthetic.main.activity_practice_exam.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class ExamActivity : BaseActivity(), ExamController2.PracticeExamView {

    override fun showStartError() {
        // Indefinite snackbar whose OK action asks the presenter to retry starting the exam; it
        // stays until tapped or replaced by another snackbar.
        showSnackbar(R.string.content_practice_exam_problem_starting_exam, Snackbar.LENGTH_INDEFINITE, View.OnClickListener { controller.retryExamStart() })
    }

    override fun showCancelFailed() {
        // A failed cancel still closes the screen.
        finish()
    }

    override fun disableSubmit() {
        // Safe calls because synthetic view accessors return null when the view is not in the
        // current layout; grey text marks the disabled state, and enableSubmit reverses both.
        activity_practice_exam_footer_submit_answer?.isEnabled = false
        activity_practice_exam_footer_submit_answer?.setTextColor(Color.LTGRAY)
    }

    override fun enableSubmit() {
        activity_practice_exam_footer_submit_answer?.isEnabled = true
        activity_practice_exam_footer_submit_answer?.setTextColor(Color.BLACK)
    }

    override fun clearQuestionView() {
        // Only undoes disableSkipButton; the submit button keeps whatever state it had.
        activity_practice_exam_footer_skip_question?.isEnabled = true
        activity_practice_exam_footer_skip_question?.setTextColor(Color.BLACK)
    }

    override fun showTimeExpired() {
        // Finishing after starting the results screen keeps back navigation from returning to the
        // expired exam.
        startActivity(Intent(this, ExamResultsActivity::class.java))
        finish()
    }

    override fun showSubmitError() {
        // The retry reads the adapter's selection when OK is tapped, not the selection at the time
        // of the failure.
        showSnackbar(R.string.content_practice_exam_problem_submitting_answer, Snackbar.LENGTH_INDEFINITE, View.OnClickListener { controller.submitAnswer(answerListAdapter.selectedChoices) })
    }

    /**
     * All three analytics events wrap the nullable currentExamInfo field as it stands when they
     * are built.
     */
    override fun getAnalyticsBySearchEvent(): TrackedEvent?
        = PracticeExamViewedBySearchEvent(currentExamInfo)

    override fun getAnalyticsBySelectEvent(): TrackedEvent?
        = PracticeExamViewedBySelectEvent(currentExamInfo)

    override val viewedEvent: TrackedEvent
        get() = PracticeExamViewedEvent(currentExamInfo)

    override val contentViewId = R.layout.activity_practice_exam

    override fun getLayoutResId(): Int
        = contentViewId

    /**
     * Bindings are built on first injection and extend the parent container without permitting
     * overrides; each delegated property below resolves once, so the activity holds one presenter
     * and one of each adapter.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein, false)
        // The presenter gets this activity as its view, eight injected dependencies, and the badge
        // id from the intent.
        bind<ExamController2>() with provider { ExamController2(this@ExamActivity, instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance(), badgeRemoteId) }
        bind<ExamAnswerListAdapter>() with provider { ExamAnswerListAdapter(primaryColor, primaryTextColor) }
        bind<ExamQuestionListAdapter>() with provider { ExamQuestionListAdapter(primaryColor, primaryTextColor, instance()) }
    }
    private val controller: ExamController2 by instance()
    private val answerListAdapter: ExamAnswerListAdapter by instance()
    private val questionListAdapter: ExamQuestionListAdapter by instance()
    /**
     * Read from the intent on every access, falling back to an empty string when the extra is
     * absent.
     */
    private val badgeRemoteId: String
        get() = intent?.getStringExtra(BADGE_REMOTE_ID) ?: ""

    /**
     * Lazy, so the color is resolved with this activity as context only when an adapter is first
     * built.
     */
    private val primaryColor by lazy {
        StaticCore.getPrimaryBlue(this)
    }

    private val primaryTextColor by lazy {
        StaticCore.getWhite()
    }

    var currentExamInfo: ExamInfo? = null

    // When set, no loading dialog is shown
    var isTesting = false

    /**
     * Offered when an exam is already in progress: the positive button cancels that exam and the
     * negative button resumes it through useExam.
     */
    override fun showExamDetails(examToUse: ExamInfo) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.content_practice_exam_already_in_progress_title)
        builder.setMessage(R.string.content_practice_exam_already_in_progress_message)
        builder.setPositiveButton(R.string.content_practice_exam_already_in_progress_positive) { dialogInterface, _ ->
            dialogInterface.dismiss()
            controller.cancelExam(examToUse)
        }
        builder.setNegativeButton(R.string.content_practice_exam_already_in_progress_negative) { dialogInterface, _ ->
            dialogInterface.dismiss()
            controller.useExam(examToUse)
        }
        showDialog(builder)
    }

    /**
     * A null exam only shows a toast and leaves every view as it was.
     */
    override fun showExamInfo(it: ExamInfo?) {
        if (it == null) {
            Toast.makeText(this, R.string.error_loading_exam, Toast.LENGTH_LONG).show()
            return
        }
        activity_practice_exam_title?.apply {
            text = it.assessment?.name ?: "<Error loading name>" //TODO: localize
        }
        activity_practice_exam_question_time_remaining_title?.let {
            ViewUtils.setVisibilityIfNeeded(it, View.VISIBLE)
        }
        it.expiresAt?.let {
            questionListAdapter.examEndTime = it
        }

        //show main content if it is still hidden
        if (activity_practice_exam_title_cardview?.alpha == 0F) {
            activity_practice_exam_title_cardview?.animate()?.alpha(1F)?.start()
            activity_practice_exam_questionlist?.animate()?.alpha(1F)?.start()
            activity_practice_exam_question_cardview?.animate()?.alpha(1F)?.start()
        }

        // Builds one placeholder row per question with status NONE and time 0L; a questionCount of
        // 3 gives rows 0, 1 and 2, which also sets the item count used for the "x of y" label.
        it.questionCount?.toInt()?.let {
            val set = mutableListOf<ExamQuestionListAdapter.QuestionListAdapterModel>()
            for (i in 0 until it) {
                set.add(ExamQuestionListAdapter.QuestionListAdapterModel(i, ExamQuestionStatus.NONE, 0L))
            }
            questionListAdapter.refreshList(set)
        }
    }

    override fun showError() {
        // Retry restarts the whole exam rather than refetching just the question.
        showSnackbar(R.string.content_practice_exam_problem_loading_question, Snackbar.LENGTH_INDEFINITE, View.OnClickListener { controller.restartExam() })
    }

    override fun updateQuestionStatus(status: ExamQuestionStatus, position: Int) {
        questionListAdapter.updateQuestionStatus(position, status)
    }

    override fun showNetworkError() {
        // Retry repeats the same status fetch that onCreate starts with.
        showSnackbar(R.string.content_practice_exam_problem_loading_exam, Snackbar.LENGTH_INDEFINITE, View.OnClickListener { controller.fetchExamStatus() })
    }

    override fun showSubmitting() {
        showLoadingDialog(R.string.content_practice_exam_submitting_answer)
    }

    override fun showLoading() {
        showLoadingDialog(R.string.content_practice_exam_getting_question)
    }

    /**
     * Dismisses the loading dialog, then marks the question's status in the strip before filling
     * in its text and choices.
     */
    override fun showQuestionContent(it: ExamQuestion, index: Int) {
        dismissDialog()
        questionListAdapter.updateQuestionStatus(index, it.examQuestionStatus)

        activity_practice_exam_current_break?.let { ViewUtils.setVisibilityIfNeeded(it, View.VISIBLE) }
        activity_practice_exam_loading?.let { ViewUtils.setVisibilityIfNeeded(it, View.GONE) }

        activity_practice_exam_current_question?.text = it.questionText
                ?: "<Error loading question text>" //TODO: localize
        // Index is zero-based, so index 4 in a 10-row list is shown as question 5 of 10.
        activity_practice_exam_current_question_number?.text = getString(R.string.content_practice_exam_question_x_of_y, index + 1, questionListAdapter.itemCount)
        // SINGLE_ANSWER gets the single-choice label and any other type the multi-choice label; a
        // null type leaves the label from the previous question untouched.
        it.type?.let { questionType ->
            activity_practice_exam_current_question_single_multi?.setBackgroundColor(primaryColor)
            activity_practice_exam_current_question_single_multi?.setTextColor(primaryTextColor)
            activity_practice_exam_current_question_single_multi?.setText(when (questionType) {
                ExamQuestionType.SINGLE_ANSWER -> R.string.content_practice_exam_question_single_choice
                else -> R.string.content_practice_exam_question_multi_choice
            })
        }
        activity_practice_exam_current_question?.visibility = View.VISIBLE

        activity_practice_exam_questionlist?.smoothScrollToPosition(index)

        // After the new choices replace the old ones, the choice list and the scroll view are
        // reset to the top so each question starts at its beginning.
        answerListAdapter.refreshList(it.choices)

        activity_practice_exam_recyclerview?.scrollToPosition(0)
        activity_practice_exam_scrollview?.scrollTo(0, 0)
        activity_practice_exam_scrollview?.fullScroll(ScrollView.FOCUS_UP)
    }

    override fun updateTimer(it: Long) {
        activity_practice_exam_question_time_remaining?.apply {
            text = TimeFormat.durationToMinutes(it)
        }
    }

    /**
     * Holds the snackbar currently shown so showSnackbar can dismiss it before making a new one.
     */
    private var snackBar: Snackbar? = null

    /**
     * Skipped entirely when isTesting is set; if a dialog already exists only its message changes,
     * so loading and submitting reuse one dialog instead of stacking two.
     */
    private fun showLoadingDialog(@StringRes messageId: Int) {
        if (isTesting) {
            return
        }
        if (dialog != null) {
            dialog?.let {
                it.findViewById<TextView>(R.id.dialog_loading_textview)?.setText(messageId)
            }
        } else {
            // Inflated against the root for layout params but not attached, since the dialog takes
            // ownership of the view.
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, activity_practice_exam_root, false)
            view.findViewById<TextView>(R.id.dialog_loading_textview)?.setText(messageId)
            val builder = AlertDialog.Builder(this)
            builder.setView(view)
            builder.setCancelable(false)
            // Submit and skip are disabled while loading; in this class only enableSubmit and
            // clearQuestionView turn them back on, both driven by the presenter.
            disableSubmit()
            disableSkipButton()
            showDialog(builder)
        }
    }

    override fun disableSkipButton() {
        activity_practice_exam_footer_skip_question?.isEnabled = false
        activity_practice_exam_footer_skip_question?.setTextColor(Color.LTGRAY)
    }

    /**
     * Does not call super, so back never closes the screen directly; confirming asks the presenter
     * to cancel with no specific exam, and a failed cancel finishes via showCancelFailed.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.content_practice_exam_quit)
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.setPositiveButton(android.R.string.yes) { dialogInterface, _ ->
            controller.cancelExam(null)
            dialogInterface.dismiss()
        }
        showDialog(builder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rating taps on a choice open a ratings dialog built by the presenter; submitting or
        // dismissing it both close it through dismissDialog.
        answerListAdapter.ratingItemClickedListener = (object : RatingItemClickedListener {
            override fun onRatingItemClicked(ratingsType: Rateable) {
                showDialog(controller.showRatingsDialog(activity_practice_exam_root, object : RatingsDialog.RatingsListener {
                    override fun onRatingsSubmitted() {
                        dismissDialog()
                    }

                    override fun onRatingsDismissed() {
                        dismissDialog()
                    }
                }))
            }
        })
        answerListAdapter.setItemOnClick(object : ItemClickListener<ExamQuestionChoice> {
            override fun itemClicked(
                data: ExamQuestionChoice?,
                itemView: EntityViewHolder<ExamQuestionChoice>
            ) {
                // toggleSelection flips the tapped choice and returns its position; when the
                // presenter returns true, every other choice is deselected so only the tapped one
                // stays selected.
                if (data != null && itemView is AnswerViewHolder) {
                    val pos = itemView.toggleSelection()
                    if (controller.updateAnswerSelection(pos)) {
                        answerListAdapter.deselectOthers(data)
                    }
                }
            }
        })
        RecyclerViewInitializer.initRecyclerView(
                this,
                activity_practice_exam_recyclerview,
                answerListAdapter
        )
        RecyclerViewInitializer.initRecyclerView(
                this,
                activity_practice_exam_questionlist,
                questionListAdapter,
                0,
                false,
                LayoutType.CENTER_SCROLL
        )
        // Returning true consumes every touch, so the user cannot scroll or tap the strip and it
        // moves only through smoothScrollToPosition.
        activity_practice_exam_questionlist?.setOnTouchListener { _, _ ->
            true
        } //Use controls to maintain list focus

        activity_practice_exam_footer_skip_question.setOnClickListener {
            controller.skipQuestion()
        }

        activity_practice_exam_footer_submit_answer.setOnClickListener {
            controller.submitAnswer(answerListAdapter.selectedChoices)
        }

        // Called last so all adapters and listeners are in place before any presenter callback
        // arrives.
        controller.fetchExamStatus()
    }

    /**
     * Dismisses any loading dialog and the previous snackbar first, so at most one of these is
     * visible at a time.
     */
    private fun showSnackbar(@StringRes message: Int, duration: Int, onClick: View.OnClickListener?) {
        dismissDialog()
        snackBar?.dismiss()
        val snackbar = Snackbar.make(activity_practice_exam_footer, message, duration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            snackbar.view.apply {
                elevation = 0f
            }
        }
        //Layout params
        snackbar.view.layoutParams = (snackbar.view.layoutParams as CoordinatorLayout.LayoutParams?)?.apply {
            setMargins(0, 0, 0, AppUtils.dpToPx(60, resources))
        }
        // The OK action runs the given retry, if any, and then dismisses the snackbar itself.
        snackbar.setAction(android.R.string.ok) {
            onClick?.onClick(it)
            snackbar.dismiss()
        }
        snackBar = snackbar
        snackbar.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy disconnects the presenter from this view once the
        // activity is gone.
        controller.detach()
    }

    companion object {

        const val BADGE_REMOTE_ID = "BADGE_REMOTE_ID"

        /**
         * A null badge id is stored as an empty string, matching the fallback in badgeRemoteId so
         * the presenter always receives a non-null string.
         */
        fun createIntent(context: Context, badgeId: String?): Intent {
            return Intent(context, ExamActivity::class.java).apply {
                val bundle = Bundle().apply {
                    this.putString(
                            BADGE_REMOTE_ID,
                            badgeId ?: ""
                    )
                }
                this.putExtras(bundle)
            }
        }
    }
}
