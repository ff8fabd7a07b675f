/*
 * Builds a GetUserSocialLinksCommand from the shared parser, logger and table registry, plus the
 * user profile API and the user link sync handler, all taken from the container.
 */
package app.di

import app.user.profile.remote.UserProfileApi
import app.parsing.ParsingManagerContract
import app.sync.user.UserLinkSyncHandler
import app.command.profile.GetUserSocialLinksCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

internal object EBundleFactory : Function1<NoArgBindingKodein<out Any>, GetUserSocialLinksCommand> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): GetUserSocialLinksCommand {
      // The constructor order is fixed: the profile API goes in the fourth slot and the sync
      // handler in the fifth.
      return GetUserSocialLinksCommand(
         receiver.dkodein.Instance(TT(ParsingManagerContract::class.java), null),
         receiver.dkodein.Instance(TT(Logger::class.java), null),
         receiver.dkodein.Instance(TT(TableRegistry::class.java), null),
         receiver.dkodein.Instance(TT(UserProfileApi::class.java), null),
         receiver.dkodein.Instance(TT(UserLinkSyncHandler::class.java), null)
      )
   }
}
