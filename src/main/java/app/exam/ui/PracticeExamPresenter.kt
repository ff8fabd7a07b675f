/*
 * Drives a timed practice exam screen. It fetches exam status, starts or resumes an attempt, loads
 * the questions, tracks which question is shown and how many choices are picked, submits answers
 * and runs a countdown to the expiry time. Each network step goes out through startSyncAlternate
 * as a command plus an event. The reply comes back to one of the onEventMainThread handlers on the
 * main thread, and that handler triggers the next step. The usual path is fetchExamStatus, then
 * handleExamInfo, then startExam, loadQuestions, showCurrentQuestion, submitAnswer and
 * moveToNextQuestion. All request types share canRetryNetworkCommand, and every call on the view
 * is null-safe.
 */
package app.exam.ui

import android.os.CountDownTimer
import android.view.ViewGroup

import com.branera.branera.model.ca.exam.ExamInfo
import com.branera.branera.model.ca.exam.ExamQuestion
import com.branera.branera.model.ca.exam.ExamQuestionChoice
import com.branera.branera.model.ca.exam.ExamQuestionStatus
import com.branera.branera.model.ca.exam.ExamQuestionType

import analytics.event.ContentType as ContentType2
import app.ratings.ExamQuestionRating
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider

import h.d.b.e0.a.exam.BulkExamQuestionsCommand
import h.d.b.e0.a.exam.CancelExamCommand
import h.d.b.e0.a.exam.ExamStatusCommand
import h.d.b.e0.a.exam.StartExamCommand
import h.d.b.e0.a.exam.SubmitExamAnswerCommand
import app.events.exam.CancelExamEvent
import app.events.exam.ExamQuestionsEvent
import app.events.exam.ExamStatusEvent
import app.events.exam.StartExamEvent
import app.events.exam.SubmitAnswerEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.joda.time.DateTime

class PracticeExamPresenter(
        view: PracticeExamView,
        provider: SyncServiceProvider,
        coroutineContextProvider: CoroutineContextProvider,
        val submitExamAnswerCommand: SubmitExamAnswerCommand,
        val getAllExamQuestionsCommand: BulkExamQuestionsCommand,
        val startExamCommand: StartExamCommand,
        val getExamStatusCommand: ExamStatusCommand,
        val cancelExamCommand: CancelExamCommand,
        private val ratingsDialogProvider: RatingsDialog,
        val entityId: String)
    : BaseSyncPresenter<PracticeExamPresenter.PracticeExamView>(provider, view, coroutineContextProvider) {

    /**
     * Questions of the current attempt. It is replaced only when a non-empty load arrives, and
     * currentQuestion indexes into it.
     */
    private val questionList: MutableList<ExamQuestion> = mutableListOf()
    /**
     * Number of choices picked on the shown question. showQuestion resets it, and it is clamped to
     * 1 on single-answer questions.
     */
    private var answerSelectionCount: Int = 0
    /**
     * Exam set by startExam. Its attempts drive the question load, and its assessment id goes into
     * the submit event.
     */
    private var examInfo: ExamInfo? = null
    /**
     * Countdown to examInfo.expiresAt. It is cancelled before a replacement is made and on detach.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Index into questionList. Every read goes through getOrNull, so an index with no loaded
     * question is simply ignored.
     */
    private var currentQuestion = 0
    /**
     * One automatic resend, shared by every request type. A failed reply spends it. A new user
     * action, a good status reply or a cancel reply restores it.
     */
    private var canRetryNetworkCommand: Boolean = true


    /**
     * Without the cancel, onTick and onFinish would keep calling into the presenter after detach.
     */
    override fun detach() {
        super.detach()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Returns whether the current question is single-answer. On a multi-answer question, two
     * selects give a count of 2, which meets the required 2, so submit is enabled. One deselect
     * drops the count to 1 and disables submit. The count never goes below 0.
     */
    fun updateAnswerSelection(selected: Boolean): Boolean {
        if (selected) {
            answerSelectionCount++
        } else {
            if (answerSelectionCount > 0) {
                answerSelectionCount--
            }
        }
        val isSingleAnswer = questionList.getOrNull(currentQuestion)?.type == ExamQuestionType.SINGLE_ANSWER

        if (isSingleAnswer && answerSelectionCount > 1) {
            answerSelectionCount = 1
        }

        when {
            answerSelectionCount >= getRequiredAnswerCount(isSingleAnswer) -> view?.enableSubmit()
            else -> view?.disableSubmit()
        }
        return isSingleAnswer

    }

    fun restartExam() {
        canRetryNetworkCommand = true
        loadQuestions()
    }

    /**
     * An already answered question is never shown again; the search jumps to the next open one
     * instead.
     */
    fun showCurrentQuestion() {
        questionList.getOrNull(currentQuestion)?.also {
            if (it.examQuestionStatus != ExamQuestionStatus.ANSWERED) {
                showQuestion(it)
            } else {
                moveToNextQuestion()
            }
        }
    }

    /**
     * Returns null when there is no parent view or no current question. A missing id or text falls
     * back to an empty value.
     */
    fun showRatingsDialog(parentView: ViewGroup?, listener: RatingsDialog.RatingsListener?): androidx.appcompat.app.AlertDialog.Builder? {
        var dialog: androidx.appcompat.app.AlertDialog.Builder? = null
        val question = questionList.getOrNull(currentQuestion)

        if (parentView != null && question != null) {
            dialog = ratingsDialogProvider.showRatingsDialogFor(ExamQuestionRating.CA_EXAM_QUESTION, question.id
                    ?: "", question.questionText ?: "", ContentType2.PRACTICE_EXAM_QUESTION, parentView, listener)
        }
        return dialog
    }

    fun showExamTimeUp() {
        view?.showTimeExpired()
    }

    /**
     * The view is cleared and submit is disabled first, so the recount from choices the user
     * already picked has the last word. This restores submit state when a skipped question comes
     * back.
     */
    fun showQuestion(question: ExamQuestion) {
        view?.clearQuestionView()
        question.examQuestionStatus = ExamQuestionStatus.ACTIVE
        answerSelectionCount = 0
        view?.disableSubmit()

        for (choice in question.choices) {
            if (choice.isUserSelected) {
                updateAnswerSelection(true)
            }
        }
        view?.showQuestionContent(question, currentQuestion)
    }

    /**
     * The status is updated before advancing, so the view's marker and the cyclic search both see
     * the question as open, not answered.
     */
    fun skipQuestion() {
        questionList.getOrNull(currentQuestion)?.also {
            it.examQuestionStatus = ExamQuestionStatus.SKIPPED
            view?.updateQuestionStatus(it.examQuestionStatus, currentQuestion)
        }

        moveToNextQuestion()
    }

    /**
     * Multi-answer questions need at least two picked choices before submit is enabled.
     */
    fun getRequiredAnswerCount(isSingleAnswer: Boolean): Int {
        return if (isSingleAnswer) 1 else 2
    }

    /**
     * Searches cyclically, starting after currentQuestion, for the first question not ANSWERED.
     * Example with 3 questions, current 2 and statuses [ANSWERED, SKIPPED, ANSWERED]: index 0 is
     * skipped over and the search stops at 1. If every question is answered, the search comes back
     * to currentQuestion and the exam ends.
     */
    fun moveToNextQuestion() {
        var startedAt = currentQuestion
        var nextQuestion: ExamQuestion?
        do {
            startedAt++
            if (startedAt >= questionList.size) {
                startedAt = 0
            }
            nextQuestion = questionList.getOrNull(startedAt)

            // Wrapped around with every question answered
            if (nextQuestion?.examQuestionStatus == ExamQuestionStatus.ANSWERED && startedAt == currentQuestion) {
                showExamTimeUp()
                return
            }

        } while (nextQuestion?.examQuestionStatus == ExamQuestionStatus.ANSWERED)

        currentQuestion = startedAt

        // nextQuestion is null only when the list is empty, and then showCurrentQuestion does
        // nothing.
        nextQuestion?.let {
            showQuestion(it)
        } ?: showCurrentQuestion()


    }

    fun retryExamStart() {
        canRetryNetworkCommand = true
        requestExamStart()
    }

    private fun requestExamStart() {
        startExamCommand.entity = entityId
        startSyncAlternate(StartExamEvent(), listOf(startExamCommand))
    }


    /**
     * The question is marked ANSWERED before the server replies. That way moveToNextQuestion, run
     * on success, passes over it. The command carries the question's attemptId and the picked
     * choices.
     */
    fun submitAnswer(answers: List<ExamQuestionChoice>) {
        view?.showSubmitting()
        canRetryNetworkCommand = true

        questionList.getOrNull(currentQuestion)?.also {
            it.examQuestionStatus = ExamQuestionStatus.ANSWERED
        }

        view?.updateQuestionStatus(ExamQuestionStatus.ANSWERED, currentQuestion)

        submitExamAnswerCommand.attemptId = questionList.getOrNull(currentQuestion)?.attemptId
        submitExamAnswerCommand.entity = answers
        sendSubmitAnswer()
    }

    /**
     * The SubmitAnswerEvent handler resends this once with the same command fields.
     */
    private fun sendSubmitAnswer() {
        startSyncAlternate(SubmitAnswerEvent(examInfo?.assessment?.id
                ?: ""), listOf(submitExamAnswerCommand))
    }

    fun cancelExam(exam: ExamInfo?) {
        // The exam to cancel: the one offered, else the one running (the command names exam 1 when unset).
        cancelExamCommand.entity = (exam ?: examInfo)?.id
        // The event id is taken only from the argument, not from examInfo.
        startSyncAlternate(CancelExamEvent(exam?.assessment?.id ?: ""), listOf(cancelExamCommand))
    }


    /**
     * onTick reports whole seconds left, so 90,500 ms shows as 90.
     */
    inner class ExamCountdownTimer(private val until: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            showExamTimeUp()
        }

        override fun onTick(millisUntilFinished: Long) {
            view?.updateTimer(millisUntilFinished / 1000)
        }

    }

    /**
     * The timer length is expiresAt minus now. An expiry 30 minutes ahead gives 1,800,000 ms,
     * ticking every 1000 ms. With no expiresAt there is no timer. The index goes back to 0, and
     * showCurrentQuestion then skips ahead past answered questions.
     */
    fun startExam(examInfo: ExamInfo?) {
        this.examInfo = examInfo
        view?.showExamInfo(examInfo)
        countDownTimer?.cancel()
        countDownTimer = null
        examInfo?.expiresAt?.also {
            val duration = it.millis - DateTime.now().millis
            countDownTimer = ExamCountdownTimer(duration, duration, 1000)
            countDownTimer?.start()
        }

        currentQuestion = 0


        loadQuestions()
    }

    fun useExam(examToUse: ExamInfo) {
        startExam(examToUse)
    }

    fun fetchExamStatus() {
        startSyncAlternate(ExamStatusEvent(), listOf(getExamStatusCommand))
    }

    /**
     * Requests the questions of the running exam's attempts. The reply arrives in the
     * ExamQuestionsEvent handler.
     */
    fun loadQuestions() {
        view?.showLoading()
        getAllExamQuestionsCommand.entity = examInfo?.attempts
        startSyncAlternate(ExamQuestionsEvent(), listOf(getAllExamQuestionsCommand))
    }

    /**
     * An error containing any of "has", "no", "active" or "attempt", in any case, sends a new
     * start request and stops. Otherwise, with an assessment id: if entityId is blank or differs,
     * details are shown for the user. If it matches and there is no error, the exam runs. If it
     * matches with an error, a start is requested.
     */
    private fun handleExamInfo(info: ExamInfo) {
        info.error?.let {
            if ((it.toLowerCase().contains("has".toRegex())
                            || it.toLowerCase().contains("no".toRegex())
                            || it.toLowerCase().contains("active".toRegex())
                            || it.toLowerCase().contains("attempt".toRegex()))) {
                retryExamStart()
                return
            }
        }

        info.assessment?.id?.also { examId ->
            if (entityId.isBlank() || entityId != examId) {
                view?.showExamDetails(info)
                return
            } else if (info.error.isNullOrBlank()) {
                useExam(info)
            } else {
                startExamCommand.entity = entityId
                startSyncAlternate(StartExamEvent(), listOf(startExamCommand))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ExamQuestionsEvent) {
        when (event.isSuccessful) {
            true -> {
                // Loaded questions replace questionList. Choices are put in ascending
                // examChoiceOrder. An empty result is reloaded once before an error is shown.
                event.examQuestions.let {
                    if (it.isNotEmpty()) {
                        questionList.clear()
                        questionList.addAll(it)

                        for (question in questionList) {
                            if (question.choices.size > 1) {
                                // Lists of zero or one choice are left as they are.
                                question.choices.sortWith(getAnswerComparator())
                            }
                        }
                        showCurrentQuestion()
                    } else if (canRetryNetworkCommand) {
                        canRetryNetworkCommand = false
                        loadQuestions()
                    } else {
                        view?.showError()
                    }
                }
            }
            else -> event.syncResult?.syncInvalidDataResult?.let {
                // The pattern is an alternation, so any one of the three words means the attempt
                // is over and ends the exam.
                if (it.toLowerCase().contains("question|limit|reached".toRegex())) {
                    showExamTimeUp()
                    return
                } else {
                    view?.showError()
                }
            } ?: view?.showError()
        }
    }

    /**
     * A successful reply with no exam info is handled like a failure: one re-fetch, then a network
     * error. A usable reply restores the retry flag, so later requests get their own resend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ExamStatusEvent) {
        when (event.isSuccessful) {
            true -> {
                event.getExamInfo()?.also {
                    canRetryNetworkCommand = true
                    handleExamInfo(it)
                } ?: if (canRetryNetworkCommand) {
                    canRetryNetworkCommand = false
                    fetchExamStatus()
                } else {
                    view?.showNetworkError()
                }
            }

            false -> {
                if (canRetryNetworkCommand) {
                    canRetryNetworkCommand = false
                    fetchExamStatus()
                } else {
                    view?.showNetworkError()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: StartExamEvent) {
        when (event.isSuccessful) {
            true -> {
                // The exam info may be null. startExam then shows it without a timer and loads
                // questions without attempts.
                startExam(event.getExamInfo())
            }
            false -> {
                if (canRetryNetworkCommand) {
                    canRetryNetworkCommand = false
                    requestExamStart()
                } else {
                    view?.showStartError()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SubmitAnswerEvent) {
        when (event.isSuccessful) {
            // Success advances past the answered question. A failure resends once, then reports
            // the error.
            true -> moveToNextQuestion()
            else -> if (canRetryNetworkCommand) {
                canRetryNetworkCommand = false
                sendSubmitAnswer()
            } else {
                view?.showSubmitError()
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CancelExamEvent) {
        // The flag is reset first so the status fetch that follows gets its own retry.
        canRetryNetworkCommand = true
        if (!event.entityId.isBlank()) {
            fetchExamStatus()
        } else {
            view?.showCancelFailed()
        }
    }

    /**
     * Orders choices by examChoiceOrder. compareValues puts a null order before any value.
     */
    private class AnswerChoiceOrderComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            return compareValues((p0 as ExamQuestionChoice).examChoiceOrder, (p1 as ExamQuestionChoice).examChoiceOrder)
        }
    }

    private fun getAnswerComparator() = AnswerChoiceOrderComparator<ExamQuestionChoice>()

    /**
     * Screen callbacks. position and currentQuestion are indexes into questionList.
     */
    interface PracticeExamView {


        fun showExamInfo(examInfo: ExamInfo?)
        fun showLoading()
        fun showError()
        fun showNetworkError()
        fun showSubmitting()
        fun showExamDetails(exam: ExamInfo)
        fun showCancelFailed()
        fun showQuestionContent(question: ExamQuestion, currentQuestion: Int)
        fun updateTimer(seconds: Long)
        fun enableSubmit()
        fun disableSubmit()
        fun showTimeExpired()
        fun clearQuestionView()
        fun updateQuestionStatus(status: ExamQuestionStatus, position: Int)
        fun showStartError()
        fun showSubmitError()
        fun disableSkipButton()
    }
}
