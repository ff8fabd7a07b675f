package app.mobile.common.ui.viewholder

import adapter.list.EntityViewHolder
import com.branera.core.StaticCore

/**
 * Binds the entity to this holder with the given colours, header and download flag; the same as
 * [EntityViewHolder.bind], with the same defaults.
 */
fun <E> EntityViewHolder<E>.updateWithEntity(
    entity: E?,
    primaryColor: Int = StaticCore.getPrimaryBlue(itemView.context),
    primaryTextColor: Int = StaticCore.getWhite(),
    header: String = "",
    downloadEnabled: Boolean = false
) = bind(entity, primaryColor, primaryTextColor, header, downloadEnabled)
