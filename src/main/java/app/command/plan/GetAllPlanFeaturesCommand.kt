/*
 * Requests plan features from PlanFeaturesApi.fetchFeatures through the inherited sync flow. The
 * injected PlanFeatureSyncer is registered as the only parser, under an empty-string key, and
 * isStreaming reports true for this command.
 */
package app.command.plan

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.parsing.handler.ParsingHandler
import app.storage.tables.TableRegistry
import app.sync.command.AbstractGetSyncCommand
import app.sync.plans.PlanFeatureSyncer
import com.branera.core.model.auth.MultiAuthProvider
import plan.features.api.PlanFeaturesApi

class GetAllPlanFeaturesCommand(
    parsingProvider: ParsingManagerContract,
    logger: Logger,
    daoCache: TableRegistry,
    val service: PlanFeaturesApi,
    val handler: PlanFeatureSyncer,
) : AbstractGetSyncCommand<String>(parsingProvider, logger, daoCache) {
    override val commandName = "GetallPlanFeaturesCommand"

    /**
     * mutableMapOf builds a fresh map on each call, so a caller that mutates it does not affect
     * the next run.
     */
    override fun getParsers() = mutableMapOf<String, ParsingHandler>("" to handler)

    override fun createCall(authenticationModel: MultiAuthProvider) = service.fetchFeatures(authenticationModel)

    override fun isStreaming(): Boolean {
        return true
    }

}
