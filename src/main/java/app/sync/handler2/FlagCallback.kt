package app.sync.handler2

/**
 * Interface for handling events when a flag is toggled.
 * Implementations of this interface should define the behavior to execute when a flag's state changes.
 */
interface FlagCallback {
    /**
     * Receives the flag's state after the change.
     */
    fun onToggled(enabled: Boolean)
}
