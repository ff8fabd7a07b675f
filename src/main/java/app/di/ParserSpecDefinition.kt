package app.di

import api.category.CategoryApi
import q.c.a.f_2
import q.c.a.k0.i_2
import r.r_2

// Creates the category service from the bound Retrofit-style instance
val ParserSpecDefinition: i_2<*>.() -> CategoryApi.CategoryService = {
    c().a(f_2(r_2::class.java), null).b(CategoryApi.CategoryService::class.java)
}
