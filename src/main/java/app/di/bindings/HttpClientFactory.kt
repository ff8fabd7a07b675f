/*
 * Provides an OkHttpClient built from a new OkHttpClient.Builder with only its read and connect
 * timeouts changed; every other setting keeps the OkHttp default.
 */
package app.di.bindings

import org.kodein.di.bindings.NoArgSimpleBindingKodein
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientFactory : (NoArgSimpleBindingKodein<out Any>) -> OkHttpClient {
    // Client with two 60-second timeouts set on its builder.
    override fun invoke(providerContext: NoArgSimpleBindingKodein<out Any>): OkHttpClient = OkHttpClient.Builder().apply {
            // The read timeout limits each wait for data on an open connection, not the whole
            // response.
            readTimeout(60000L, TimeUnit.MILLISECONDS)
            // The connect timeout limits how long establishing the connection may take; 60000 ms
            // is 60 seconds.
            connectTimeout(60000L, TimeUnit.MILLISECONDS)
        }.build()
}
