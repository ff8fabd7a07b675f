/*
 * Pairs an item id with its completed flag and a needsToSync flag.
 */
package com.branera.branera.model

import androidx.annotation.Keep

import org.jetbrains.annotations.NotNull

@Keep
data class SyllabusItemProgress(
        @NotNull
        var id: String,
        var completed: Boolean,
        var needsToSync: Boolean
)
