/*
 * SyncEventBase subclass with no fields, so all its state is the inherited results.
 */
package app.events.saved

import app.events.sync.SyncEventBase

class SavedItemSyncEvent: SyncEventBase()
