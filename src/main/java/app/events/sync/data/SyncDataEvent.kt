/*
 * SyncEventBase subclass with no data of its own beyond the inherited result list.
 */
package app.events.sync.data

import app.events.sync.SyncEventBase

class SyncDataEvent: SyncEventBase()
