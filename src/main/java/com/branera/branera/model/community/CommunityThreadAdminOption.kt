/*
 * Defines the admin actions available on a community thread, each pairing a numeric item id with a
 * string resource for its label. Most flags come as a true/false pair of constants. The visibility
 * pair uses the "private" strings with the opposite flag: VISIBLE_TRUE shows the private-false
 * text. getFromId maps a stored id back to its constant.
 */
package com.branera.branera.model.community

import com.branera.branera.R

enum class CommunityThreadAdminOption(val itemId: Int, val textResId: Int){
    EDIT_POST(0, R.string.community_thread_admin_option_edit_post),
    ANNOUNCEMENT_TRUE(1, R.string.community_thread_admin_option_announcement_true),
    ANNOUNCEMENT_FALSE(2, R.string.community_thread_admin_option_announcement_false),
    ACHIEVEMENT_TRUE(3, R.string.community_thread_admin_option_achievement_true),
    ACHIEVEMENT_FALSE(4, R.string.community_thread_admin_option_achievement_false),
    STICKY_TRUE(5, R.string.community_thread_admin_option_sticky_true),
    STICKY_FALSE(6, R.string.community_thread_admin_option_sticky_false),
    CLOSED_TRUE(7, R.string.community_thread_admin_option_closed_true),
    CLOSED_FALSE(8, R.string.community_thread_admin_option_closed_false),
    VISIBLE_TRUE(9, R.string.community_thread_admin_option_private_false),
    VISIBLE_FALSE(10, R.string.community_thread_admin_option_private_true),
    /**
     * Text resource 0 is not a valid Android resource id.
     */
    UNKNOWN(-1, 0);

    companion object {
        fun getFromId(id: Int) : CommunityThreadAdminOption {
            // Item ids are distinct, so at most one constant matches; getFromId(5) gives
            // STICKY_TRUE, while an unmatched id such as 42 falls back to UNKNOWN.
            val option = values().filter { it.itemId == id }.firstOrNull()
            return option ?: UNKNOWN
        }
    }
}
