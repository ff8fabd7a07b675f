/*
 * Renders one preference as a title plus a row of switches, one for each listed delivery method id
 * that the preference contains, in the order of that id list. Toggling a switch writes the new
 * state into the delivery method object and reports the whole preference to the listener.
 */
package app.notification.preference

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import adapter.list.EntityViewHolder
import com.branera.branera.R
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.branera.core.model.notification.CoreNotificationPreference

internal class NotificationPreferenceViewHolder(itemView: View,
                                                private val deliverIdsToShow: List<String>,
                                                private val listener: DeliveryMethodListener?) :
    EntityViewHolder<CoreNotificationPreference>(itemView) {

    private fun createDeliveryMethodSwitch(deliveryMethod: CoreNotificationDeliveryMethod): SwitchCompat {
        // isChecked is set before the listener is attached so that the initial state does not fire
        // a change; a null selected value shows as off.
        return SwitchCompat(ContextThemeWrapper(itemView.context, R.style.SwitchTheme)).also {
            it.isChecked = deliveryMethod.selected ?: false
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                deliveryMethod.selected = isChecked
                // Reports the holder's current entity, whose delivery method was just updated
                // above.
                listener?.onDeliveryMethodChanged(entity)
            }
        }
    }

    override fun updateView(preference: CoreNotificationPreference?) {

        //builds the title which is the name of the entity's type
        itemView.findViewById<TextView>(R.id.viewholder_notification_preference_title)?.run {
            text = preference?.type?.name
        }

        //makes sure things arent duplicated
        itemView.findViewById<LinearLayout>(R.id.viewholder_notification_preference_switch_root)?.run {
            // Holders are reused, so switches from a previous binding are cleared before new ones
            // are added.
            removeAllViews()
        }

        //this will build a switch for each delivery method
        deliverIdsToShow.forEach { deliveryMethodId ->
            preference?.deliveryMethods?.filter { it.id == deliveryMethodId }?.firstOrNull()?.let { deliveryMethod ->
                itemView.findViewById<LinearLayout>(R.id.viewholder_notification_preference_switch_root)?.let { switchRoot ->
                    switchRoot.addView(createDeliveryMethodSwitch(deliveryMethod))
                }
            }
        }

    }

    interface DeliveryMethodListener {

        fun onDeliveryMethodChanged(preference: CoreNotificationPreference?)

    }

}
