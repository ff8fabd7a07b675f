/*
 * Produces a CommunitySubscriptionSyncHandler from the ObjectMapper plus the subscription, group
 * and member tables, all resolved from Kodein.
 */
package app.di.bindings

import com.fasterxml.jackson.databind.ObjectMapper
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.sync.community.CommunitySubscriptionSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object DataBundleFactory :
    Function1<NoArgBindingKodein<*>, CommunitySubscriptionSyncHandler> {
    /**
     * This is the type that CreateSubscriptionCommandFactory looks up for its handler argument.
     * After the mapper, the tables resolve in subscription, group, member order.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) = CommunitySubscriptionSyncHandler(objectMapper = `$this$provider`.dkodein.Instance(TT(ObjectMapper::class.java), null), communitySubscriptionDao = `$this$provider`.dkodein.Instance(TT(CommunitySubscriptionTable::class.java), null), communityGroupDao = `$this$provider`.dkodein.Instance(TT(CommunityGroupTable::class.java), null), communityMemberDao = `$this$provider`.dkodein.Instance(TT(CommunityMemberTable::class.java), null))
}
