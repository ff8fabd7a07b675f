/*
 * Assembles the app's Retrofit instance from a base URL supplied by KeyProvider, the container's
 * Converter.Factory binding and its OkHttpClient.
 */
package app.di

import okhttp3.OkHttpClient
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import retrofit2.Converter
import retrofit2.Retrofit

internal object RetrofitBuilderProvider : Function1<NoArgBindingKodein<out Any>, Retrofit> {
   public override operator fun invoke(receiver: NoArgBindingKodein<out Any>): Retrofit {
      // The key string is used directly as the base URL, so baseUrl below throws
      // IllegalArgumentException if it is not a valid HTTP URL.
      val baseUrl: String = receiver.dkodein.Instance(TT(KeyProvider::class.java), null).getKey()
      val builder: Retrofit.Builder = Retrofit.Builder()
      builder.addConverterFactory(
         receiver.dkodein.Instance(TT(Converter.Factory::class.java), null)
      )
      builder.client(
         receiver.dkodein.Instance(TT(OkHttpClient::class.java), null)
      )
      builder.baseUrl(baseUrl)
      return builder.build()
   }
}
