package app.di

import okhttp3.OkHttpClient
import q.c.a.f_2
import q.c.a.k0.i_2
import retrofit2.Converter
import retrofit2.Retrofit

internal object RetrofitBuilderProvider : Function1<i_2<out Any>, Retrofit> {
   public override operator fun invoke(receiver: i_2<out Any>): Retrofit {
      // Must be a valid HTTP or HTTPS URL ending in a slash, or baseUrl below throws
      // IllegalArgumentException.
      val baseUrl: String = receiver.c().a(f_2(KeyProvider::class.java), null).getKey()
      val builder: Retrofit.Builder = Retrofit.Builder()
      builder.addConverterFactory(
         receiver.c().a(f_2(Converter.Factory::class.java), null)
      )
      builder.client(
         receiver.c().a(f_2(OkHttpClient::class.java), null)
      )
      builder.baseUrl(baseUrl)
      return builder.build()
   }
}
