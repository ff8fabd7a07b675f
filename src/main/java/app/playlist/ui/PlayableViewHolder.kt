/*
 * Binds one PlayableEntity to a playlist row. It sets the title, the duration formatted as minutes
 * and seconds, and a status view that is visible only when the entity has a non-blank localUrl. It
 * then applies one of three icon and colour styles through applyStyle. Every view is an optional
 * lookup, so a layout without one of them still binds, and only the present views are updated.
 */
package app.playlist.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.drawable as DrawableRes
import app.dialog.ViewIds
import adapter.list.EntityViewHolder
import app.util.TimeFormat
import com.branera.core.model.video.PlayableEntity
import com.branera.core.widget.flip.FlipImageView

class PlayableViewHolder(
    itemView: View
) : EntityViewHolder<PlayableEntity>(itemView) {

    val leftIconView: FlipImageView? = itemView.findViewById(ViewIds.viewholder_core_video2_flipview)
    val titleView: TextView? = itemView.findViewById(ViewIds.viewholder_core_video2_title)
    val subTitleView: TextView? = itemView.findViewById(ViewIds.viewholder_core_video2_subtitle)
    val videoStatusView: TextView? = itemView.findViewById(ViewIds.viewholder_core_video2_video_status)

    val rootView: View? = itemView.findViewById(ViewIds.viewholder_core_video2_root)
    private val titleNonSelectedColor: Int = Color.BLACK
    /**
     * Resource colours are resolved once, when the holder is constructed, from the item view's
     * context.
     */
    private val subtitleNonSelectedColor: Int = androidx.core.content.ContextCompat.getColor(itemView.context, ColorIds.colorTextNeutral)
    private val selectedBackgroundColor: Int = androidx.core.content.ContextCompat.getColor(itemView.context, ColorIds.learning_center_green)
    private val selectedTextColor: Int = Color.WHITE

    fun getIconImageView(): ImageView? {
        // Yields null when there is no flip view, or when its front view is missing or not an
        // ImageView.
        return leftIconView?.frontImageView.takeIf { it is ImageView } as ImageView?
    }

    override fun updateView(entity: PlayableEntity?) {
        titleView?.text = entity?.title
        subTitleView?.text = TimeFormat.durationToMinutesSeconds(entity?.duration)
        // A null entity, or a null or blank localUrl, hides the status view but keeps its layout
        // space.
        videoStatusView?.visibility =
            if (entity == null || entity.localUrl.isNullOrBlank()) View.INVISIBLE else View.VISIBLE

        // When the base class flag isDownloadEnabled is set, the row gets the play icon with white
        // text on the green background, whether or not the entity is completed.
        if (isDownloadEnabled) {
            applyStyle(
                DrawableRes.exo_icon_play,
                selectedTextColor,
                selectedTextColor,
                selectedBackgroundColor
            )
        } else {
            if (entity?.completed == true) {
                // Both remaining styles use dark text on a white background: selectedTextColor is
                // white. Only the icon differs between completed and other entities.
                applyStyle(
                    DrawableRes.ic_check,
                    titleNonSelectedColor,
                    subtitleNonSelectedColor,
                    selectedTextColor
                )
            } else {
                applyStyle(
                    DrawableRes.baseline_videocam_black,
                    titleNonSelectedColor,
                    subtitleNonSelectedColor,
                    selectedTextColor
                )
            }
        }
    }

    /**
     * The icon takes the same colour as the title. SRC_ATOP keeps the drawable's shape and alpha
     * but paints it in that colour.
     */
    fun applyStyle(iconRes: Int, primaryColor: Int, subtitleColor: Int, backgroundColor: Int) {
        getIconImageView()?.setImageResource(iconRes)
        getIconImageView()?.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
        rootView?.setBackgroundColor(backgroundColor)
        titleView?.setTextColor(primaryColor)
        subTitleView?.setTextColor(subtitleColor)
    }
}
