package app.di

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// JsonFactory using the bound ObjectMapper as its codec
val JsonFactoryDefinition: NoArgBindingKodein<*>.() -> JsonFactory = {
    JsonFactory(dkodein.Instance(TT(ObjectMapper::class.java), null))
}
