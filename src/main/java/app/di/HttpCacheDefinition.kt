package app.di

import sync.category.CategorySyncHandler
import app.storage.tables.CategoryTable
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for CategorySyncHandler
val HttpCacheDefinition: NoArgBindingKodein<*>.() -> CategorySyncHandler = {
    CategorySyncHandler(
        dkodein.Instance(TT(CategoryTable::class.java), null),
    )
}
