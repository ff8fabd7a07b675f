/*
 * Sync event that names a playable and an optional next-up playable id.
 */
package app.player.event

import app.events.sync.SyncEventBase

class PlayableNextUpEvent(
        val playableId: String,
        val nextUpPlayableId: String? = null) : SyncEventBase()
