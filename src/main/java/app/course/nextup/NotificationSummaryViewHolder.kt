/*
 * Drives the header row's View All and mark-all-read buttons. Click handlers are attached once in
 * init and read listener at click time, so replacing it later still takes effect. bindItem ignores
 * its item, which asItem returns as null, and sets labels and visibility from the sign of
 * unreadCount.
 */
package app.course.nextup

import android.view.View
import android.widget.Button
import app.resources.ids.ViewIdConstants.viewholder_dashboard_notifications_markallread_button
import app.resources.ids.ViewIdConstants.viewholder_dashboard_notifications_viewall_button
import com.branera.core.model.notification.CoreNotification
import com.branera.branera.R

class NotificationSummaryViewHolder(view: View, var listener : NotificationSummaryViewHolder.NotificationSummaryListener?):
    FeedViewHolder<CoreNotification>(view) {

    interface NotificationSummaryListener {
        fun onViewAllClicked()
        fun onMarkAllRead()
        fun onMarkAllUnavailable()
    }

    /**
     * The adapter binds this row with the unread count in place of the primary colour.
     */
    private val unreadCount: Int
        get() = primaryColor

    init {
        view.findViewById<Button>(viewholder_dashboard_notifications_viewall_button)?.setOnClickListener {
            listener?.onViewAllClicked()
        }

        view.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.setOnClickListener {
            // Any non-zero count calls onMarkAllRead; a zero count calls
            // onMarkAllUnavailable.
            if (unreadCount != 0)
                listener?.onMarkAllRead()
            else
                listener?.onMarkAllUnavailable()
        }
    }

    override fun bindItem(item: CoreNotification?) {
        // Each branch sets visibility again because holders are reused and an earlier INVISIBLE
        // state would otherwise persist; a count of 5 puts 5 into the view-all label.
        when {
            unreadCount > 0 -> {
                itemView.findViewById<Button>(viewholder_dashboard_notifications_viewall_button)?.text =
                        itemView.context.getString(R.string.dashboard_notification_view_all_with_count, unreadCount)
                itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.visibility = View.VISIBLE
                itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.setText(R.string.dashboard_notification_mark_all_read)
            }
            // A negative count keeps the plain label yet still offers mark all read, and a click
            // then calls onMarkAllRead.
            unreadCount < 0 -> {
                itemView.findViewById<Button>(viewholder_dashboard_notifications_viewall_button)?.setText(R.string.dashboard_notification_view_all)
                itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.visibility = View.VISIBLE
                itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.setText(R.string.dashboard_notification_mark_all_read)
            }
            else -> {
                itemView.findViewById<Button>(viewholder_dashboard_notifications_viewall_button)?.setText(R.string.dashboard_notification_view_all)
                // With a zero count the second button either shows the disabled label or stays
                // invisible while still taking its layout space.
                if (isDownloadEnabled) {
                    itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.visibility = View.VISIBLE
                    itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.setText(R.string.dashboard_notification_disabled)
                }
                else
                    itemView.findViewById<Button>(viewholder_dashboard_notifications_markallread_button)?.visibility = View.INVISIBLE
            }
        }
    }

    override fun recycle() {
    }

    override fun asItem(item: Any?): CoreNotification? {
        // Always null, so bindItem works only from unreadCount and isDownloadEnabled.
        return null
    }
}
