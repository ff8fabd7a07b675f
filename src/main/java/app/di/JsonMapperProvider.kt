/*
 * Wraps the container's ObjectMapper in a Retrofit Jackson converter factory, so request and
 * response bodies follow that mapper's configuration.
 */
package app.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import retrofit2.converter.jackson.JacksonConverterFactory

internal object JsonMapperProvider : Function1<NoArgSimpleBindingKodein<out Any>, JacksonConverterFactory> {
   public override operator fun invoke(receiver: NoArgSimpleBindingKodein<out Any>): JacksonConverterFactory {
      return JacksonConverterFactory.create(receiver.dkodein.Instance(TT(ObjectMapper::class.java), null))
   }
}
