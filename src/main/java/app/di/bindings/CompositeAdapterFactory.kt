/*
 * Wires a SavedItemSyncManager from eight Kodein bindings: three per-kind saved-item managers
 * (note card decks, LannoZa, syllabus items), the shared saved-item table, the three matching
 * per-kind tables and a network observer. The managers and tables come in pairs by content kind.
 * The named arguments in the constructor call keep each one in its matching slot. Every object is
 * passed on exactly as it was resolved, with no value transformed.
 */
package app.di.bindings

import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.cache.saveditem.LannoZaSavedItemManager
import app.cache.saveditem.SavedItemSyncManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.data.notecard.NoteCardDeckTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemTable
import app.network.NetworkObserver
import app.storage.tables.SavedItemTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object CompositeAdapterFactory : (NoArgBindingKodein<*>) -> SavedItemSyncManager {
    override fun invoke(scope: NoArgBindingKodein<*>): SavedItemSyncManager {
        val noteCardDeckManager = scope.dkodein.Instance(
            TT(NoteCardDeckSavedItemManager::class.java),
            null
        ) as NoteCardDeckSavedItemManager
        val lannoZaManager = scope.dkodein.Instance(
            TT(LannoZaSavedItemManager::class.java),
            null
        ) as LannoZaSavedItemManager
        // The local named playableManager holds the SyllabusItemSavedItemManager and goes in as
        // syllabusItemSavedItemManager.
        val playableManager = scope.dkodein.Instance(
            TT(SyllabusItemSavedItemManager::class.java),
            null
        ) as SyllabusItemSavedItemManager
        val contentTable = scope.dkodein.Instance(TT(SavedItemTable::class.java), null) as SavedItemTable
        val noteCardDeckTable = scope.dkodein.Instance(
            TT(NoteCardDeckTable::class.java),
            null
        ) as NoteCardDeckTable
        val lannoZaTable = scope.dkodein.Instance(TT(LannoZaTable::class.java), null) as LannoZaTable
        // examTable holds the SyllabusItemTable and is passed as syllabusItemDao. The
        // NetworkObserver on the next line is passed as networkChecker.
        val examTable = scope.dkodein.Instance(TT(SyllabusItemTable::class.java), null) as SyllabusItemTable
        val networkObserver = scope.dkodein.Instance(TT(NetworkObserver::class.java), null) as NetworkObserver
        return SavedItemSyncManager(
            noteCardDeckSavedItemManager = noteCardDeckManager,
            lannoZaSavedItemManager = lannoZaManager,
            syllabusItemSavedItemManager = playableManager,
            savedItemDao = contentTable,
            noteCardDeckDao = noteCardDeckTable,
            lannoZaDao = lannoZaTable,
            syllabusItemDao = examTable,
            networkChecker = networkObserver
        )
    }
}
