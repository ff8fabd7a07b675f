package app.di.bindings

import app.api.video.VideoContract
import app.command.video.MarkVideoAsCompleteCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

object ChainBindingFactory : (i_2<*>) -> MarkVideoAsCompleteCommand {
    override fun invoke(scope: i_2<*>): MarkVideoAsCompleteCommand {
        val videoContract = scope.c().a(f_2(VideoContract::class.java), null) as VideoContract
        val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null) as TableRegistry
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        // Named arguments let the lookup order differ from the constructor's parameter order
        // without binding a value to the wrong parameter.
        return MarkVideoAsCompleteCommand(
            videoContract = videoContract,
            tableRegistry = tableRegistry,
            logger = logger
        )
    }
}
