/*
 * An array adapter over every ContentSort value, whose titles come from each value's string
 * resource.
 */
package app.ui.training.list

import android.content.Context
import app.content.query.ContentSort
import app.core.widget.CoreArrayAdapter
import app.logging.Logger

class EntityTypeAdapter(context: Context, logger: Logger) : CoreArrayAdapter<ContentSort>(context, ContentSort.values().toList(), logger) {

    /**
     * This copies the adapter's current items in order and skips any null entries.
     */
    fun getAllItems(): List<ContentSort> {
        val items = mutableListOf<ContentSort>()

        for (i in 0 until count) {
            getItem(i)?.let {
                items.add(it)
            }
        }

        return items
    }

    /**
     * A null entry gets an empty title.
     */
    override fun getTitleFrom(entity: ContentSort?) = if (entity == null) {
        ""
    } else {
        context.getString(entity.textRes)
    }

}
