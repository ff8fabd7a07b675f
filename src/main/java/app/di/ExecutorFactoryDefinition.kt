package app.di

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import q.c.a.k0.c

// Single-threaded executor on request, otherwise one thread per available processor
val ExecutorFactoryDefinition: c<*>.(Boolean) -> ExecutorService = { singleThreaded: Boolean ->
    if (singleThreaded) {
        Executors.newSingleThreadExecutor()
    } else {
        // Sized when each executor is created, e.g. 8 processors give 8 fixed threads.
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    }
}
