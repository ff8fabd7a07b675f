/*
 * Leanback presenter for the dashboard rows: it wraps a new ContentCardView in each view holder
 * and binds only Content items into it.
 */
package dashboard2.tv

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.presenter.PresenterViewHolder
import com.branera.branera.model.Content

class Dashboard2TvListAdapter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context = parent.context
        val courseCardView = ContentCardView(context)

        return PresenterViewHolder(courseCardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        if (item is Content) {
            // A holder whose view is not a ContentCardView is skipped.
            val courseCardView = viewHolder?.view as? ContentCardView
            courseCardView?.bindContent(item)
        }
    }

    /**
     * Nothing is cleared, so a card keeps its last content until it is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        // Empty here
    }
}
