package app.di.bindings

import q.c.a.k0.l_2
import o.a0
import java.util.concurrent.TimeUnit

object HttpClientFactory : (l_2<out Any>) -> a0 {
    // Client with two 60-second timeouts set on its builder.
    override fun invoke(providerContext: l_2<out Any>): a0 = a0.a().apply {
            // 60000L with TimeUnit.MILLISECONDS is 60 seconds, the same value in both calls.
            G(60000L, TimeUnit.MILLISECONDS)
            d(60000L, TimeUnit.MILLISECONDS)
        }.a()
}
