/*
 * Adapts a list to spinner-style rows whose TextView shows the string each subclass derives in
 * getTitleFrom. Both getView and getDropDownView reuse or inflate a row from layoutResource,
 * locate its TextView through resolveTextView, and set the title through bindTitle.
 */
package app.core.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.IdRes
import app.logging.Logger

abstract class CoreArrayAdapter<T>(
    context: Context,
    list: List<T>,
    private val logger: Logger,
    private val layoutResource: Int = android.R.layout.simple_spinner_dropdown_item,
    @IdRes private val textViewResId: Int = 0
) : ArrayAdapter<T>(context, layoutResource, list) {

    fun TextView.bindTitle(value: T?) = apply { text = getTitleFrom(value) }

    fun resolveTextView(convertView: View?, parent: ViewGroup, layout: Int): TextView {
        val context = parent.context
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)

        return try {
            // A row that is itself a TextView, or any row when no ID was given, is cast directly.
            // A non-TextView root with ID 0 fails the cast and lands in the catch below.
            if (view is TextView || textViewResId == 0) view as TextView
            else view.findViewById<TextView>(textViewResId) ?: run {
                // A missing child is reported by its resource name. This RuntimeException is not a
                // ClassCastException, so it passes the catch without being logged.
                val errorRes = context.resources.getResourceName(textViewResId)

                "Failed to find view with ID $errorRes in item layoutWithoutCache".run { throw RuntimeException(this) }
            }
        //You must supply a resource ID for a TextView
        } catch (e: ClassCastException) { logger.logError(CoreArrayAdapter::class.java.simpleName, e, "You must supply a resource ID for a TextView")
            throw IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e)
        }
    }

    abstract fun getTitleFrom(value: T?): String

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = resolveTextView(convertView, parent, layoutResource)
        .bindTitle(getItem(position))

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = resolveTextView(convertView, parent, layoutResource)
        .bindTitle(getItem(position))
}
