package app.events.bus

import app.logging.Logger
import q.a.a.c

/**
 * Each call is guarded by k(listener), so register and unregister can be repeated.
 */
class EventBusDispatcher(private val eventBus: c, private val logger: Logger): EventPublisher {
    override fun register (listener: Any) {
        // q runs only when k(listener) is false.
        if (!eventBus.k(listener)) {
            eventBus.q(listener)
        }
    }
    override fun unregister (listener: Any) {
        // s runs only when k(listener) is true.
        if (eventBus.k(listener)) {
            eventBus.s(listener)
        }
    }
    override fun post (event: Any) {
        eventBus.m(event)
    }
}
