/*
 * Sync-controller event that reads its synced entity as a boxed Boolean.
 */
package app.events.flag

import app.events.sync.AbstractSyncController

class StatusEvent : AbstractSyncController() {

    fun getBooleanValue(): Boolean = getEntity(Boolean::class.javaObjectType) as Boolean
}
