package app.di

import api.category.CategoryClient
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import sync.category.CategorySyncHandler
import app.storage.tables.TableRegistry
import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for GetAllCategoriesCommand
val ChapterStoreDefinition: i_2<*>.() -> GetAllCategoriesCommand = {
    GetAllCategoriesCommand(
        c().a(f_2(ParsingManagerContract::class.java), null),
        c().a(f_2(Logger::class.java), null),
        c().a(f_2(TableRegistry::class.java), null),
        c().a(f_2(CategoryClient::class.java), null),
        c().a(f_2(CategorySyncHandler::class.java), null),
    )
}
