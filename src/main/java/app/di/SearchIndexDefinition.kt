package app.di

import app.user.profile.remote.UserProfileApi
import app.command.profile.UpdateUserProfileLocationInfoCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.UserParsingHandler
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for UpdateUserProfileLocationInfoCommand
val SearchIndexDefinition: NoArgBindingKodein<*>.() -> UpdateUserProfileLocationInfoCommand = {
    UpdateUserProfileLocationInfoCommand(
        dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        dkodein.Instance(TT(Logger::class.java), null),
        dkodein.Instance(TT(TableRegistry::class.java), null),
        dkodein.Instance(TT(UserProfileApi::class.java), null),
        dkodein.Instance(TT(UserParsingHandler::class.java), null),
    )
}
