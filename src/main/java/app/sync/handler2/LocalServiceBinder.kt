package app.sync.handler2

import android.app.Service
import android.os.Binder

/**
 * A custom Binder implementation to provide access to a locally bound service.
 *
 * @param T The type of the service.
 * @param service The instance of the service to be exposed via the binder.
 */
class LocalServiceBinder<T : Service>(val service: T) : Binder()
