/*
 * Assembles a CommunityMemberSyncHandler from two community tables and AppSettings, all fetched
 * from the Kodein container at the moment invoke runs.
 */
package app.di.bindings

import app.community.db.CommunityMemberTable
import app.community.db.CommunitySubscriptionTable
import app.playback.settings.AppSettings
import app.sync.community.CommunityMemberSyncHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CommunityMemberSyncHandlerFactory :
    Function1<NoArgBindingKodein<*>, CommunityMemberSyncHandler> {
    /**
     * AppSettings is passed as parameterManager. Named arguments resolve in the order written,
     * member table first, and a missing binding makes the lookup throw before the handler exists.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        CommunityMemberSyncHandler(communityMemberDao = `$this$provider`.dkodein.Instance(TT(CommunityMemberTable::class.java), null), communitySubscriptionDao = `$this$provider`.dkodein.Instance(TT(CommunitySubscriptionTable::class.java), null), parameterManager = `$this$provider`.dkodein.Instance(TT(AppSettings::class.java), null))
}
