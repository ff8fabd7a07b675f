package app.di.bindings

import app.cache.saveditem.SyllabusItemSavedItemManager
import app.command.video.GetVideoStreamUrlCommand
import app.data.notecard.SyllabusItemTable
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.playback.SyllabusPlayableManager
import app.ui.decrypt.VideoDecryptor
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

/**
 * Builds a SyllabusPlayableManager from seven untagged Kodein bindings. They include a
 * VideoDecryptor, the syllabus-item saved-item manager and table, a GetVideoStreamUrlCommand, a
 * coroutine context provider and a sync service provider. The command is the type that
 * CachedChainFactory builds, and that factory in turn resolves five more types.
 */
object CompositeServiceFactory : (NoArgBindingKodein<*>) -> SyllabusPlayableManager {
    override fun invoke(scope: NoArgBindingKodein<*>): SyllabusPlayableManager {
        val videoDecryptor = scope.dkodein.Instance(TT(VideoDecryptor::class.java), null) as VideoDecryptor
        val savedItemManager = scope.dkodein.Instance(TT(SyllabusItemSavedItemManager::class.java), null) as SyllabusItemSavedItemManager
        val videoTable = scope.dkodein.Instance(TT(SyllabusItemTable::class.java), null) as SyllabusItemTable
        // Resolving the command type can also resolve that command's own dependencies. A missing
        // binding among them can therefore fail this call, even though this factory never names
        // those types.
        val urlCommand = scope.dkodein.Instance(TT(GetVideoStreamUrlCommand::class.java), null) as GetVideoStreamUrlCommand
        val logger = scope.dkodein.Instance(TT(Logger::class.java), null) as Logger
        // The CoroutineContextProvider is passed as coroutineContextProvider. The local is called
        // scopeProvider but is separate from the scope parameter of invoke.
        val scopeProvider = scope.dkodein.Instance(TT(CoroutineContextProvider::class.java), null) as CoroutineContextProvider
        val syncServiceProvider = scope.dkodein.Instance(TT(SyncServiceProvider::class.java), null) as SyncServiceProvider
        return SyllabusPlayableManager(
            assetDecryptor = videoDecryptor,
            savedItemManager = savedItemManager,
            syllabusItemDao = videoTable,
            getStreamCommand = urlCommand,
            logger = logger,
            coroutineContextProvider = scopeProvider,
            serviceProvider = syncServiceProvider
        )
    }
}
