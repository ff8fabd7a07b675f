/*
 * Names four outcomes of changing a list: updated, added, none or deleted.
 */
package com.branera.core.model

enum class ListModificationStatus {
    Updated,
    Added,
    None,
    Deleted
}
