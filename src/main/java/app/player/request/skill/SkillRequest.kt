/*
 * Sync event with no fields, identified purely by its type.
 */
package app.player.request.skill

import app.events.sync.SyncEventBase

class SkillRequest : SyncEventBase()
