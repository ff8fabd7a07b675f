package app.di

import api.category.CategoryApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

// Creates the category service from the bound Retrofit-style instance
val ParserSpecDefinition: NoArgBindingKodein<*>.() -> CategoryApi.CategoryService = {
    dkodein.Instance(TT(Retrofit::class.java), null).create(CategoryApi.CategoryService::class.java)
}
