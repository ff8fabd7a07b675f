/*
 * Holds one queued work item: payload, handler class name, creation time and execution count.
 */
package com.branera.core.model

import org.joda.time.DateTime

data class QueuedCommand(
    var id: Long? = null,
    var payload: String? = null,
    var syncHandlerClassName: String? = null,
    var processCreationDateTime: DateTime = DateTime.now(),
    var executionCount: Int = 0
)
