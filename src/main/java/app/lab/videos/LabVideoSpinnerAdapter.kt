/*
 * Adapts a list of LabVideo items for a spinner, titling each by its name through the base
 * adapter. It also lets the base adapter's text rows wrap over several lines, and the collapsed
 * selected row is shown in bold.
 */
package app.lab.videos

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.widget.CoreArrayAdapter
import app.logging.Logger
import com.branera.branera.model.ca.LabVideo

/** Adapter for displaying available videos on a [Lab] instance. */
class LabVideoSpinnerAdapter(
    context: Context,
    list: List<LabVideo>,
    logger: Logger
) : CoreArrayAdapter<LabVideo>(context, list, logger) {

    /**
     * A null video or null name gives an empty title.
     */
    override fun getTitleFrom(model: LabVideo?): String = model?.name ?: ""

    /**
     * The change is posted, so it runs after the base adapter has finished binding the row. Views
     * that are not TextViews are returned untouched.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        (view as? TextView)?.let { textView ->
            textView.post {
                textView.setSingleLine(false)
            }
        }
        return view
    }

    /**
     * Same as the drop-down rows, but the selected row is also set in bold.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as? TextView)?.let { textView ->
            textView.post {
                textView.setSingleLine(false)
                textView.setTypeface(null, Typeface.BOLD)
            }
        }
        return view
    }

}
