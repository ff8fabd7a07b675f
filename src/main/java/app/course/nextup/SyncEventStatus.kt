package app.course.nextup

import app.events.sync.AbstractSyncController

/**
 * The call form of the event's own [AbstractSyncController.isSuccessful], which some callers use:
 * a sync succeeded when at least one result came back and every result completed.
 */
fun AbstractSyncController.isSuccessful(): Boolean = isSuccessful

fun AbstractSyncController.isFailed(): Boolean = !isSuccessful

val AbstractSyncController.succeeded: Boolean get() = isSuccessful()

val AbstractSyncController.failed: Boolean get() = isFailed()

/** A sync result is acted on only when the sync succeeded. */
fun AbstractSyncController.shouldHandle(): Boolean = isSuccessful()
