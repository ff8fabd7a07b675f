package app.membership

import app.community.CommunityType

/**
 * Path of the community member endpoints, relative to the base url of the shared Retrofit
 * instance: "community/members".
 */
class MemberType {
    companion object {
        const val MEMBER_PATH = CommunityType.BASE_PATH + "/members"
    }
}
