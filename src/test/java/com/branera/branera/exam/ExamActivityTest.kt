package com.branera.branera.exam

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.exam.results.ExamResultsActivity
import com.branera.core.widget.CircularProgressBar
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A practice exam of the example data (assessment a1: q1 single, q2 two answers, q3 single; 30 minutes). */
@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {
    private var token = ""

    /** Signed in, the exam screen opened for a1 as the dashboard and the syllabus open it; its first question shown. */
    private fun exam(): Activity {
        token = StudySignIn.signIn()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // a finger, not a d-pad: nothing takes focus
        val exam = Robolectric.buildActivity(ExamActivity::class.java, ExamActivity.createIntent(StudySignIn.main, "a1")).setup().get()
        ProgramRun.waitFor(exam, "the first question") { "Which is a region?" in texts(exam) }
        return exam
    }

    private fun texts(activity: Activity) = ProgramRun.texts(activity.window.decorView)

    /** Ticks the choices with these texts, then Submit; waits for the next question (or the end). */
    private fun answer(exam: Activity, vararg choices: String) {
        val list = exam.findViewById<RecyclerView>(R.id.activity_practice_exam_recyclerview)
        val question = exam.findViewById<TextView>(R.id.activity_practice_exam_current_question).text.toString()
        choices.forEach { choice -> (0 until list.childCount).map { list.getChildAt(it) }.first { choice in ProgramRun.texts(it) }.performClick() }
        exam.findViewById<View>(R.id.activity_practice_exam_footer_submit_answer).performClick()
        ProgramRun.waitFor(exam, "the answer to \"$question\" sent") { exam.isFinishing || exam.findViewById<TextView>(R.id.activity_practice_exam_current_question).text != question }
    }

    private fun results(exam: Activity): Activity {
        ProgramRun.waitFor(exam, "the exam ended") { exam.isFinishing }
        val next = shadowOf(exam).nextStartedActivity
        assertEquals(ExamResultsActivity::class.java.name, next.component!!.className)
        return ProgramRun.start(next).also { r -> ProgramRun.waitFor(r, "the graded score") { texts(r).any { it.endsWith("%") } } }
    }

    /** The overall score in the results screen's ring, and the texts beside it. */
    private fun shown(results: Activity) = texts(results) + "${results.findViewById<CircularProgressBar>(R.id.activity_exam_results_overall_grade_view).text}"

    /** The stand-in's current exam, as the app asks for it. */
    private fun serverExam() = ObjectMapper().readTree(OkHttpClient().newCall(Request.Builder()
        .url("https://aeprod.learnhub.example/api/v1/exams/current").header("Authorization", "Bearer $token").build()).execute().body()!!.string())

    @Test
    fun answeringEveryQuestionShowsTheScoreTheServerGraded() = ProgramRun.withServer {
        val exam = exam()
        answer(exam, "A geographic area")            // right
        answer(exam, "Object storage", "A keyboard") // wrong: the two storage services were right
        answer(exam, "Replication")                  // right
        val shown = shown(results(exam))
        // Concepts 1 of 2 (50), Operations 1 of 1 (100), weighted 50/50: 75, over the pass mark of 70
        assertTrue(shown.toString(), "75.0%" in shown && shown.contains(exam.getString(R.string.content_exam_results_pass_title)))
    }

    @Test
    fun cancellingEndsTheAttempt() = ProgramRun.withServer {
        val exam = exam()
        assertEquals("in_progress", serverExam().path("status").asText())
        exam.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ProgramRun.waitFor(exam, "the screen closed") { exam.isFinishing }
        assertTrue(serverExam().path("error").asText().isNotEmpty())
    }

    @Test
    fun theTimerRunningOutSubmitsTheExam() = ProgramRun.withServer {
        val exam = exam()
        answer(exam, "A geographic area")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        // q1 right, nothing else answered: Concepts 50, Operations 0
        val shown = shown(results(exam))
        assertTrue(shown.toString(), "25.0%" in shown && shown.contains(exam.getString(R.string.content_exam_results_fail_title)))
    }
}
