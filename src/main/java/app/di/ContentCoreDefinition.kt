package app.di

import app.trainings.api.UserTrainingOperations
import command.training.GetAllPossibleTrainingsCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for GetAllPossibleTrainingsCommand
val ContentCoreDefinition: NoArgBindingKodein<*>.() -> GetAllPossibleTrainingsCommand = {
    GetAllPossibleTrainingsCommand(
        dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        dkodein.Instance(TT(Logger::class.java), null),
        dkodein.Instance(TT(TableRegistry::class.java), null),
        dkodein.Instance(TT(UserTrainingOperations::class.java), null),
        ReviewCacheFactory()(this),
    )
}
