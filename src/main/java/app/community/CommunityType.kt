package app.community

/**
 * Path pieces of the community endpoints, relative to the base url of the shared Retrofit
 * instance. The services join them with "/", e.g. BASE_PATH + "/" + THREAD_PATH + "/{threadId}/" +
 * MESSAGE_PATH gives "community/threads/{threadId}/messages".
 */
class CommunityType {
    companion object {
        const val BASE_PATH = "community"
        const val GROUP_PATH = "groups"
        const val THREAD_PATH = "threads"
        const val MESSAGE_PATH = "messages"
        const val INVITATION_PATH = "invitations"
        const val SUBSCRIPTION_PATH = "subscriptions"
    }
}
