package app.di

import app.trainings.api.UserTrainingOperations
import command.training.GetAllPossibleTrainingsCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.sync.trainings.UserTrainingSync
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for GetAllPossibleTrainingsCommand
val ContentCoreDefinition: i_2<*>.() -> GetAllPossibleTrainingsCommand = {
    GetAllPossibleTrainingsCommand(
        c().a(f_2(ParsingManagerContract::class.java), null),
        c().a(f_2(Logger::class.java), null),
        c().a(f_2(TableRegistry::class.java), null),
        c().a(f_2(UserTrainingOperations::class.java), null),
        c().a(f_2(UserTrainingSync::class.java), null),
    )
}
