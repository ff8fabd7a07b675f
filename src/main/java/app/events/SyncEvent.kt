/*
 * Sync-controller event that only records whether a list was empty.
 */
package app.events

import app.events.sync.AbstractSyncController

class SyncEvent(val isWasListEmpty: Boolean) : AbstractSyncController()
