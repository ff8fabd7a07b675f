/*
 * Sync event with no payload, used as a command to sync all.
 */
package app.events

import app.events.sync.SyncEventBase

class SyncAllCommand : SyncEventBase()
