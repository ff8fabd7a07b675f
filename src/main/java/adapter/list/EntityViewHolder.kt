/*
 * Base holder that keeps the last bound entity and its display settings, then hands the entity to
 * subclasses through updateView. Click callbacks read the entity at click time, so they report
 * whatever bind last stored, which may be null.
 */
package adapter.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.playback.host.Recyclable
import app.playback.host.RecyclableHost
import com.branera.core.StaticCore

abstract class EntityViewHolder<E>(itemView: View, val requiresFullSpan: Boolean = false):
    RecyclerView.ViewHolder(itemView), RecyclableHost {
    override fun getRecyclable(): Recyclable? {
        // The holder is its own Recyclable only when a subclass implements that interface;
        // otherwise this returns null.
        return this as? Recyclable
    }

    open fun setItemClickListener(itemOnClickListener: ItemClickListener<E>) {
        this.itemView.setOnClickListener {
            itemOnClickListener.itemClicked(entity, this)
        }
    }

    fun setItemLongClickListener(itemOnLongClickListener: ItemLongClickListener<E>) {
        this.itemView.setOnLongClickListener {
            itemOnLongClickListener.itemLongClicked(entity, this)
            // Returning true marks the long press as handled.
            return@setOnLongClickListener true
        }
    }

    var entity: E? = null
    var primaryColor:Int = 0
        private set
    var primaryTextColor:Int = 0
        private set
    var header:String = ""
        private set
    var isDownloadEnabled:Boolean = false

    /**
     * Defaults are evaluated on each call. All fields are stored before updateView runs, so
     * subclasses can read them there.
     */
    fun bind(entity: E?,
             primaryColor: Int = StaticCore.getPrimaryBlue(itemView.context),
             primaryTextColor: Int = StaticCore.getWhite(),
             header:String = "",
             downloadEnabled:Boolean = false
    ) {
        this.entity = entity
        this.primaryColor = primaryColor
        this.primaryTextColor = primaryTextColor
        this.header = header
        this.isDownloadEnabled = downloadEnabled
        updateView(entity)
    }

    abstract fun updateView(entity:E?)
}
