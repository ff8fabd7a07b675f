package app.di

import app.user.profile.remote.UserProfileApi
import app.command.profile.UpdateUserProfileBasicInfoCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.UserParsingHandler
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for UpdateUserProfileBasicInfoCommand
val MetadataCoreDefinition: i_2<*>.() -> UpdateUserProfileBasicInfoCommand = {
    UpdateUserProfileBasicInfoCommand(
        c().a(f_2(ParsingManagerContract::class.java), null),
        c().a(f_2(Logger::class.java), null),
        c().a(f_2(TableRegistry::class.java), null),
        c().a(f_2(UserProfileApi::class.java), null),
        c().a(f_2(UserParsingHandler::class.java), null),
    )
}
