package app.di.bindings

import app.storage.tables.SavedItemTable
import app.sync.handler2.SyncServiceProvider
import app.storage.DownloadStorageManager
import app.client.feature.storage.local.LocalStore
import q.c.a.f_2
import q.c.a.k0.l_2

/**
 * Takes an l_2 scope instead of i_2, but resolves through c().a the same way as the other
 * factories.
 */
object ThreeDependencyFactoryE1 : Function1<l_2<Any>, DownloadStorageManager> {
  override fun invoke(scope: l_2<Any>): DownloadStorageManager {
    val token = f_2(LocalStore::class.java)
    val dep0 = scope.c().a(token, null)
    val token1 = f_2(SavedItemTable::class.java)
    val dep1 = scope.c().a(token1, null)
    val token2 = f_2(SyncServiceProvider::class.java)
    val dep2 = scope.c().a(token2, null)
    // LocalStore, SavedItemTable, then SyncServiceProvider must stay in this order for the
    // constructor.
    val service = DownloadStorageManager(dep0, dep1, dep2)
    return service
  }
}
