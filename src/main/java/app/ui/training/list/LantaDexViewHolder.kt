/*
 * Binds one Content item into a card row of a list, filling title, author, duration, difficulty,
 * date, image and progress, and styling the card as unlocked or locked. updateView is the entry
 * point: it hides rows whose content has no id and otherwise calls bindContent. bindContent looks
 * up each child view by id on every bind, so any missing view is skipped through the null-safe
 * calls. Card taps go to the list's click listener, while the info icon and show-more text go to
 * the optional detail presenter.
 */
package app.ui.training.list

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.playback.host.Recyclable
import app.util.AppUtils
import app.util.TimeFormat
import app.resources.ids.ViewIdConstants
import content.detail.ContentDetailShower
import com.branera.core.model.LegacyCategory
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.ca.exam.ContentDifficulty

/**
 * detailPresenter may be null, in which case taps on the info icon and show-more text do nothing.
 */
class LantaDexViewHolder(itemView: View, private val detailPresenter: ContentDetailShower?) :
    EntityViewHolder<Content>(itemView), Recyclable {
    /**
     * Only the card view is clickable here; the lambda reads entity when the tap happens, so a
     * recycled holder reports the item it currently shows.
     */
    override fun setItemClickListener(itemClickListener: ItemClickListener<Content>) {
        itemView.findViewById<CardView?>(ViewIdConstants.viewholder_world_detail_cardview)?.setOnClickListener {
            itemClickListener.itemClicked(entity, this)
        }
    }

    /**
     * Reads isDownloadEnabled on every access rather than caching it, so each bind uses its value
     * at that moment.
     */
    private val downloadEnabled: Boolean
        get() = isDownloadEnabled

    /**
     * These colours are resolved once per holder from the item view's context and reused on every
     * bind.
     */
    private val disabledBackgroundColor = ContextCompat.getColor(itemView.context, R.color.off_white_light)
    private val disabledTextColor = ContextCompat.getColor(itemView.context, R.color.colorTextNeutral)
    private val enabledAuthorTextColor = ContextCompat.getColor(itemView.context, R.color.learning_center_green)

    /**
     * A null content still binds: the text fields become empty, the duration 0, the difficulty
     * UNKNOWN and the progress 0, and a null refreshedAt is passed to the date formatter.
     */
    fun bindContent(content: Content?) {
        // Only the first category is used, and it picks the image's fallback; no categories gives
        // an empty name.
        val categoryName = content?.categories?.firstOrNull().orEmpty()
        val title = content?.title.orEmpty()
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_title)?.text =
            AppUtils.highlightAllMatches(title, header, primaryColor)
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_subtitle_2)?.text = content?.author?.toString().orEmpty()
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_length)?.text =
            TimeFormat.formatHoursMinutes(content?.duration ?: 0L)
        val difficulty = content?.difficulty ?: ContentDifficulty.UNKNOWN
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_difficulty_text)?.text =
            difficulty.value
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_published_text)?.text =
            TimeFormat.formatJodaToMonthDayYear(content?.refreshedAt)
        itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.apply {
            setDefaultImage(LegacyCategory.getFromValue(categoryName).defaultImage)
            layoutWithCache(content)
        }
        // Both this icon and the show-more text open the same detail for the content captured at
        // this bind.
        itemView.findViewById<ImageView?>(ViewIdConstants.viewholder_world_detail_info_icon)?.setOnClickListener {
            detailPresenter?.showDetail(it.context, content)
        }
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_show_more)?.setOnClickListener {
            detailPresenter?.showDetail(it.context, content)
        }
        // Only a certPrep value of true shows the banner and its text; false or null removes both
        // from the layout with GONE.
        val cardVisibility = if (content?.certPrep == true) View.VISIBLE else View.GONE
        itemView.findViewById<ConstraintLayout?>(ViewIdConstants.viewholder_world_detail_certification_banner)
            ?.visibility = cardVisibility
        itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_certification_banner_textview)
            ?.visibility = cardVisibility
        // With a progress of 40 the bar gets weight 40; with null or 0 it gets weight 0. New
        // params replace whatever the layout had set.
        val progress = content?.progress ?: 0
        // The progress bar's width is its layout weight, taken from the percentage
        itemView.findViewById<View?>(ViewIdConstants.viewholder_world_detail_progress)
            ?.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, progress.toFloat())

        // Content that is neither available nor free is shown greyed out as locked
        if (downloadEnabled || content?.free == true) {
            // Both branches set the same nine properties, so a recycled holder never keeps the
            // colours, image or label of the row it showed before.
            itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.setGrayScale(false)
            itemView.findViewById<View?>(ViewIdConstants.viewholder_world_detail_progress)?.setBackgroundResource(R.drawable.viewholder_world_detail_progress_foreground)
            itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.setProgressBarColorInt(enabledAuthorTextColor)
            itemView.findViewById<ConstraintLayout?>(ViewIdConstants.viewholder_world_detail_certification_banner)
                ?.setBackgroundResource(R.drawable.certification_banner_background2)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_certification_banner_textview)
                ?.setTextColor(Color.BLACK)
            itemView.findViewById<ConstraintLayout?>(ViewIdConstants.viewholder_world_detail_outer_root)
                ?.setBackgroundColor(Color.WHITE)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_title)?.setTextColor(Color.BLACK)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_subtitle_2)?.setTextColor(enabledAuthorTextColor)
            // A progress of 25 shows "Progress: 25%", while 0 or a negative value shows "Not
            // Started".
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_progress_text)?.text =
                if (progress > 0) "Progress: $progress%" else "Not Started"
        } else {
            itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.setGrayScale(true)
            itemView.findViewById<View?>(ViewIdConstants.viewholder_world_detail_progress)?.setBackgroundResource(R.drawable.viewholder_world_detail_progress_foreground_disabled)
            itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.setProgressBarColorInt(disabledTextColor)
            itemView.findViewById<ConstraintLayout?>(ViewIdConstants.viewholder_world_detail_certification_banner)
                ?.setBackgroundResource(R.drawable.certification_banner_background2_disabled)
            itemView.findViewById<ConstraintLayout?>(ViewIdConstants.viewholder_world_detail_outer_root)
                ?.setBackgroundColor(disabledBackgroundColor)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_certification_banner_textview)?.setTextColor(disabledTextColor)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_title)?.setTextColor(disabledTextColor)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_subtitle_2)?.setTextColor(disabledTextColor)
            itemView.findViewById<TextView?>(ViewIdConstants.viewholder_world_detail_progress_text)?.text = "Locked"
        }
    }

    /**
     * A null, empty or blank id makes the row INVISIBLE, so it keeps its space, and skips binding,
     * so its old values stay in the hidden views.
     */
    override fun updateView(content: Content?) {
        if (content?.id.isNullOrBlank()) {
            itemView.visibility = View.INVISIBLE
        } else {
            itemView.visibility = View.VISIBLE
            bindContent(content)
        }
    }

    /**
     * The isVisible argument is ignored; the image is always recycled with true.
     */
    override fun recycle(isVisible: Boolean) {
        itemView.findViewById<AsyncWebLoadImageView?>(ViewIdConstants.viewholder_world_detail_image)?.recycle(true)
    }
}

/**
 * These file-private helpers only assign the image view's defaultImage and grayScale properties.
 */
private fun AsyncWebLoadImageView.setDefaultImage(imageRes: Int) { defaultImage = imageRes }
private fun AsyncWebLoadImageView.setGrayScale(isGrayScale: Boolean) { grayScale = isGrayScale }
