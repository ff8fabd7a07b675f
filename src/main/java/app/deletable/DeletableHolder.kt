/*
 * Base holder that stores its own delete-mark flag and a DeleteToggleListener for subclasses to
 * use; applyDeleteEnabled is the only writer of the flag.
 */
package app.deletable

import adapter.list.EntityViewHolder
import android.view.View

abstract class DeletableHolder<E>(itemView: View) : EntityViewHolder<E>(itemView) {


    private var deleteEnabled: Boolean = false
    fun getDeleteEnabled(): Boolean {
        return deleteEnabled
    }

    private var itemDeleteToggled: DeleteToggleListener<E>? = null
    fun getItemDeleteToggled() = itemDeleteToggled

    abstract fun canDelete(): Boolean

    abstract fun onDeleteEnabledChanged(animate: Boolean)

    fun applyDeleteEnabled(enable: Boolean, animate: Boolean = true) {
        // Equal values are ignored, so rebinding an unchanged row triggers no
        // onDeleteEnabledChanged.
        if (enable != deleteEnabled) {
            deleteEnabled = enable
            onDeleteEnabledChanged(animate)
        }
    }

    fun setItemDeleteToggled(deleteToggled: DeleteToggleListener<E>?) {
        itemDeleteToggled = deleteToggled
    }
}
