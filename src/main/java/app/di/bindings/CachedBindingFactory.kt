/*
 * Assembles a VideoCommandFactory from six untagged Kodein bindings: logger, video contract, event
 * publisher, saved-item table, app settings and transcript parser factory. Unlike
 * CachedChainFactory, which calls createParser itself, this passes the TranscriptParserFactory
 * through unchanged.
 */
package app.di.bindings

import app.api.video.VideoContract
import app.command.video.VideoCommandFactory
import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.transcript.TranscriptParserFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CachedBindingFactory : (NoArgBindingKodein<*>) -> VideoCommandFactory {
    override fun invoke(scope: NoArgBindingKodein<*>): VideoCommandFactory {
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        val videoStore = scope.dkodein.Instance(TT(VideoContract::class.java), null) as VideoContract
        val eventPublisher = scope.dkodein.Instance(TT(EventPublisher::class.java), null) as EventPublisher
        val savedItemStore = scope.dkodein.Instance(TT(SavedItemTable::class.java), null) as SavedItemTable
        val appSettings = scope.dkodein.Instance(TT(AppSettings::class.java), null) as AppSettings
        val transcriptParserFactory = scope.dkodein.Instance(TT(TranscriptParserFactory::class.java), null) as TranscriptParserFactory
        // AppSettings goes in as parameterManager and SavedItemTable as savedItemDao. The local
        // names do not match the parameter names, so the named arguments are what pair each value
        // with its slot.
        return VideoCommandFactory(
            braneRaLogger = logger,
            videoService = videoStore,
            eventBus = eventPublisher,
            savedItemDao = savedItemStore,
            parameterManager = appSettings,
            transcriptsParsingProvider = transcriptParserFactory
        )
    }
}
