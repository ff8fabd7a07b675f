package app.di

import app.trainings.api.UserTrainingOperations
import command.training.DeleteUserTrainingCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.trainings.UserTrainingSync
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for TrainingCommand
val ThumbCoreDefinition: NoArgBindingKodein<*>.() -> DeleteUserTrainingCommand = {
    DeleteUserTrainingCommand(
        dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        dkodein.Instance(TT(Logger::class.java), null),
        dkodein.Instance(TT(TableRegistry::class.java), null),
        dkodein.Instance(TT(UserTrainingOperations::class.java), null),
        dkodein.Instance(TT(UserTrainingSync::class.java), null),
    )
}
