package com.branera.core.notification

import android.view.LayoutInflater
import android.view.ViewGroup
import adapter.list.EntityAdapter
import app.notifications.NotificationViewHolder
import com.branera.branera.R
import com.branera.core.model.notification.CoreNotification

/**
 * Rows of a [NotificationListView], keyed by notification id.
 */
class NotificationListViewAdapter : EntityAdapter<CoreNotification, NotificationViewHolder, String>() {

    override fun getIdFrom(item: CoreNotification?): String? = item?.id

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.viewholder_notification_list_view, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItemAt(position))
    }

    /** Removes the row at the position; a position outside the list does nothing. */
    fun removeItem(position: Int) {
        getItemAt(position)?.let { removeItem(it) }
    }
}
