package app.di

import app.parsing.ParsingManagerContract
import h.d.a.v0.c.feedback.SendFeedbackCommand
import app.logging.Logger
import app.storage.tables.TableRegistry
import com.branera.core.retrofit.feedback.FeedbackService
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Resolves four dependencies and passes them to SendFeedbackCommand by position, so reordering
 * them would mismatch its constructor parameters.
 */
val FeedbackManagerProvider: (i_2<*>) -> SendFeedbackCommand = { scope ->
    val parsingManager = scope.c().a(f_2(ParsingManagerContract::class.java), null)

    val logger = scope.c().a(f_2(Logger::class.java), null)

    val tableRegistry = scope.c().a(f_2(TableRegistry::class.java), null)

    val service = scope.c().a(f_2(FeedbackService::class.java), null)

    SendFeedbackCommand(parsingManager, logger, tableRegistry, service)
}
