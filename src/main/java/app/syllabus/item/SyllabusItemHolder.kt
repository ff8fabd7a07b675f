/*
 * Binds one syllabus item into a downloadable list row with a title, icon, subtitle and background
 * chosen by item type. bindContent highlights the first search match in the title and then calls
 * one show helper per type. Each helper sets its icon through setIcon, so a locked row shows the
 * lock icon in place of any other. The isOnline, isDownloadable and canDelete overrides report the
 * row's state to DownloadableLineItemHolder; canDelete also asks the controller about download
 * status.
 */
package app.syllabus.item

import android.view.View
import app.syllabus.download.DownloadableLineItemHolder
import app.util.AppUtils
import app.util.TimeFormat
import com.branera.branera.R
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import kotlin.math.max

open class SyllabusItemHolder(itemView: View, controller: SyllabusItemController, private val searchCriteria: String, private val locked: Boolean) : DownloadableLineItemHolder<SyllabusItem, SyllabusItemController>(itemView, controller) {
    fun showCaActivityInfo() {
        setIcon(R.drawable.baseline_flask_black)
        subtitleView?.setText(R.string.content_syllabus_line_item_ca_activity_online_only)
        changeDefaultBackground(R.color.learning_center_green_light, R.drawable.background_syllabus_item_lab)
    }

    fun showCaAssessmentInfo() {
        setIcon(R.drawable.baseline_terrain_black)
        subtitleView?.setText(R.string.content_syllabus_line_item_ca_practice_exam)
        changeDefaultBackground(R.color.colorBackground)
    }

    fun showHandsOnLabInfo() {
        setIcon(R.drawable.baseline_terrain_black)
        subtitleView?.setText(R.string.content_syllabus_line_item_exercise_online_only)
        changeDefaultBackground(R.color.colorBackground)
    }

    fun showLiveLabInfo() {
        setIcon(R.drawable.baseline_flask_black)
        subtitleView?.setText(R.string.content_syllabus_line_item_livelab_online_only)
        changeDefaultBackground(R.color.colorBackground)
    }

    fun showVideoInfo(item: SyllabusItem?) {
        setIcon(R.drawable.baseline_videocam_black)
        // Negative durations clamp to 0 and so count as unavailable; for example, -5 becomes 0 and
        // the unavailable text is shown.
        val duration = max(item?.duration ?: 0L, 0L)
        if (duration == 0L || item?.inactive == true) {
            subtitleView?.setText(R.string.content_syllabus_line_item_video_unavailable)
        } else {
            // Reached only when the duration is positive and the item is not inactive.
            subtitleView?.text = TimeFormat.durationToMinutesSeconds(item?.duration)
        }
        changeDefaultBackground(R.color.colorBackground)
    }

    fun setIcon(resImage: Int) {
        if (locked) {
            frontImageView?.setImageResource(R.drawable.baseline_lock_black)
        } else {
            frontImageView?.setImageResource(resImage)
        }
    }

    override fun bindContent(item: SyllabusItem?) {
        // A null title is bound as empty text before highlighting.
        titleView?.text = AppUtils.highlightFirstMatch((item?.title ?: ""), searchCriteria, primaryColor).toString()
        //Exams, labs, etc. have unknown duration
        val type = entity?.type ?: SyllabusItemType.UNKNOWN
        // Types without a branch, including UNKNOWN, leave the icon, subtitle and background
        // untouched by this method.
        when (type) {
            SyllabusItemType.VIDEO -> {
                showVideoInfo(item)
            }
            SyllabusItemType.HANDS_ON_LAB -> {
                showHandsOnLabInfo()
            }
            SyllabusItemType.LIVELAB -> {
                showLiveLabInfo()
            }
            SyllabusItemType.CA_ACTIVITY -> {
                showCaActivityInfo()
            }
            SyllabusItemType.CA_ASSESSMENT, SyllabusItemType.PRACTICE_EXAM -> {
                showCaAssessmentInfo()
            }
            else -> {}
        }

        // This check runs after the type branch, so the check icon replaces the type icon, unless
        // the row is locked.
        if (entity?.completed == true) {
            setIcon(R.drawable.baseline_check_black)
        }
    }

    override val isOnline: Boolean get() {
        // A video with zero duration or marked inactive is offline whatever its type's viewable
        // flag says; otherwise a null entity or type also counts as offline.
        if (entity?.type == SyllabusItemType.VIDEO && (entity?.duration == 0L || entity?.inactive == true)) {
            return false
        }
        return (entity?.type?.viewable ?: false)
    }

    override val isDownloadable: Boolean
        get() {
            return entity?.type?.downloadable == true
        }

    override fun canDelete(): Boolean {
        // Deletion requires downloads to be disabled for this holder and the controller to report
        // the item as downloaded or queued.
        return !isDownloadEnabled && (controller.isDownloaded(true) || controller.isQueued(false))

    }
}
