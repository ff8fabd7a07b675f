/*
 * A SyncEventBase subclass with no fields of its own.
 */
package app.event

import app.events.sync.SyncEventBase

class EmptyEvent: SyncEventBase()
