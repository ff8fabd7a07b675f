package app.di.bindings

import app.api.video.VideoContract
import app.command.video.VideoCommandFactory
import app.events.bus.EventPublisher
import app.logging.Logger
import app.playback.settings.AppSettings
import app.storage.tables.SavedItemTable
import app.transcript.TranscriptParserFactory
import q.c.a.f_2
import q.c.a.k0.i_2

object CachedBindingFactory : (i_2<*>) -> VideoCommandFactory {
    override fun invoke(scope: i_2<*>): VideoCommandFactory {
        // Every dependency is resolved again on each invoke. This object holds nothing between
        // calls.
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        val videoStore = scope.c().a(f_2(VideoContract::class.java), null) as VideoContract
        val eventPublisher = scope.c().a(f_2(EventPublisher::class.java), null) as EventPublisher
        val savedItemStore = scope.c().a(f_2(SavedItemTable::class.java), null) as SavedItemTable
        val appSettings = scope.c().a(f_2(AppSettings::class.java), null) as AppSettings
        val transcriptParserFactory = scope.c().a(f_2(TranscriptParserFactory::class.java), null) as TranscriptParserFactory
        // Named arguments keep the mapping fixed if the constructor's parameter order changes. The
        // VideoContract goes to videoStore and the SavedItemTable to savedItemStore.
        return VideoCommandFactory(
            logger = logger,
            videoStore = videoStore,
            eventPublisher = eventPublisher,
            savedItemStore = savedItemStore,
            appSettings = appSettings,
            transcriptParserFactory = transcriptParserFactory
        )
    }
}
