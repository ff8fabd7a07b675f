/*
 * Implements CertificateApi by turning each call into a request on the Retrofit
 * CertificateService. Every method builds a full URL for the user profile service from one of the
 * path constants through urlProvider.resolveUrl. It sends the authentication string of the auth0
 * model inside the MultiAuthProvider as the Authorization header. For writes it builds the body
 * with UserCertificateCreateDto.fromCertificate. The returned Call is not executed here; the
 * caller decides when to execute or enqueue it.
 */
package api.certificates

import api.certificates.CertificateApi.UserCertificateCreateDto
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.user.profile.TypedApiClient
import app.util.makeParam
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.certificates.UserCertificate
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

class CertificateApiImpl(
  service: CertificateService,
  objectMapper: ObjectMapper,
  urlProvider: UrlResolver
): TypedApiClient<CertificateApiImpl.CertificateService>(service, objectMapper, urlProvider), CertificateApi {

    /**
     * Lists the user's own certificates. The fixed 10000 is sent as the per_p query value on every
     * call, and nothing here asks for a further page.
     */
    override fun getUserCertificates(authenticationModel: MultiAuthProvider) =
        service.getUserCertificates(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, certificatePath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            10000
        )

    /**
     * POSTs to the same collection path that getUserCertificates reads. The certificate's own id
     * is not in the body, only its type id, provider and date.
     */
    override fun createUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificate: UserCertificate?
    ) =
        service.createUserCertificate(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, certificatePath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserCertificateCreateDto.fromCertificate(certificate)
        )
    /**
     * PUTs to the per-certificate path. certificate.id is given to makeParam under the name
     * certificateId, the same name as the placeholder in specificCertificatePath. The body is
     * built exactly as for create.
     */
    override fun updateUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificate: UserCertificate?
    ) =
        service.updateUserCertificate(
            urlProvider.resolveUrl(
                ServiceEndpoint.UserProfileService,
                specificCertificatePath,
                makeParam(certificate?.id,"certificateId")
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            UserCertificateCreateDto.fromCertificate(certificate)
        )

    /**
     * Takes a bare id instead of a certificate and sends no body. It uses the same per-certificate
     * path and placeholder name as updateUserCertificate.
     */
    override fun deleteUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificateId: String?
    ) =
        service.deleteUserCertificate(
            urlProvider.resolveUrl(
                ServiceEndpoint.UserProfileService,
                specificCertificatePath,
                makeParam(certificateId,"certificateId")
            ),
            authenticationModel.auth0AuthenticationModel.authenticationString
        )

    /**
     * Reads the certificate catalogue path rather than the user's collection, with the same per_p
     * value of 10000.
     */
    override fun getAllCertificates(authenticationModel: MultiAuthProvider) =
        service.getAllCertificates(
            urlProvider.resolveUrl(ServiceEndpoint.UserProfileService, allCertificatesPath),
            authenticationModel.auth0AuthenticationModel.authenticationString,
            10000
        )

    /**
     * The paths are relative and reach the service only through resolveUrl. The {certificateId}
     * name matches the name that the update and delete methods pass to makeParam.
     */
    companion object {
        const val certificatePath = "/user_certificates"
        const val specificCertificatePath = "/user_certificates/{certificateId}"
        const val allCertificatesPath = "/certificates"
    }

    interface CertificateService {
        @GET
        fun getUserCertificates(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Query("per_p") pageSize: Int
        ): Call<ResponseBody>

        @POST
        fun createUserCertificate(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body createRequest: CertificateApi.UserCertificateCreateDto
        ): Call<ResponseBody>

        @PUT
        fun updateUserCertificate(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Body updateRequest: CertificateApi.UserCertificateCreateDto
        ): Call<ResponseBody>

        @DELETE
        fun deleteUserCertificate(
            @Url url: String,
            @Header("Authorization") auth: String
        ): Call<ResponseBody>

        @GET
        fun getAllCertificates(
            @Url url: String,
            @Header("Authorization") auth: String,
            @Query("per_p") pageSize: Int
        ): Call<ResponseBody>
    }
}
