/*
 * Builds the practice exam requests of the assessment engine. Each repository method resolves a
 * path template against the AssessmentEngineService endpoint and fills its placeholders from the
 * given ids. It then passes the full URL and the auth0 token to the Retrofit ExamService and
 * returns the Call unexecuted. ExamService fixes only the HTTP verb and where each argument goes;
 * the address, header and body all come from this class. No state is kept between calls, and the
 * token is read from the auth provider on every call.
 */
package app.content.exam

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.util.makeParam
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.branera.model.ca.exam.ExamAttempt
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The practice exam client of the assessment engine. The auth0 token goes in the Authorization
 * header; a null id fills its path segment with an empty string.
 */
class ExamApi(examsService: ExamService, mapper: ObjectMapper, urlResolver: UrlResolver) :
        BaseApiClient<ExamApi.ExamService>(examsService, mapper, urlResolver),
        ExamRepository {

    /**
     * A POST on startExamPath: assessmentId "42" resolves to .../assessments/42/exams. The token
     * goes in the header as is, with no "Bearer " prefix.
     */
    override fun startExam(authenticationModel: MultiAuthProvider, assessmentId: String?): Call<ResponseBody> =
            service.startExam(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, startExamPath, assessmentId.makeParam("assessmentId")),
                    authenticationModel.auth0AuthenticationModel.authenticationString)

    /**
     * No ids are needed, because the fixed path /exams/current is resolved unchanged, so only the
     * token differs between users.
     */
    override fun getExamStatus(authenticationModel: MultiAuthProvider): Call<ResponseBody> =
            service.getExamStatus(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, examStatusPath),
                    authenticationModel.auth0AuthenticationModel.authenticationString)

    /**
     * A GET on examQuestionPath: attemptId "a1" resolves to .../attempts/a1/question.
     */
    override fun getExamQuestions(authenticationModel: MultiAuthProvider, attemptId: String?): Call<ResponseBody> =
            service.getExamQuestion(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, examQuestionPath, attemptId.makeParam("attemptId")),
                    authenticationModel.auth0AuthenticationModel.authenticationString)

    /**
     * Goes through the service's getAttemptsQuestions, which posts the whole attempts list as the
     * request body. The path has no placeholders.
     */
    override fun submitExamAttemptsBatch(authenticationModel: MultiAuthProvider, attempts: List<ExamAttempt>): Call<ResponseBody> =
            service.getAttemptsQuestions(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, attemptsQuestionsPath),
                    authenticationModel.auth0AuthenticationModel.authenticationString,
                    attempts)

    /**
     * Both placeholders are filled: attempt "a1" and question "q9" give
     * .../attempts/a1/questions/q9/answer. An empty choiceIds list still sends the choice_ids
     * field.
     */
    override fun submitExamAnswer(
            authenticationModel: MultiAuthProvider,
            attemptId: String?,
            questionId: String?,
            choiceIds: List<String>
    ): Call<ResponseBody> =
            service.submitAnswer(
                    urlProvider.resolveUrl(
                            ServiceEndpoint.AssessmentEngineService,
                            submitAnswerPath,
                            attemptId.makeParam("attemptId"),
                            questionId.makeParam("questionId")),
                    authenticationModel.auth0AuthenticationModel.authenticationString,
                    AnswerDto(choiceIds))

    /**
     * A POST with no ids and no body, on the fixed path /exams/current/grade.
     */
    override fun gradeExam(authenticationModel: MultiAuthProvider): Call<ResponseBody> =
            service.gradeExam(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, gradeExamPath),
                    authenticationModel.auth0AuthenticationModel.authenticationString)

    /**
     * examId 7 resolves to .../exams/7/cancel. With grade false, Retrofit then appends
     * ?grade=false.
     */
    override fun cancelExam(authenticationModel: MultiAuthProvider, examId: Int, grade: Boolean): Call<ResponseBody> =
            service.cancelExam(
                    urlProvider.resolveUrl(ServiceEndpoint.AssessmentEngineService, cancelExamPath, examId.makeParam("examId")),
                    authenticationModel.auth0AuthenticationModel.authenticationString,
                    grade)

    /**
     * The choices picked for one question, sent as {"choice_ids": [...]}.
     */
    data class AnswerDto(@get:JsonProperty("choice_ids") val choiceIds: List<String> = emptyList())

    /**
     * Each {name} placeholder here matches the name passed to makeParam by its caller. Keep the
     * two in step when either one changes.
     */
    companion object {
        const val startExamPath = "/assessments/{assessmentId}/exams"
        const val examStatusPath = "/exams/current"
        const val examQuestionPath = "/attempts/{attemptId}/question"
        const val attemptsQuestionsPath = "/attempts/questions"
        const val submitAnswerPath = "/attempts/{attemptId}/questions/{questionId}/answer"
        const val gradeExamPath = "/exams/current/grade"
        const val cancelExamPath = "/exams/{examId}/cancel"
    }

    interface ExamService {

        @POST
        fun startExam(@Url url: String,
                      @Header("Authorization") auth: String): Call<ResponseBody>

        @GET
        fun getExamStatus(@Url url: String,
                          @Header("Authorization") auth: String): Call<ResponseBody>

        @GET
        fun getExamQuestion(@Url url: String,
                            @Header("Authorization") auth: String): Call<ResponseBody>

        @POST
        fun getAttemptsQuestions(@Url url: String,
                                 @Header("Authorization") auth: String,
                                 @Body attempts: List<ExamAttempt>): Call<ResponseBody>

        @POST
        fun submitAnswer(@Url url: String,
                         @Header("Authorization") auth: String,
                         @Body answer: AnswerDto): Call<ResponseBody>

        @POST
        fun gradeExam(@Url url: String,
                      @Header("Authorization") auth: String): Call<ResponseBody>

        @POST
        fun cancelExam(@Url url: String,
                       @Header("Authorization") auth: String,
                       @Query("grade") grade: Boolean): Call<ResponseBody>
    }
}
