package app.di.bindings

import app.cache.saveditem.SyllabusItemSavedItemManager
import app.command.video.GetVideoStreamUrlCommand
import app.data.notecard.SyllabusItemTable
import app.logging.Logger
import app.playback.video.PlaybackVideo
import app.storage.scope.ScopeProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.playback.SyllabusPlayableManager
import app.ui.decrypt.VideoDecryptor
import q.c.a.f_2
import q.c.a.k0.i_2

object CompositeServiceFactory : (i_2<*>) -> SyllabusPlayableManager {
    override fun invoke(scope: i_2<*>): SyllabusPlayableManager {
        // Seven lookups, each cast on the spot. The first that yields a wrong type stops
        // construction before the later lookups run.
        val videoDecryptor = scope.c().a(f_2(VideoDecryptor::class.java), null) as VideoDecryptor
        val savedItemManager = scope.c().a(f_2(SyllabusItemSavedItemManager::class.java), null) as SyllabusItemSavedItemManager
        val videoTable = scope.c().a(f_2(SyllabusItemTable::class.java), null) as SyllabusItemTable
        val urlCommand = scope.c().a(f_2(GetVideoStreamUrlCommand::class.java), null) as GetVideoStreamUrlCommand
        val logger = scope.c().a(f_2(Logger::class.java), null) as Logger
        val scopeProvider = scope.c().a(f_2(ScopeProvider::class.java), null) as ScopeProvider
        val syncServiceProvider = scope.c().a(f_2(SyncServiceProvider::class.java), null) as SyncServiceProvider
        // Named arguments tie each value to its parameter, so reordering these lines or the
        // constructor's parameters cannot swap values.
        return SyllabusPlayableManager(
            videoDecryptor = videoDecryptor,
            savedItemManager = savedItemManager,
            videoTable = videoTable,
            getVideoStreamUrlCommand = urlCommand,
            logger = logger,
            scopeProvider = scopeProvider,
            syncServiceProvider = syncServiceProvider
        )
    }
}
