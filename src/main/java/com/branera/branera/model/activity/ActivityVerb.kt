/*
 * Lists the verbs an activity record can use, each with a numeric id, an English label and an
 * Android string resource; Jackson writes a verb as its verbId.
 */
package com.branera.branera.model.activity

import com.fasterxml.jackson.annotation.JsonValue
import com.branera.branera.R

/**
 * Ids run 1 to 20 in declaration order without gaps or repeats, so id 13 is DOWNLOADED.
 */
enum class ActivityVerb(
    @JsonValue
    val verbId: Int,
    val verbText: String,
    val verbResId: Int
) {
    PLAYED(1, "Played", R.string.activity_verb_played),
    PAUSED(2, "Paused", R.string.activity_verb_paused),
    WATCHED(3, "Watched", R.string.activity_verb_watched),
    COMPLETED(4, "Completed", R.string.activity_verb_completed),
    STARTED(5, "Started", R.string.activity_verb_started),
    CANCELLED(6, "Cancelled", R.string.activity_verb_cancelled),
    PASSED(7, "Passed", R.string.activity_verb_passed),
    FAILED(8, "Failed", R.string.activity_verb_failed),
    ENROLLED(9, "Enrolled", R.string.activity_verb_enrolled),
    UNENROLLED(10, "Unenrolled", R.string.activity_verb_unenrolled),
    STOPPED(11, "Stopped", R.string.activity_verb_stopped),
    REPLIED(12, "Replied", R.string.activity_verb_replied),
    DOWNLOADED(13, "Downloaded", R.string.activity_verb_downloaded),
    READ(14, "Read", R.string.activity_verb_read),
    EARNED(15, "Earned", R.string.activity_verb_earned),
    CREATED(16, "Created", R.string.activity_verb_created),
    RECREATED(17, "Recreated", R.string.activity_verb_recreated),
    DELETED(18, "Deleted", R.string.activity_verb_deleted),
    STUDIED(19, "Studied", R.string.activity_verb_studied),
    /**
     * ABANDONED holds the highest id, 20; a new verb needs an unused id, since the id, not the
     * name, is what goes into JSON.
     */
    ABANDONED(20, "Abandoned", R.string.activity_verb_abandoned),
}
