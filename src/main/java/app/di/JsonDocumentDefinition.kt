package app.di

import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein
import okhttp3.logging.HttpLoggingInterceptor

// Provider binding for the logging interceptor, set to the BASIC level
val JsonDocumentDefinition: NoArgBindingKodein<*>.() -> HttpLoggingInterceptor = {
    HttpLoggingInterceptor(dkodein.Instance(TT(HttpLoggingInterceptor.Logger::class.java), null)).also {
        // Set before returning, so every provided instance starts at BASIC.
        it.setLevel(HttpLoggingInterceptor.Level.BASIC)
    }
}
