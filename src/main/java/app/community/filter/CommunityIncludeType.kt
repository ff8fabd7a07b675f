/*
 * Lists what a community request may ask to include. Jackson writes each constant as its value
 * string, and toString returns that same string.
 */
package app.community.filter

import com.fasterxml.jackson.annotation.JsonValue

enum class CommunityIncludeType(@get:JsonValue val value: String) {
    SUBSCRIPTIONS("subscriptions"),
    MEMBER("member"),
    COMMUNITY_GROUP("communityGroup"),
    COMMUNITY_GROUP_OPTIONS("communityGroupOptions");

    override fun toString(): String = value
}
