/*
 * Sync event that carries a single integer identifier, lannoZaId.
 */
package app.events

import app.events.sync.SyncEventBase

class LannoZaStreamEvent(val lannoZaId: Int) : SyncEventBase()
