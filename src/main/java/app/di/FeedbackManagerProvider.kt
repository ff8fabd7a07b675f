/*
 * Builds a SendFeedbackCommand from the parsing manager, logger and table registry that the skill
 * commands also take. A FeedbackService is the fourth argument.
 */
package app.di

import app.parsing.ParsingManagerContract
import h.d.a.v0.c.feedback.SendFeedbackCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.feedback.FeedbackService
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Unlike the skill commands, it has no syncer or handler, so its constructor takes four values in
 * this order.
 */
val FeedbackManagerProvider: (NoArgBindingKodein<*>) -> SendFeedbackCommand = { scope ->
    val parsingManager = scope.dkodein.Instance(TT(ParsingManagerContract::class.java), null)

    val logger = scope.dkodein.Instance(TT(Logger::class.java), null)

    val tableRegistry = scope.dkodein.Instance(TT(TableRegistry::class.java), null)

    val service = scope.dkodein.Instance(TT(FeedbackService::class.java), null)

    SendFeedbackCommand(parsingManager, logger, tableRegistry, service)
}
