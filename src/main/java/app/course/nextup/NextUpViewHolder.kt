/*
 * Shows a course row in a feed: title and percentage progress from bindItem, plus a next-up panel
 * that a NextUpController fills with the course's first uncompleted syllabus item. bindCourse
 * hands the holder to the controller as its Callback and, when the course is free or the
 * subscription allows paid content, shows the panel and starts the load; otherwise it shows the
 * name/subtitle block instead. onItemLoaded and onError then swap the loading spinner for the item
 * icon and write the title. recycle detaches the controller so late results no longer reach this
 * row.
 */
package app.course.nextup

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources.ids.ViewIdConstants
import app.mobile.common.ui.viewholder.updateWithEntity
import app.util.TimeFormat
import com.branera.core.model.UserSubscriptionState
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType

class NextUpViewHolder(itemView: View) : FeedViewHolder<Content>(itemView), NextUpController.Callback {
    private var controller: NextUpController? = null
    private val nextRoot = itemView.findViewById<RelativeLayout>(ViewIdConstants.content_in_progress_cardview_next_root)
    /**
     * Captured once at construction, before onItemLoaded can swap in the lab background, so both
     * callbacks can put the original drawable back on a reused row.
     */
    private val nextRootBackground = nextRoot?.background

    /**
     * The loading placeholders are set only here, once per holder; bindCourse does not reset them,
     * so a reused holder shows the previous title until a callback writes a new one.
     */
    init {
        itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_title)?.setText(R.string.in_progress_syllabus_title_loading)
        itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle)?.text = ""
    }

    fun bindCourse(course: Content,
                   controller: NextUpController,
                   userSubscriptionState: UserSubscriptionState) {
        this.controller = controller
        if (this.controller != null) {
            // attach must come before loadNextUp below, because a load with no callback attached
            // returns without querying. attach also calls onItemLoaded at once if the controller
            // already holds an item.
            this.controller?.attach(this)
        }
        // Courses the user cannot open get no panel and no click listener, and no load is started
        // for them.
        if(course.free || userSubscriptionState.canAccessPaidContent) {
            itemView.findViewById<LinearLayout>(
                    ViewIdConstants.content_in_progress_next_up_layout)?.visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(
                    ViewIdConstants.content_in_progress_name_subtitle_root)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(
                    ViewIdConstants.content_in_progress_next_up_layout)
                    .setOnClickListener {
                        // Reads the field, not the parameter, so after recycle sets it to null a
                        // click posts nothing.
                        this.controller?.postNextUpEvent()
                    }
            controller.loadNextUp()
        } else {
            itemView.findViewById<LinearLayout>(
                    ViewIdConstants.content_in_progress_next_up_layout)?.visibility = View.GONE
            itemView.findViewById<RelativeLayout>(
                    ViewIdConstants.content_in_progress_name_subtitle_root)?.visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(
                    ViewIdConstants.content_in_progress_next_up_layout)
                    ?.setOnClickListener(null)

        }
        updateWithEntity(course)
    }

    /**
     * Anything that is not a Content maps to null.
     */
    override fun asItem(value: Any?): Content? = value as? Content

    /**
     * Progress is shown as the number followed by a percent sign, e.g. 45 becomes "45%". With a
     * null content the label reads "null%" and the bar is set to 0.
     */
    override fun bindItem(content: Content?) {
        itemView.findViewById<TextView>(ViewIdConstants.content_in_progress_name_title).text = content?.title
        itemView.findViewById<CircularProgressBar>(
                ViewIdConstants.content_in_progress_circularprogressbar)
                ?.setText(content?.progress.toString() + "%")
        // The check icon gets the same primaryColor tint as the progress ring's text and finished
        // stroke.
        itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check).setColorFilter(primaryColor)
        itemView.findViewById<CircularProgressBar>(
                ViewIdConstants.content_in_progress_circularprogressbar)
                ?.setTextColor(primaryColor)
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.content_in_progress_circularprogressbar)
                ?.setFinishedStrokeColor(primaryColor)
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.content_in_progress_circularprogressbar)
                ?.setProgress(content?.progress?.toFloat() ?: 0f)
    }

    /**
     * After detach the controller holds no callback, so a load or sync still running for it
     * delivers nothing here.
     */
    override fun recycle() {
        controller?.detach()
        controller = null
    }

    override fun onItemLoaded(syllabusItem: SyllabusItem) {
        // Restoring the saved background first means only a CA_ACTIVITY item leaves the row with
        // the lab background.
        nextRoot?.background = nextRootBackground
        itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_title).text =
                syllabusItem.title

        // A null type, or a type not listed below, leaves the icon image and subtitle as they
        // were; only the title, background, spinner and icon visibility change.
        syllabusItem.type?.let { syllabusItemType ->
            when (syllabusItemType) {
                // Only videos get a duration subtitle, from TimeFormat.durationToMinutesSeconds;
                // the other listed types show a fixed string resource.
                SyllabusItemType.VIDEO -> {
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setImageResource(R.drawable.baseline_videocam_black)
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)
                    itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle).text =
                            TimeFormat.durationToMinutesSeconds(syllabusItem.duration)
                }
                SyllabusItemType.HANDS_ON_LAB -> {
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setImageResource(R.drawable.baseline_terrain_black)
                    itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle)
                            .setText(R.string.content_syllabus_line_item_exercise_online_only)
                }
                SyllabusItemType.LIVELAB -> {
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setImageResource(R.drawable.baseline_flask_black)
                    itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle)
                            .setText(R.string.content_syllabus_line_item_livelab_online_only)
                }
                // Practice exams and CA assessments share the terrain icon used for hands-on labs
                // but have their own subtitle.
                SyllabusItemType.PRACTICE_EXAM, SyllabusItemType.CA_ASSESSMENT -> {
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setImageResource(R.drawable.baseline_terrain_black)
                    itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle)
                            .setText(R.string.content_syllabus_line_item_ca_practice_exam)
                }
                SyllabusItemType.CA_ACTIVITY -> {
                    itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check)
                            .setImageResource(R.drawable.baseline_flask_black)
                    itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_subtitle)
                            .setText(R.string.content_syllabus_line_item_ca_activity_online_only)
                    // Only this branch replaces the row background; the next onItemLoaded or
                    // onError puts the saved one back.
                    itemView.findViewById<RelativeLayout>(
                            ViewIdConstants.content_in_progress_cardview_next_root)?.setBackgroundResource(
                            R.drawable.background_syllabus_item_lab)
                    itemView.findViewById<RelativeLayout>(
                            ViewIdConstants.content_in_progress_cardview_next_root)?.setBackgroundResource(
                            R.drawable.background_syllabus_item_lab)

                }
                else -> {
                }
            }
        }
        // Shared by every type: hide the spinner and reveal the icon, the same final step onError
        // takes.
        itemView.findViewById<ProgressBar>(ViewIdConstants.content_in_progress_next_up_loading).visibility = View.INVISIBLE
        itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check).visibility = View.VISIBLE
    }

    /**
     * errorMessage is a string resource id, shown in the title slot; the subtitle is left as it
     * was.
     */
    override fun onError(errorMessage: Int) {
        nextRoot?.background = nextRootBackground
        itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check).setImageResource(R.drawable.icon_pinehead_normal)
        itemView.findViewById<TextView>(ViewIdConstants.course_syllabus_item_title).setText(errorMessage)
        itemView.findViewById<ProgressBar>(ViewIdConstants.content_in_progress_next_up_loading).visibility = View.INVISIBLE
        itemView.findViewById<ImageView>(ViewIdConstants.course_syllabus_item_check).visibility = View.VISIBLE
    }
}
