package app.di.bindings

import com.fasterxml.jackson.databind.ObjectMapper
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.sync.community.CommunitySubscriptionSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds the CommunitySubscriptionSyncHandler that CreateSubscriptionCommandFactory requests; all
 * four arguments are looked up by class, each with a null second argument.
 */
object DataBundleFactory :
    Function1<i_2<*>, CommunitySubscriptionSyncHandler> {
    override operator fun invoke(`$this$provider`: i_2<*>) = CommunitySubscriptionSyncHandler(objectMapper = `$this$provider`.c().a(f_2(ObjectMapper::class.java), null), subTable = `$this$provider`.c().a(f_2(CommunitySubscriptionTable::class.java), null), groupTable = `$this$provider`.c().a(f_2(CommunityGroupTable::class.java), null), memberTable = `$this$provider`.c().a(f_2(CommunityMemberTable::class.java), null))
}
