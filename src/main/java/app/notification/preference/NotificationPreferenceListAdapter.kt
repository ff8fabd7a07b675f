/*
 * Binds notification preferences to rows and passes every holder the delivery method ids to show
 * and the change listener.
 */
package app.notification.preference

import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.core.model.notification.CoreNotificationPreference
import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity

internal class NotificationPreferenceListAdapter(private val deliverIdsToShow: List<String>) :
        EntityAdapter<CoreNotificationPreference, NotificationPreferenceViewHolder, String>() {

    /**
     * Read only when a holder is constructed, so it must be set before the list creates rows.
     */
    var deliveryMethodListener : NotificationPreferenceViewHolder.DeliveryMethodListener? = null

    /**
     * Rows are identified by the id of the preference's type; a null preference or type gives
     * null.
     */
    override fun getIdFrom(entity: CoreNotificationPreference?): String? {
        return entity?.type?.id
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): NotificationPreferenceViewHolder {
        return NotificationPreferenceViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_notification_preference, parent, false), deliverIdsToShow, deliveryMethodListener)
    }

    override fun onBindViewHolder(holder: NotificationPreferenceViewHolder, position: Int) {
        holder.updateWithEntity(getItemAt(position), 0, 0)
    }
}
