/*
 * Builds a DownloadStorageManager from a SyllabusItemTable, a SavedItemTable and a
 * SyncServiceProvider, each resolved untagged from the scope. A new manager is returned on each
 * invoke, because this object holds no reference to it.
 */
package app.di.bindings

import app.storage.tables.SavedItemTable
import app.sync.handler2.SyncServiceProvider
import app.storage.DownloadStorageManager
import app.data.notecard.SyllabusItemTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Takes a NoArgSimpleBindingKodein scope instead of NoArgBindingKodein, but resolves through
 * dkodein.Instance the same way as the other factories.
 */
object ThreeDependencyFactoryE1 : Function1<NoArgSimpleBindingKodein<Any>, DownloadStorageManager> {
  override fun invoke(scope: NoArgSimpleBindingKodein<Any>): DownloadStorageManager {
    val token = TT(SyllabusItemTable::class.java)
    val dep0 = scope.dkodein.Instance(token, null)
    val token1 = TT(SavedItemTable::class.java)
    val dep1 = scope.dkodein.Instance(token1, null)
    val token2 = TT(SyncServiceProvider::class.java)
    val dep2 = scope.dkodein.Instance(token2, null)
    // The argument order is syllabus table, saved-item table, sync provider. It has to match
    // DownloadStorageManager's constructor.
    val service = DownloadStorageManager(dep0, dep1, dep2)
    return service
  }
}
