/*
 * Maps a numeric menu item id to an admin action on a community message, each entry pairing that
 * id with a string resource for its label.
 */
package com.branera.branera.model.community

import com.branera.branera.R

enum class CommunityMessageAdminOption(val itemId: Int,
                                       val textResId: Int) {
    EDIT_MESSAGE(0, R.string.community_message_admin_option_edit_message),
    DELETE_MESSAGE(1, R.string.community_message_admin_option_delete),
    UP_VOTE(2, R.string.community_ratings_upvote),
    DOWN_VOTE(3, R.string.community_ratings_downvote),
    UNKNOWN(-1, 0);

    companion object {
        fun getFromId(id: Int): CommunityMessageAdminOption {
            // An unmatched id, such as 7, falls through to UNKNOWN.
            values().filter { it.itemId == id }.firstOrNull()?.also { return it }

            return UNKNOWN
        }
    }
}
