package app.di

import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.l_2
import retrofit2.converter.jackson.JacksonConverterFactory

internal object JsonMapperProvider : Function1<l_2<out Any>, JacksonConverterFactory> {
   public override operator fun invoke(receiver: l_2<out Any>): JacksonConverterFactory {
      // Retrofit reads and writes bodies with the ObjectMapper fetched here rather than a new
      // default mapper.
      return JacksonConverterFactory.create(receiver.c().a(f_2(ObjectMapper::class.java), null))
   }
}
