/*
 * Shows one notification preview with its subject and formatted creation date, hiding a secondary
 * text line once at construction.
 */
package app.course.nextup

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.util.TimeFormat
import com.branera.core.model.notification.CoreNotification
import com.branera.branera.R

class NotificationItemViewHolder(view: View): FeedViewHolder<CoreNotification>(view) {

    /**
     * Each access looks the view up again; nothing is cached.
     */
    val cardView get() = itemView.findViewById<CardView>(R.id.viewholder_notification_list_view_cardview_root)
    val titleView get() = itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_title)
    val dateView get() = itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_date)

    init {
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_cardview_below_text)?.visibility = View.GONE
    }

    override fun bindItem(item: CoreNotification?) {
        // Clears any horizontal offset left on a reused card; a null item shows an empty title.
        cardView?.translationX = 0f
        titleView?.text = item?.subject ?: ""
        dateView?.text = TimeFormat.formatJodaToMonthDayYear(item?.createdAt)
    }

    override fun recycle() {
    }

    override fun asItem(item: Any?): CoreNotification? {
        return item as? CoreNotification
    }
}
