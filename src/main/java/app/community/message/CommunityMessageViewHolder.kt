/*
 * Renders one community message: the author name, the HTML body, a relative timestamp, the edited,
 * admin and op tags, and the avatar. It also offers a popup menu of edit, delete and vote options.
 * updateView drives every bind. It asks the listener whether moderation is allowed, wires the menu
 * so the chosen option goes back to the listener, and starts a rating submission. The rating
 * callback changes the total text and its colour only when the reported id still matches the bound
 * entity.
 */
package app.community.message

import adapter.list.EntityViewHolder
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.rating.RatingType
import app.ratings.RatingCallback
import app.ratings.RatingSubmitter
import app.util.SnackbarHelper
import app.util.TimeFormat
import com.branera.core.model.ratings.RatingStatus
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.branera.R
import com.branera.branera.model.community.CommunityMessage
import com.branera.branera.model.community.CommunityMessageAdminOption
import org.joda.time.DateTime
import kotlin.math.abs

class CommunityMessageViewHolder(itemView: View,
                                 private val viewholderListener: ViewHolderListener) :
        EntityViewHolder<CommunityMessage>(itemView) {

    /**
     * The three rating colours are resolved once per holder from the item view's context and
     * reused on every bind.
     */
    private val upvoteColor = ContextCompat.getColor(itemView.context, R.color.learning_center_green)
    private val downvoteColor = ContextCompat.getColor(itemView.context, R.color.learning_center_red)
    private val neutralVoteColor = ContextCompat.getColor(itemView.context, R.color.colorDisabled)


    /**
     * The list comes out in a fixed order. Edit is added for an admin or for the message's own
     * author, delete only for an admin, then up vote and down vote always. For example, isAdmin
     * false and isMine true gives edit, up vote, down vote.
     */
    fun buildAdminOptions(isAdmin: Boolean, isMine: Boolean): List<CommunityMessageAdminOption> {
        val adminOptions = mutableListOf<CommunityMessageAdminOption>()

        if (isAdmin || isMine) {
            adminOptions.add(CommunityMessageAdminOption.EDIT_MESSAGE)
        }
        if (isAdmin) {
            adminOptions.add(CommunityMessageAdminOption.DELETE_MESSAGE)
        }
        adminOptions.add(CommunityMessageAdminOption.UP_VOTE)
        adminOptions.add(CommunityMessageAdminOption.DOWN_VOTE)
        return adminOptions
    }

    private fun bindContextMenu() {
        // The inherited isDownloadEnabled flag is passed as isMine, so it decides both the edit
        // option here and the op tag in updateView.
        val adminOptions = buildAdminOptions(viewholderListener.canModerate(), isDownloadEnabled)

        // buildAdminOptions always adds the two vote options, so with the current rules the
        // options icon is made visible on every bind.
        if (adminOptions.isEmpty()) {
            itemView.findViewById<ImageView?>(R.id.viewholder_community_message_context_options)?.let {
                SnackbarHelper.setVisibilityIfNeeded(it, View.GONE)
            }
        } else {
            itemView.findViewById<ImageView?>(R.id.viewholder_community_message_context_options)?.let {
                SnackbarHelper.setVisibilityIfNeeded(it, View.VISIBLE)
            }

            // The click listener is replaced on each bind, so the popup always lists the options
            // built for the current message.
            itemView.findViewById<ImageView>(R.id.viewholder_community_message_context_options)?.setOnClickListener {
                AdminOptionsClickListener(adminOptions).onClick(it)
            }
        }
    }

    inner class AdminOptionsClickListener(private val list: List<CommunityMessageAdminOption>) : View.OnClickListener {
        override fun onClick(v: View) {
            val activityContext = v.context
            val popup = PopupMenu(activityContext, v)
            // Each option's index sets its menu order, and its itemId becomes the menu item id
            // that getFromId maps back to an option.
            list.forEachIndexed { index, entity ->
                popup.menu.add(Menu.NONE, entity.itemId, index, entity.textResId)
            }
            popup.setOnMenuItemClickListener(AdminOptionMenuItemClickListener(v))
            popup.show()
        }

        inner class AdminOptionMenuItemClickListener(private val view: View) : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The entity is read when the item is clicked, so the option goes with whatever
                // message the holder is bound to at that moment.
                viewholderListener
                        .onAdminOptionSelected(
                                view.context, entity, CommunityMessageAdminOption.getFromId(item.itemId))
                // Returning true marks the menu click as handled.
                return true
            }

        }
    }

    /**
     * A positive status paints the total green and a negative one red; any other status falls back
     * to the disabled colour.
     */
    private fun applyRatingColor(ratingStatus: RatingStatus) {
        when (ratingStatus) {
            RatingStatus.POSITIVE ->
                itemView
                        .findViewById<TextView?>(R.id.viewholder_community_message_context_ratings_total)
                        ?.setTextColor(upvoteColor)
            RatingStatus.NEGATIVE ->
                itemView
                        .findViewById<TextView?>(R.id.viewholder_community_message_context_ratings_total)
                        ?.setTextColor(downvoteColor)
            else ->
                itemView
                        .findViewById<TextView?>(R.id.viewholder_community_message_context_ratings_total)
                        ?.setTextColor(neutralVoteColor)
        }
    }

    private fun bindTimestamps(updatedAt: DateTime, isEdited: Boolean) {
        itemView.findViewById<TextView?>(R.id.viewholder_community_message_created)?.let {
            val now = DateTime.now()
            // Integer division cuts the gap down to whole seconds, so 90,500 ms becomes 90. An
            // updatedAt in the future gives a negative gap.
            val diffSeconds = (now.millis - updatedAt.millis) / 1000

            it.text = TimeFormat.formatTimeAgo(diffSeconds, itemView.context)
        }
        itemView.findViewById<TextView?>(R.id.viewholder_community_message_edited)?.let {
            // A message counts as edited whenever lastEditedByMemberId is set.
            SnackbarHelper.setVisibilityIfNeeded(it, if (isEdited) View.VISIBLE else View.GONE)
        }
    }

    override fun updateView(model: CommunityMessage?) {

        itemView.findViewById<TextView?>(R.id.viewholder_community_message_username)?.text =
                model?.member?.getNameToDisplay() ?: "anonymous!?!?"

        itemView.findViewById<TextView?>(R.id.viewholder_community_message_body)?.text =
                HtmlCompat.fromHtml(model?.text?.trim() ?: "", 0)

        // A missing updatedAt falls back to the current time, so the gap comes out as zero
        // seconds.
        val updatedAt = model?.updatedAt ?: DateTime.now()
        bindTimestamps(updatedAt, model?.lastEditedByMemberId != null)

        itemView.findViewById<AsyncWebLoadImageView?>(R.id.viewholder_community_message_avatar)?.layoutWithCache(model?.member)

        val isAdmin = model?.member?.isAdmin ?: false
        itemView.findViewById<TextView?>(R.id.viewholder_community_message_tag_admin)?.let {
            SnackbarHelper.setVisibilityIfNeeded(it, if (isAdmin) View.VISIBLE else View.GONE)
        }

        itemView.findViewById<TextView?>(R.id.viewholder_community_message_tag_op)?.let {
            SnackbarHelper.setVisibilityIfNeeded(it,
                    if(isDownloadEnabled) View.VISIBLE else View.GONE)
        }

        // The spacer is shown only when both the op tag and the admin tag are visible.
        itemView.findViewById<View?>(R.id.viewholder_community_message_tag_spacer)?.let {
            SnackbarHelper.setVisibilityIfNeeded(it,
                    if(isDownloadEnabled && isAdmin) View.VISIBLE else View.GONE)
        }

        bindContextMenu()

        // A rating submission is started on every bind with the entity's id, which may be null.
        viewholderListener.submitRating(entity?.id, RatingType.COMMUNITY_MESSAGE, object : RatingCallback<Int> {
            override fun onRatingChanged(id: Int?, ratingTotal: Int) {
                itemView
                        .apply {
                            // A recycled holder may already show another message when this
                            // callback runs, so a result for any other id is ignored.
                            if (id != null && id == entity?.id) {
                                findViewById<TextView?>(R.id.viewholder_community_message_context_ratings_total)
                                        ?.text = context.resources
                                        .getQuantityString(R.plurals.community_rating_count, abs(ratingTotal), ratingTotal)
                            }
                        }
            }

            override fun onStatusChanged(id: Int?, userRating: RatingStatus) {
                // The same id check keeps a stale status from recolouring a rebound row.
                if (id != null && id == entity?.id) {
                    applyRatingColor(userRating)
                }
            }
        })
    }

    /**
     * One listener serves both rating submission and the moderation hooks, and the holder never
     * reaches the adapter directly.
     */
    interface ViewHolderListener : RatingSubmitter<Int> {
        fun onAdminOptionSelected(applicationContext: Context?, entity: CommunityMessage?, option: CommunityMessageAdminOption)
        fun canModerate(): Boolean
    }
}
