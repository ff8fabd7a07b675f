/*
 * Sync event that carries one listsAreEmpty boolean flag.
 */
package app.player.request.skill

import app.events.sync.SyncEventBase

class SkillEmptyListRequest(val listsAreEmpty: Boolean) : SyncEventBase()
