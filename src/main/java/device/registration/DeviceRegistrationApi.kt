/*
 * Sends the two device-registration requests through Retrofit. Each method serializes its request
 * model to JSON with the base client's serializeToJson, passes the text through an AppUtils
 * helper, and posts the result as a single form field to a path resolved against
 * ServiceEndpoint.BraneRaAPI. Both calls run synchronously through execute(), so they block the
 * calling thread.
 */
package device.registration

import com.fasterxml.jackson.databind.ObjectMapper

import api.client.BaseApiClient

import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import app.util.AppUtils
import device.registration.DeviceRegistrationClient.DeviceRegistrationRequestModel
import device.registration.DeviceRegistrationClient.DeviceTokenRequestModel
import device.registration.DeviceRegistrationClient.DeviceTokenResult
import device.registration.DeviceRegistrationClient.RegisterDeviceResult

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

class DeviceRegistrationApi(service: DeviceRegistrationApi.DeviceRegistrationService,
                            objectMapper: ObjectMapper,
                            urlProvider: UrlResolver)
	: BaseApiClient<DeviceRegistrationApi.DeviceRegistrationService>(service, objectMapper, urlProvider), DeviceRegistrationClient {

	companion object {
		const val getDeviceTokenPath = "/mobile_registration/get_registration_token"
		const val registerDevicePath = "/mobile_registration/register_client"
	}

	/**
	 * Each form field carries the whole encoded JSON model, not a bare client id, even though the
	 * parameters are named clientId.
	 */
	interface DeviceRegistrationService {
		@POST
		@FormUrlEncoded
		fun getRegistrationToken(@Url url: String, @Field("client_registration_request") clientId: String): Call<DeviceRegistrationClient.DeviceTokenResult>

		@POST
		@FormUrlEncoded
		fun registerClient(@Url url: String, @Field("client_registration") clientId: String): Call<DeviceRegistrationClient.RegisterDeviceResult>
	}

	/**
	 * Network failures surface as IOException from execute(). A non-2xx reply still returns a
	 * Response, but its body() is null.
	 */
	override fun getDeviceToken(deviceTokenRequestModel: DeviceTokenRequestModel): Response<DeviceTokenResult> {
		val serialized = serializeToJson(deviceTokenRequestModel)
		val encoded = AppUtils.encodeBase64(serialized)
		return service.getRegistrationToken(urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI,
				getDeviceTokenPath), encoded).execute()
	}

	/**
	 * Unlike the token request, this payload goes through AppUtils.rsaEncrypt rather than
	 * encodeBase64.
	 */
	override fun registerDevice(registrationRequestModel: DeviceRegistrationRequestModel): Response<RegisterDeviceResult> {
		val serialized = serializeToJson(registrationRequestModel)
		val encoded = AppUtils.rsaEncrypt(serialized)
		return service.registerClient(urlProvider.resolveUrl(ServiceEndpoint.BraneRaAPI, registerDevicePath),
				encoded).execute()
	}
}
