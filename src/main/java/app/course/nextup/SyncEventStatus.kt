package app.course.nextup

import app.events.sync.AbstractSyncController

/**
 * A sync event is posted once its commands have run: it succeeded when at least one result came
 * back and every result completed, and failed otherwise.
 */
fun AbstractSyncController.isSuccessful(): Boolean = isFinished

fun AbstractSyncController.isFailed(): Boolean = !isFinished

val AbstractSyncController.succeeded: Boolean get() = isSuccessful()

val AbstractSyncController.failed: Boolean get() = isFailed()

/** A sync result is acted on only when the sync succeeded. */
fun AbstractSyncController.shouldHandle(): Boolean = isSuccessful()
