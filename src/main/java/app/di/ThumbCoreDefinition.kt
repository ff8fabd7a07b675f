package app.di

import app.trainings.api.UserTrainingOperations
import app.domain.command.user.training.TrainingCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.trainings.UserTrainingSync
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for TrainingCommand
val ThumbCoreDefinition: i_2<*>.() -> TrainingCommand = {
    TrainingCommand(
        c().a(f_2(ParsingManagerContract::class.java), null),
        c().a(f_2(Logger::class.java), null),
        c().a(f_2(TableRegistry::class.java), null),
        c().a(f_2(UserTrainingOperations::class.java), null),
        c().a(f_2(UserTrainingSync::class.java), null),
    )
}
