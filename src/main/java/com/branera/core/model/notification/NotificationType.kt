/*
 * Maps each notification category to the id string used for it in JSON; Jackson writes a constant
 * as that id and reads one back through getFromId, which checks every constant in declaration
 * order.
 */
package com.branera.core.model.notification

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class NotificationType(@get:JsonValue val id: String) {

    COMMENTS_ALERT("1"),
    ANNOUNCEMENTS("2"),
    COURSE_COMPLETED("3"),
    COURSE_ASSESSMENT_UNLOCKED("4"),
    ASSESSMENT_VOUCHER_ASSIGNED("5"),
    NEW_COMMUNITY_POST("6"),
    NEW_ACHIEVEMENT("7"),
    ANNOUNCEMENTS_NOTIFICATION("8"),
    MENTIONED_IN_A_REPLY("9"),
    MENTIONED_IN_COMMUNITY("10"),
    MENTIONED_IN_AN_ACHIEVEMENT("11"),
    MENTIONED_IN_A_STUDY_GROUP("12"),
    NEW_CONVERSATIONS_IN_YOUR_STUDY_GROUP("13"),
    STUDY_GROUP_REPLIES("14"),
    STUDY_GROUP_INVITATIONS("15"),
    COURSE_EMAIL_START_FINISH("16"),
    COURSE_START("17"),
    /**
     * This id is not numeric like the others, but it is still matched by plain case-insensitive
     * string comparison.
     */
    SITE_WIDE("844089ff-4b5f-4f1a-9bf5-26cdf1d80c04"),
    UNKNOWN("-1");

    companion object {
        @JvmStatic
        @JsonCreator
        fun getFromId(id : String?) : NotificationType {
            NotificationType.values().forEach { notificationType ->
                if (notificationType.id.equals(id, true)) {
                    return notificationType
                }
            }
            // A null or unmatched id, such as "99", resolves to UNKNOWN rather than throwing.
            return NotificationType.UNKNOWN
        }
    }

}
