/*
 * Lists the read states of a notification, each tied to a fixed id that Jackson writes as its JSON
 * value and reads back through getFromId.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class NotificationStatus(
    @get:JsonValue val id: String,
    val statusName: String,
    val description: String
) {
    UNREAD("0072ae7d-9761-4446-9706-f1a5735919b3", "Unread", "Notification has not been read"),
    READ("5298279a-65c3-472e-9f82-0e2b831ca074", "Read", "Notification has been read");

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromId(id : String?) : NotificationStatus {
            values().forEach { notificationStatus ->
                if (notificationStatus.id.equals(id, true)) {
                    return notificationStatus
                }
            }
            // A null or unmatched id falls back to UNREAD instead of failing; matching ignores
            // case.
            return UNREAD
        }
    }

    fun getOpposite() : NotificationStatus {
        return if (this == READ) {
            UNREAD
        } else {
            READ
        }
    }
}
