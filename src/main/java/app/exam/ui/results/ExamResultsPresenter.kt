/*
 * Grades the exam through the sync machinery and shows the outcome. gradeExam starts a sync with a
 * fresh GradeExamEvent and the grading command, and the event subscriber later passes the results
 * to the view.
 */
package app.exam.ui.results

import h.d.b.e0.a.exam.GradeExamCommand
import app.events.exam.GradeExamEvent
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.branera.model.ca.exam.ExamResults
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class ExamResultsPresenter(view: ExamResultsView,
                           provider: SyncServiceProvider,
                           coroutineContextProvider: CoroutineContextProvider,
                           private val gradeExamCommand: GradeExamCommand
    ): BaseSyncPresenter<ExamResultsPresenter.ExamResultsView>(provider, view, coroutineContextProvider) {

    interface ExamResultsView {
        fun displayResults(result: ExamResults)
    }

    fun gradeExam() {
        startSyncAlternate(GradeExamEvent(), listOf(gradeExamCommand))
    }

    fun showResults(result: ExamResults) {
        view?.displayResults(result)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GradeExamEvent) {
        // Runs on the main thread; events that are not finished or carry no results are ignored,
        // and a null view is skipped by the null-safe call in showResults.
        if (event.isFinished) event.getExamResults()?.let { showResults(it) }
    }
}
