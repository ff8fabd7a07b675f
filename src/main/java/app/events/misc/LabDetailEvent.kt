/*
 * Sync-controller event with no members beyond those of its base.
 */
package app.events.misc

import app.events.sync.AbstractSyncController

class LabDetailEvent : AbstractSyncController() {}
