/*
 * Reads community members one per handle call and saves each member and its subscriptions through
 * the two tables. When a member's uuid matches the last known user uuid, that member's id is
 * stored in the app settings. onStart loads that uuid and empties the collected list, so it must
 * run before members are handled. Members are collected only after
 * setKeepListOfParsedMembers(true) has been called.
 */
package app.sync.community

import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.parsing.handler.ParsingHandler
import app.playback.settings.AppSettings
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonParser
import com.branera.branera.model.community.CommunityMember
import java.io.IOException

class CommunityMemberSyncHandler(private val communityMemberDao: CommunityMemberTable,
                                 private val communitySubscriptionDao: CommunitySubscriptionTable,
                                 private val parameterManager: AppSettings) : ParsingHandler {

    private val parsedMembers: MutableList<CommunityMember> = mutableListOf()
    private var keepListOfParsedMembers = false

    var currentUserUUID = ""

    override fun onStart() {
        currentUserUUID = parameterManager.lastKnownUserUuid
        parsedMembers.clear()
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {
        try {
            val member = parser.readValueAs(CommunityMember::class.java)
            communityMemberDao.insertOrUpdate(member)

            if (keepListOfParsedMembers) {
                parsedMembers.add(member)
            }

            // match the members UUID to the currentUserUUID value
            if (currentUserUUID.isNotBlank() && currentUserUUID == member.uuid) {
                parameterManager.lastKnownUserId = member.id ?: 0
            }

            // Subscriptions that arrive without a creator take this member's id before they are
            // saved.
            member.subscriptions.forEach {
                if (it.createdByMemberId == null && member.id != null) {
                    it.createdByMemberId = member.id
                }
            }
            communitySubscriptionDao.insertAll(member.subscriptions)
        } catch (e: IOException) {
            syncResult.setError(e)
        }
    }

    fun getParsedMembers(): List<CommunityMember> {
        return parsedMembers
    }

    fun setKeepListOfParsedMembers(keepListOfParsedMembers: Boolean) {
        this.keepListOfParsedMembers = keepListOfParsedMembers
    }

    override fun onFinish() {/* noop */}
}
