package app.di

import app.user.profile.remote.UserProfileApi
import app.parsing.ParsingManagerContract
import app.sync.user.UserLinkSyncHandler
import app.command.profile.GetUserSocialLinksCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

internal object EBundleFactory : Function1<i_2<out Any>, GetUserSocialLinksCommand> {
   public override operator fun invoke(receiver: i_2<out Any>): GetUserSocialLinksCommand {
      // Profile variant of the command pattern: the user profile API is fourth and the link sync
      // handler fifth.
      return GetUserSocialLinksCommand(
         receiver.c().a(f_2(ParsingManagerContract::class.java), null),
         receiver.c().a(f_2(Logger::class.java), null),
         receiver.c().a(f_2(TableRegistry::class.java), null),
         receiver.c().a(f_2(UserProfileApi::class.java), null),
         receiver.c().a(f_2(UserLinkSyncHandler::class.java), null)
      )
   }
}
