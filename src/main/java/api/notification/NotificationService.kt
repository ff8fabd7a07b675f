/*
 * Declares the notification operations as Retrofit calls that return raw response bodies, each
 * taking a MultiAuthProvider, and defines the Jackson request payloads they send. Every DTO field
 * is annotated on its getter, so the serialized JSON uses snake_case names such as status_id and
 * delivery_methods. The companion factories copy values from core notification models into these
 * DTOs, passing null through when the source model is null.
 */
package api.notification

import com.fasterxml.jackson.annotation.JsonProperty
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.branera.core.model.notification.CoreNotificationPreference
import com.branera.core.model.notification.CoreNotificationType
import com.branera.core.model.notification.NotificationStatus
import com.branera.core.model.notification.NotificationType
import okhttp3.ResponseBody

interface NotificationService {
    fun updatePreferences(
        authenticationModel: MultiAuthProvider,
        preferences: List<CoreNotificationPreference>?
    ): retrofit2.Call<ResponseBody>

    fun updateNotificationStatus(
        authenticationModel: MultiAuthProvider,
        coreStatus: String?
    ): retrofit2.Call<ResponseBody>

    fun updateNotification(
        authenticationModel: MultiAuthProvider,
        notification: CoreNotification?
    ): retrofit2.Call<ResponseBody>

    fun fetchNotifications(
        authenticationModel: MultiAuthProvider,
        coreNotificationType: NotificationType?,
        coreNotificationStatus: NotificationStatus?,
        prevCount: Int?
    ): retrofit2.Call<ResponseBody>

    /**
     * Takes the ids as a non-null list while the status may be null; CoreNotificationBulkUpdateDTO
     * below has matching ids and status_id fields.
     */
    fun bulkUpdateStatus(
        authenticationModel: MultiAuthProvider,
        ids: List<String>,
        coreStatus: NotificationStatus?
    ): retrofit2.Call<ResponseBody>

    fun markAllAsRead(authenticationModel: MultiAuthProvider): retrofit2.Call<ResponseBody>

    /**
     * Pairs one preference type with its delivery methods; deliveryMethods is a val holding a
     * mutable list, so callers append entries to the default empty list instead of replacing it.
     */
    data class NotificationPreferenceBulkUpdateDTO(
        @get:JsonProperty("type") var type: NotificationPreferenceTypeDTO? = null,
        @get:JsonProperty("delivery_methods") val deliveryMethods: MutableList<NotificationDeliveryMethodDTO> = ArrayList()
    )

    data class NotificationPreferenceTypeDTO(
        @get:JsonProperty("id") var id: String? = null
    ) {
        companion object {
            // Builds the DTO from a core notification type, keeping only its id.
            fun fromCoreType(coreType: CoreNotificationType?): NotificationPreferenceTypeDTO {
                return NotificationPreferenceTypeDTO(coreType?.id)
            }
        }
    }

    data class NotificationDeliveryMethodDTO(
        @get:JsonProperty("id") var id: String? = null,
        @get:JsonProperty("name") var name: String? = null,
        @get:JsonProperty("description") var description: String? = null,
        @get:JsonProperty("selected") var selected: Boolean? = null
    ) {
        companion object {
            /**
             * Copies all four fields; a null coreMethod yields a DTO whose fields are all null
             * rather than throwing, e.g. fromCoreMethod(null) gives
             * NotificationDeliveryMethodDTO(null, null, null, null).
             */
            fun fromCoreMethod(coreMethod: CoreNotificationDeliveryMethod?): NotificationDeliveryMethodDTO {
                return NotificationDeliveryMethodDTO(coreMethod?.id, coreMethod?.name, coreMethod?.description, coreMethod?.selected)
            }
        }
    }

    data class CoreNotificationBulkUpdateDTO(
        @get:JsonProperty("ids") var ids: MutableList<String> = ArrayList(),
        @get:JsonProperty("status_id") var statusId: String? = null
    )

    /**
     * Carries only the new status id, serialized as status_id.
     */
    data class CoreNotificationUpdateDTO(
        @get:JsonProperty("status_id") var statusId: String? = null
    )

    companion object {
        const val DEFAULT_NOTIFICATION_FETCH_COUNT = 100000
    }
}
