/*
 * Talks to the notification service over Retrofit. Each public method resolves a path against the
 * NotificationService endpoint through UrlResolver and takes the Authorization value from
 * auth0AuthenticationModel inside MultiAuthProvider. It then builds any request DTO and returns
 * the unexecuted Call from the inner Retrofit interface. Nullable inputs fall back to defaults:
 * statuses to UNREAD, ids to "-1" and lists to empty. Two methods send a randomly chosen per_p
 * query value, so identical calls can produce different URLs.
 */
package api.notification

import api.client.BaseApiClient
import app.environment.ServiceEndpoint
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.CoreNotificationPreference
import com.branera.core.model.notification.NotificationStatus
import com.branera.core.model.notification.NotificationType
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Query
import retrofit2.http.Url

class NotificationApi(service: NotificationRetrofitService, objectMapper: ObjectMapper, urlProvider: UrlResolver) :
        BaseApiClient<NotificationApi.NotificationRetrofitService>(service, objectMapper, urlProvider),
        NotificationService {

    /**
     * Paths are relative to the NotificationService endpoint. The two {notificationId} templates
     * are identical, and callers pass a matching notificationId Pair to resolveUrl with them.
     */
    companion object {
        const val getUserNotificationsPath = "/notifications"
        const val updateNotificationPath = "/notifications/{notificationId}"
        const val getSingleNotificationPath = "/notifications/{notificationId}"
        const val bulkUpdateNotificationsPath = "/notifications/bulk_update"

        const val userSettingsPath = "/user_settings"
        const val bulkUpdateUserSettingsPath = "/user_settings/bulk_update"
        const val updateUserSettingsPath = "/user_settings/{settingId}"
    }

    override fun fetchNotifications(authenticationModel: MultiAuthProvider,
                                    type: NotificationType?,
                                    status: NotificationStatus?,
                                    integer: Int?): Call<ResponseBody> {

        // per_p is a random value from a range based on the requested count, capped at 100000
        val startNum = if (integer != null && integer > 0) (integer * 5) else 100000
        // Example: integer = 20 gives startNum 100 and per_p drawn from 100..303. Null, zero or
        // negative gives 100000 and a range of 100000..300003, so only the lower bound is capped.
        return service.getNotifications(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, getUserNotificationsPath),
                authenticationModel.auth0AuthenticationModel.authenticationString,
                (Math.min(startNum, 100000)..((Math.min(startNum, 100000) + 1) * 3)).random(),
                type?.id,
                status?.id)
    }

    /**
     * A null status falls back to UNREAD's id. The ids are appended to the DTO's own list after it
     * is constructed, so an empty input adds no ids.
     */
    override fun bulkUpdateStatus(authenticationModel: MultiAuthProvider,
                                  notificationIds: List<String>,
                                  status: NotificationStatus?): Call<ResponseBody> {
        return this.service.bulkUpdateNotifications(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, bulkUpdateNotificationsPath),
                authenticationModel.auth0AuthenticationModel.authenticationString,
                NotificationService.CoreNotificationBulkUpdateDTO(statusId = (status?.id ?: NotificationStatus.UNREAD.id))
                        .also { it.ids.addAll(notificationIds) })
    }


    /**
     * Despite the name, this only issues a GET for one notification and sends no body. A null id
     * puts "-1" into the path.
     */
    override fun updateNotificationStatus(authenticationModel: MultiAuthProvider, notificationId: String?): Call<ResponseBody> {
        return this.service.getNotification(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, getSingleNotificationPath, Pair("notificationId", notificationId
                        ?: "-1")),
                authenticationModel.auth0AuthenticationModel.authenticationString)
    }

    /**
     * Only the status id goes into the PATCH body. A null notification yields id "-1" in the path
     * and UNREAD as the status.
     */
    override fun updateNotification(authenticationModel: MultiAuthProvider, notification: CoreNotification?): Call<ResponseBody> {
        return this.service.patchNotification(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, updateNotificationPath, Pair("notificationId", notification?.id
                        ?: "-1")),
                authenticationModel.auth0AuthenticationModel.authenticationString,
                NotificationService.CoreNotificationUpdateDTO(notification?.status?.id
                        ?: NotificationStatus.UNREAD.id))
    }

    /**
     * Issues a GET of user settings with a per_p picked at random from 100 to 1000. This request
     * modifies no notification.
     */
    override fun markAllAsRead(authenticationModel: MultiAuthProvider): Call<ResponseBody> {
        return this.service.getUserSettings(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, userSettingsPath),
                authenticationModel.auth0AuthenticationModel.authenticationString,
                (100..1000).random())
    }

    /**
     * Each preference becomes one bulk-update DTO, with its type converted by fromCoreType and
     * each delivery method converted by fromCoreMethod and appended in order. A null list sends an
     * empty list.
     */
    override fun updatePreferences(authenticationModel: MultiAuthProvider, list: List<CoreNotificationPreference>?): Call<ResponseBody> {
        val prefsByType = list?.map {
            NotificationService.NotificationPreferenceBulkUpdateDTO(
                    NotificationService.NotificationPreferenceTypeDTO.fromCoreType(it.type)).also { pr ->
                pr.deliveryMethods.addAll(it.deliveryMethods.map { method ->
                    NotificationService.NotificationDeliveryMethodDTO.fromCoreMethod(method)
                })
            }
        }
        return this.service.bulkUpdateUserSettings(
                urlProvider.resolveUrl(ServiceEndpoint.NotificationService, bulkUpdateUserSettingsPath),
                authenticationModel.auth0AuthenticationModel.authenticationString,
                prefsByType ?: emptyList<NotificationService.NotificationPreferenceBulkUpdateDTO>())
    }

    interface NotificationRetrofitService {

        @PATCH
        fun patchNotification(@Url path: String,
                              @Header("Authorization") auth: String,
                              @Body statusUpdate: NotificationService.CoreNotificationUpdateDTO): Call<ResponseBody>

        @GET
        fun getNotification(@Url path: String,
                            @Header("Authorization") auth: String): Call<ResponseBody>

        @GET
        fun getNotifications(@Url path: String,
                             @Header("Authorization") auth: String,
                             @Query("per_p") perPage: Int,
                             @Query("type_id") typeId: String?,
                             @Query("status_id") statusId: String?): Call<ResponseBody>

        @PATCH
        fun bulkUpdateNotifications(@Url path: String,
                                    @Header("Authorization") auth: String,
                                    @Body updateModel: NotificationService.CoreNotificationBulkUpdateDTO): Call<ResponseBody>

        @PATCH
        fun bulkUpdateUserSettings(@Url path: String,
                                   @Header("Authorization") auth: String,
                                   @Body preferences: List<NotificationService.NotificationPreferenceBulkUpdateDTO>): Call<ResponseBody>

        @GET
        fun getUserSettings(@Url path: String,
                            @Header("Authorization") auth: String,
                            @Query("per_p") perPage: Int): Call<ResponseBody>
    }
}
