/*
 * Sync event with no payload, signalling that community messages changed.
 */
package app.events.thread

import app.events.sync.SyncEventBase

class CommunityMessagesChangedEvent : SyncEventBase()
