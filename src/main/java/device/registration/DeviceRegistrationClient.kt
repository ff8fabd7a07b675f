/*
 * Defines the registration client contract and the JSON models it exchanges. Each request model
 * wraps a ClientRegistrationRequest or a ClientRegistration under one JSON key. Both result types
 * implement AuthSession.TagProvider, so either one can be handed to a RegistrationListener.
 */
package device.registration

import android.text.TextUtils

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.auth.model.ClientRegistration
import com.branera.core.auth.model.ClientRegistrationRequest

import app.auth.AuthSession

import retrofit2.Response

interface DeviceRegistrationClient {
	fun getDeviceToken(deviceTokenRequestModel: DeviceTokenRequestModel): Response<DeviceTokenResult>
	fun registerDevice(registrationRequestModel: DeviceRegistrationRequestModel): Response<RegisterDeviceResult>

	data class DeviceTokenRequestModel(
		@get:JsonProperty("client_registration_request")
		var registrationRequest: ClientRegistrationRequest? = null
	) {

		companion object {
			 fun create(clientId: String): DeviceTokenRequestModel {
				return DeviceTokenRequestModel(ClientRegistrationRequest(clientId))
			}
		}
	}

	data class DeviceRegistrationRequestModel(
		@get:JsonProperty("client_registration")
		var registration: ClientRegistration? = null
	) {

		companion object {
			/**
			 * The strings go to ClientRegistration by position in this order, so swapping two of
			 * them still compiles but fills the wrong fields.
			 */
			fun create(client_id: String, client_secret: String, registration_token: String, client_name: String): DeviceRegistrationRequestModel {
				return DeviceRegistrationRequestModel(ClientRegistration(client_id, client_secret, registration_token, client_name))
			}
		}
	}

	data class DeviceTokenResult(
		@get:JsonProperty("token")
		var token: String? = null,
		@get:JsonProperty("message")
		var tokenMessage: String? = null,
		@get:JsonProperty("error")
		var errorMessage: String? = null,
		@get:JsonProperty("error_description")
		var errorDescription: String? = null) : AuthSession.TagProvider {

		/**
		 * The tag is the server's message, or empty when it is absent.
		 */
		override fun getTag(): String = tokenMessage ?: ""

		/**
		 * This is true only when the message equals "success" ignoring case and both error fields
		 * are null or empty. For example, message "Success" with no error passes, while "success"
		 * with error "x" fails.
		 */
		fun isSuccess(): Boolean {
			return !TextUtils.isEmpty(this.tokenMessage) && tokenMessage?.toLowerCase() == "success"
					&& TextUtils.isEmpty(this.errorMessage) && TextUtils.isEmpty(errorDescription)
		}
	}

	data class RegisterDeviceResult(@get:JsonProperty("success")
	                                var tokenSuccess: Boolean = false,
	                                @get:JsonProperty("message")
	                                var tokenMessage: String? = null) : AuthSession.TagProvider {

		override fun getTag(): String = tokenMessage ?: ""

		/**
		 * Success comes only from the "success" flag, which stays false unless it is set; the
		 * message plays no part.
		 */
		fun isSuccess(): Boolean = tokenSuccess
	}
}
