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
import q.c.a.f_2
import q.c.a.k0.i_2

object CompositeAdapterFactory : (i_2<*>) -> SavedItemSyncManager {
    override fun invoke(scope: i_2<*>): SavedItemSyncManager {
        // There are eight independent lookups, each cast when fetched. A wrong type throws before
        // the remaining ones are requested.
        val noteCardDeckManager = scope.c().a(
            f_2(NoteCardDeckSavedItemManager::class.java),
            null
        ) as NoteCardDeckSavedItemManager
        val lannoZaManager = scope.c().a(
            f_2(LannoZaSavedItemManager::class.java),
            null
        ) as LannoZaSavedItemManager
        val playableManager = scope.c().a(
            f_2(SyllabusItemSavedItemManager::class.java),
            null
        ) as SyllabusItemSavedItemManager
        val contentTable = scope.c().a(f_2(SavedItemTable::class.java), null) as SavedItemTable
        val noteCardDeckTable = scope.c().a(
            f_2(NoteCardDeckTable::class.java),
            null
        ) as NoteCardDeckTable
        val lannoZaTable = scope.c().a(f_2(LannoZaTable::class.java), null) as LannoZaTable
        val examTable = scope.c().a(f_2(SyllabusItemTable::class.java), null) as SyllabusItemTable
        val networkObserver = scope.c().a(f_2(NetworkObserver::class.java), null) as NetworkObserver
        // The parameter names differ from the fetched types. The SyllabusItemSavedItemManager goes
        // to playableManager, the SyllabusItemTable to examTable, and the SavedItemTable to
        // contentTable. Named arguments keep these bindings fixed.
        return SavedItemSyncManager(
            noteCardDeckManager = noteCardDeckManager,
            lannoZaManager = lannoZaManager,
            playableManager = playableManager,
            contentTable = contentTable,
            noteCardDeckTable = noteCardDeckTable,
            lannoZaTable = lannoZaTable,
            examTable = examTable,
            networkObserver = networkObserver
        )
    }
}
