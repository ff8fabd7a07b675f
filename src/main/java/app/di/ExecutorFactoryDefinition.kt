package app.di

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.kodein.di.bindings.BindingKodein

// Single-threaded executor on request, otherwise one thread per available processor
val ExecutorFactoryDefinition: BindingKodein<*>.(Boolean) -> ExecutorService = { singleThreaded: Boolean ->
    if (singleThreaded) {
        Executors.newSingleThreadExecutor()
    } else {
        // Sized when each executor is created, e.g. 8 processors give 8 fixed threads.
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    }
}
