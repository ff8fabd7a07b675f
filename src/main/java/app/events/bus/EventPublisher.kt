/*
 * Interface for adding and removing listeners and for posting any event object.
 */
package app.events.bus

interface EventPublisher {
    fun register(listener: Any)
    fun unregister(listener: Any)
    fun post(event: Any)
}
