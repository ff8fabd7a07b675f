package app.di

import sync.category.CategorySyncHandler
import app.storage.tables.CategoryTable
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for CategorySyncHandler
val HttpCacheDefinition: i_2<*>.() -> CategorySyncHandler = {
    CategorySyncHandler(
        c().a(f_2(CategoryTable::class.java), null),
    )
}
