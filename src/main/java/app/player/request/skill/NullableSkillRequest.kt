/*
 * Sync event that carries a skillId, which may be null.
 */
package app.player.request.skill

import app.events.sync.SyncEventBase

class NullableSkillRequest(val skillId: String?) : SyncEventBase()
