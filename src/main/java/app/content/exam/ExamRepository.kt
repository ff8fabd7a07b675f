package app.content.exam

import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.ca.exam.ExamAttempt
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The practice exam requests. Every call comes back unexecuted with the raw body; the exam
 * commands run it and their parsers read the body.
 */
interface ExamRepository {

    /** Starts an exam of the assessment; the body is the exam's ExamInfo. */
    fun startExam(authenticationModel: MultiAuthProvider, assessmentId: String?): Call<ResponseBody>

    /** The user's current exam as ExamInfo; an "error" field says there is none. */
    fun getExamStatus(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /** The next question of one attempt, as a single ExamQuestion. */
    fun getExamQuestions(authenticationModel: MultiAuthProvider, attemptId: String?): Call<ResponseBody>

    /** The questions of every attempt given, as one array of ExamQuestions. */
    fun submitExamAttemptsBatch(authenticationModel: MultiAuthProvider, attempts: List<ExamAttempt>): Call<ResponseBody>

    /** Sends the choices picked for one question of an attempt. */
    fun submitExamAnswer(
        authenticationModel: MultiAuthProvider,
        attemptId: String?,
        questionId: String?,
        choiceIds: List<String>
    ): Call<ResponseBody>

    /** Grades the current exam; the body is the ExamResults. */
    fun gradeExam(authenticationModel: MultiAuthProvider): Call<ResponseBody>

    /** Cancels an exam, graded or not; the body is a BadgeCancelStatus. */
    fun cancelExam(authenticationModel: MultiAuthProvider, examId: Int, grade: Boolean): Call<ResponseBody>
}
