/*
 * Sync event that carries one non-null skillId string.
 */
package app.player.request.skill

import app.events.sync.SyncEventBase

class SkillIdRequest(val skillId: String) : SyncEventBase()
