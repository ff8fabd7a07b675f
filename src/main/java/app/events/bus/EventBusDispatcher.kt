package app.events.bus

import app.logging.Logger
import org.greenrobot.eventbus.EventBus

/**
 * Each call is guarded by isRegistered(listener), so register and unregister can be repeated.
 */
class EventBusDispatcher(private val eventBus: EventBus, private val logger: Logger): EventPublisher {
    override fun register (listener: Any) {
        // register runs only when isRegistered(listener) is false.
        if (!eventBus.isRegistered(listener)) {
            eventBus.register(listener)
        }
    }
    override fun unregister (listener: Any) {
        // unregister runs only when isRegistered(listener) is true.
        if (eventBus.isRegistered(listener)) {
            eventBus.unregister(listener)
        }
    }
    override fun post (event: Any) {
        eventBus.post(event)
    }
}
