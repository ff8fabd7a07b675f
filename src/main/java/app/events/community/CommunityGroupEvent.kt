/*
 * Sync event that carries one CommunityGroup model instance.
 */
package app.events.community

import app.events.sync.SyncEventBase
import com.branera.branera.model.community.CommunityGroup

class CommunityGroupEvent(val communityGroup: CommunityGroup) : SyncEventBase()
