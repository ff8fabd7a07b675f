package app.di

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

// JsonFactory using the bound ObjectMapper as its codec
val JsonFactoryDefinition: i_2<*>.() -> JsonFactory = {
    JsonFactory(c().a(f_2(ObjectMapper::class.java), null))
}
