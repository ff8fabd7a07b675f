/*
 * Constructs a new Jackson ObjectMapper on each invoke and configures it inside apply, which
 * returns the mapper itself once both settings are applied.
 */
package app.di

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.bindings.NoArgBindingKodein

object ObjectMapperDefinition :
    (NoArgBindingKodein<*>) -> ObjectMapper {
    override fun invoke(p0: NoArgBindingKodein<*>): ObjectMapper {
        // Unknown JSON properties are ignored and null fields are not written.
        return ObjectMapper().apply {
            // For example, reading {"id":1,"extra":2} into a type with only id succeeds and drops
            // extra.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
        }
    }
}
