package app.di

import api.category.CategoryApi
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Retrofit

// Creates the category service from the bound Retrofit-style instance
val ParserSpecDefinition: NoArgBindingKodein<*>.() -> CategoryApi.CategoryRetrofitService = {
    dkodein.Instance(TT(Retrofit::class.java), null).create(CategoryApi.CategoryRetrofitService::class.java)
}
