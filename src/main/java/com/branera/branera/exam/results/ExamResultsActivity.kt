/*
 * Grades a practice exam when the screen is created and shows the outcome: a pass or fail
 * headline, an overall percentage in a circular gauge, and per-item results in a list. The
 * activity builds its own dependency scope, which hands itself to the presenter as the view. The
 * presenter answers gradeExam by calling displayResults. The list is wired to its adapter before
 * grading starts because displayResults pushes results into that same adapter.
 */
package com.branera.branera.exam.results

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.analytics.practice.PracticeExamResultsViewedEvent
import app.exam.ui.results.ExamResultsAdapter
import app.exam.ui.results.ExamResultsPresenter
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamResults
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class ExamResultsActivity : BaseActivity(), ExamResultsPresenter.ExamResultsView {

	override val kodein: Kodein = Kodein.lazy {
		extend(parentKodein)
		// Each binding is a provider, so every lookup builds a new object, and the delegated
		// properties below hold the instances this screen uses.
		bind<ExamResultsPresenter>() with provider {
			ExamResultsPresenter(this@ExamResultsActivity,
					instance(),
					instance(),
					instance())
		}
		bind<ExamResultsAdapter>() with provider { ExamResultsAdapter() }
	}

	override fun getPrimaryAnalyticsEvent(): TrackedEvent {
		return PracticeExamResultsViewedEvent()
	}

	override fun getLayoutResId(): Int {
		return R.layout.activity_exam_results
	}

	val controller: ExamResultsPresenter by instance()
	val listAdapter: ExamResultsAdapter by instance()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		RecyclerViewInitializer.initRecyclerView(this, findViewById<RecyclerView>(R.id.activity_exam_results_recyclerview), listAdapter)
		// The loading spinner stays visible until the presenter calls displayResults.
		controller.gradeExam()
	}

	override fun displayResults(examResults: ExamResults) {

		findViewById<ProgressBar>(R.id.activity_exam_results_loading)?.visibility = View.GONE

		// Comparing with true makes a null passed value count as a fail.
		if (examResults.passed == true) {
			findViewById<TextView>(R.id.activity_exam_results_overall_grade_title)?.setText(R.string.content_exam_results_pass_title)
			findViewById<TextView>(R.id.activity_exam_results_overall_grade_subtitle)?.setText(R.string.content_exam_results_pass_subtitle)
		} else {
			findViewById<TextView>(R.id.activity_exam_results_overall_grade_title)?.setText(R.string.content_exam_results_fail_title)
			findViewById<TextView>(R.id.activity_exam_results_overall_grade_subtitle)?.setText(R.string.content_exam_results_fail_subtitle)
		}

		findViewById<CircularProgressBar>(R.id.activity_exam_results_overall_grade_view)?.apply {
			max = 100
			// Because the gauge max is 100, the score is read as a percentage: 85 fills the ring
			// 85% and shows "85.0%", since a Float is printed.
			val percent = examResults.getOverallScore().toFloat()
			progress = percent
			text = percent.toString() + "%"
		}

		listAdapter.refreshList(examResults.results)

		findViewById<RecyclerView>(R.id.activity_exam_results_recyclerview)?.apply {
			// Jumps back to the first row so refreshed results are shown from the top.
			scrollToPosition(0)
		}
	}
}
