package app.di.bindings

import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.playback.settings.AppSettings
import app.sync.community.CommunityMemberSyncHandler
import q.c.a.f_2
import q.c.a.k0.i_2

object CommunityMemberSyncHandlerFactory :
    Function1<i_2<*>, CommunityMemberSyncHandler> {
    /**
     * Takes the same two table types as the handler built in DataBundleFactory, and additionally
     * needs AppSettings.
     */
    override operator fun invoke(`$this$provider`: i_2<*>) =
        CommunityMemberSyncHandler(memberTable = `$this$provider`.c().a(f_2(CommunityMemberTable::class.java), null), subTable = `$this$provider`.c().a(f_2(CommunitySubscriptionTable::class.java), null), appSettings = `$this$provider`.c().a(f_2(AppSettings::class.java), null))
}
