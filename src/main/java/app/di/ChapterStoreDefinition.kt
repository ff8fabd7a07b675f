package app.di

import api.category.CategoryClient
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.logging.Logger
import app.parsing.ParsingManagerContract
import sync.category.CategorySyncHandler
import app.storage.tables.TableRegistry
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Provider binding for GetAllCategoriesCommand
val ChapterStoreDefinition: NoArgBindingKodein<*>.() -> GetAllCategoriesCommand = {
    GetAllCategoriesCommand(
        dkodein.Instance(TT(ParsingManagerContract::class.java), null),
        dkodein.Instance(TT(Logger::class.java), null),
        dkodein.Instance(TT(TableRegistry::class.java), null),
        dkodein.Instance(TT(CategoryClient::class.java), null),
        dkodein.Instance(TT(CategorySyncHandler::class.java), null),
    )
}
