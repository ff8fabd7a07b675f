/*
 * Sync event identifying the exam question whose answer was submitted.
 */
package app.events.exam

import app.events.sync.SyncEventBase

class SubmitAnswerEvent(val questionId: String) : SyncEventBase()
