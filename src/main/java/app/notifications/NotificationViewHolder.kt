/*
 * Binds one notification to a list row and styles it by read status. updateView fills in the
 * title, body and date and resets the card's position, then calls markAsRead or markAsUnread.
 * Those two set the layer beneath the card to offer the opposite action, and they dim or restore
 * the text.
 */
package app.notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.branera.branera.R
import adapter.list.EntityViewHolder
import app.util.AppUtils
import app.util.TimeFormat
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.NotificationStatus

class NotificationViewHolder(itemView: View) : EntityViewHolder<CoreNotification>(
    itemView
) {
    /**
     * Both colors are resolved once, when the holder is created, not on every bind.
     */
    val readColor = ContextCompat.getColor(itemView.context, R.color.colorDisabled)
    val unreadColor =
        ContextCompat.getColor(itemView.context, R.color.learning_center_green)

    fun getBelowCardView(): CardView? {
        return itemView.findViewById(R.id.viewholder_notification_list_view_cardview_below_root)
    }

    fun getRootCardView(): CardView? {
        return itemView.findViewById(R.id.viewholder_notification_list_view_cardview_root)
    }


    /**
     * The layer under the card shows the next action, so a read row offers mark unread; its text
     * fades to 0.3 alpha.
     */
    fun markAsRead() {
        getBelowCardView()?.setCardBackgroundColor(readColor)
        itemView.findViewById<ImageView>(R.id.viewholder_notification_list_view_cardview_below_icon)
            ?.setImageResource(R.drawable.baseline_markunread_black_24)
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_cardview_below_text)
            ?.setText(R.string.notification_list_view_mark_unread)
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_title)?.alpha =
            READ_ALPHA
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_subtitle)?.alpha =
            READ_ALPHA
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_date)?.alpha =
            READ_ALPHA
    }

    /**
     * Sets back every view markAsRead touches, so a row that was read before keeps no leftover
     * styling.
     */
    fun markAsUnread() {
        getBelowCardView()?.setCardBackgroundColor(unreadColor)
        itemView.findViewById<ImageView>(R.id.viewholder_notification_list_view_cardview_below_icon)
            ?.setImageResource(R.drawable.baseline_drafts_black_24)
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_cardview_below_text)
            ?.setText(R.string.notification_list_view_mark_read)
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_title)?.alpha =
            UNREAD_ALPHA
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_subtitle)?.alpha =
            UNREAD_ALPHA
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_date)?.alpha =
            UNREAD_ALPHA
    }

    override fun updateView(viewModel: CoreNotification?) {
        // A null model gives an empty title, and the body and date calls receive null.
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_title)
            ?.run { text = viewModel?.subject ?: "" }
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_subtitle)
            ?.run {
                // Visibility is set at every bind, so the body line shows even if the view was
                // hidden before.
                visibility = View.VISIBLE
                val bodyString = viewModel?.body
                text = AppUtils.convertHtmlToSpannable(bodyString)
            }
        itemView.findViewById<TextView>(R.id.viewholder_notification_list_view_date)
            ?.run {
                text = TimeFormat.formatJodaToMonthDayYear(viewModel?.createdAt)
            }
        // Puts the root card back at zero offset, so a card that was shifted sideways before this
        // bind shows in place.
        getRootCardView()?.translationX = 0f
        // Anything but READ, including a null model or a null status, is styled as unread.
        if (viewModel?.status == NotificationStatus.READ) markAsRead() else markAsUnread()
    }

    companion object {
        /**
         * Read rows draw their text at 30% opacity; unread rows are fully opaque.
         */
        const val READ_ALPHA = .3f
        const val UNREAD_ALPHA = 1f
    }
}
