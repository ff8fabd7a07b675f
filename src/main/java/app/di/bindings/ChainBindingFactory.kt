/*
 * Creates a MarkVideoAsCompleteCommand from three untagged Kodein bindings: the video contract,
 * the table registry and the logger.
 */
package app.di.bindings

import app.api.video.VideoContract
import app.command.video.MarkVideoAsCompleteCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ChainBindingFactory : (NoArgBindingKodein<*>) -> MarkVideoAsCompleteCommand {
    override fun invoke(scope: NoArgBindingKodein<*>): MarkVideoAsCompleteCommand {
        val videoContract = scope.dkodein.Instance(TT(VideoContract::class.java), null) as VideoContract
        val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null) as TableRegistry
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        // The registry goes in as daoCache and the video contract as service. Because the
        // arguments are named, the lookup order above need not follow the parameter order.
        return MarkVideoAsCompleteCommand(
            service = videoContract,
            daoCache = tableRegistry,
            logger = logger
        )
    }
}
