/*
 * Declares the certificate calls of the user profile service and the body sent when a user
 * certificate is created or updated. Each call takes the caller's MultiAuthProvider and returns a
 * Retrofit Call that has not run yet, carrying a raw ResponseBody that the caller must execute and
 * parse itself. UserCertificateCreateDto.fromCertificate turns a domain UserCertificate into the
 * three fields that go on the wire.
 */
package api.certificates

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.profile.certificates.UserCertificate
import okhttp3.ResponseBody
import retrofit2.Call

interface CertificateApi {
    fun getUserCertificates(authenticationModel: MultiAuthProvider): Call<ResponseBody>
    fun createUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificate: UserCertificate?
    ): Call<ResponseBody>
    fun updateUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificate: UserCertificate?
    ): Call<ResponseBody>
    fun deleteUserCertificate(
        authenticationModel: MultiAuthProvider,
        certificateId: String?
    ): Call<ResponseBody>
    fun getAllCertificates(
        authenticationModel: MultiAuthProvider
    ): Call<ResponseBody>

    /**
     * Jackson takes the JSON keys from the getter annotations, so the DTO is serialized as
     * certificate_id, provider and date.
     */
    data class UserCertificateCreateDto(
        @get:JsonProperty("certificate_id")
        val certificateId: String? = null,
        @get:JsonProperty("provider")
        val provider: String? = null,
        @get:JsonProperty("date")
        val date: String? = null
    ) {
        companion object {
            // Prefers the id of the attached certificate type, falling back to the stored type id
            fun fromCertificate(certificate: UserCertificate?): UserCertificateCreateDto {
                // A null certificate gives a DTO whose three fields are all null. The date goes
                // out as its toString text, so its format is whatever that type prints.
                return UserCertificateCreateDto(
                    certificateId = certificate?.certificateType?.id ?: certificate?.certificateTypeId,
                    provider = certificate?.provider,
                    date = certificate?.date?.toString()
                )
            }
        }
    }
}
