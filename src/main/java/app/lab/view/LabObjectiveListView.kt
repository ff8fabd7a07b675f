/*
 * Builds a vertical checklist of a lab's tasks inside a ConstraintLayout. Each row is a green
 * check icon next to an expandable LabObjectivesView, with a thin divider between rows. accept
 * adds rows in task order, and each row's generated icon and task view ids are appended to idList
 * so later rows can constrain against earlier ones by index. Rows must therefore be added in order
 * from position 0 on an empty list, as accept does. Task views report expand and collapse through
 * ParentViewCallback, so this view can animate the resulting layout shift.
 */
package app.lab.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import app.playback.host.InflatingLinearLayout
import app.util.AppUtils
import com.branera.branera.R
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabTask

class LabObjectiveListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InflatingLinearLayout<Lab>(context, attrs, defStyleAttr), LabObjectivesView.ParentViewCallback {
    @LayoutRes override val layoutId = R.layout.content_lab_learning_objective_list

    /**
     * One entry per added row, where first is the icon id and second is the task view id; the
     * index equals the row position.
     */
    private val idList = ArrayList<Pair<Int, Int>>()
    private val layoutRoot: ConstraintLayout?
        get() = findViewById(R.id.content_lab_learning_objective_list_root)

    /**
     * Builds a fresh icon on every read, each with its own generated id, so no two rows share a
     * view.
     */
    private val newIconView: ImageView
        get() {
            val imageView = ImageView(context)
            imageView.id = View.generateViewId()
            imageView.setImageResource(R.drawable.ic_check_circle_black_48dp)
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.learning_center_green), PorterDuff.Mode.SRC_ATOP)
            val width = context.resources.getDimensionPixelSize(R.dimen.image_final_width)
            // This initial size is replaced by image_medium_width once constrainIconView applies
            // its set.
            imageView.layoutParams = ConstraintLayout.LayoutParams(width, width)
            return imageView
        }

    // Animates the layout change after an objective expands or collapses
    override fun onContentChanged() {
        TransitionManager.beginDelayedTransition(this)
    }

    /**
     * Both views are added and their ids recorded before any constraint is set, because the
     * helpers look up this row as idList[position] and the previous row as idList[position - 1].
     */
    private fun addTask(task: LabTask, position: Int) {
        layoutRoot?.apply {
            // Create new views
            val iconView = newIconView
            val taskView = createTaskView(task)

            addView(iconView)
            addView(taskView)
            idList.add(Pair(iconView.id, taskView.id))

            val constraintSet = ConstraintSet()
            // Cloned from the live layout so the constraints of earlier rows survive when applyTo
            // runs.
            constraintSet.clone(this)

            constrainIconView(constraintSet, iconView, position, this)
            constrainTaskView(constraintSet, taskView, position, this)


            addDividerView(constraintSet, position, this)
        }
    }

    /**
     * Places the task view to the right of its row's icon, with small_padding between them, and
     * stretches it to the parent end. Row 0 is pinned to the parent top. Later rows align their
     * top with their own icon's top, and that icon sits below the previous task view.
     */
    internal fun constrainTaskView(constraintSet: ConstraintSet, buttonListView: LabObjectivesView, position: Int, layoutRoot: ConstraintLayout) {
        constraintSet.connect(buttonListView.id, ConstraintSet.START, idList[position].first, ConstraintSet.END, context.resources.getDimensionPixelSize(R.dimen.small_padding))
        constraintSet.connect(buttonListView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        if (position == 0) {
            constraintSet.connect(buttonListView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        } else {
            constraintSet.connect(buttonListView.id, ConstraintSet.TOP, idList[position].first, ConstraintSet.TOP)
        }

        // With both horizontal ends connected, MATCH_CONSTRAINT_SPREAD fills the space between the
        // icon and the parent end.
        constraintSet.constrainWidth(buttonListView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        constraintSet.constrainHeight(buttonListView.id, ConstraintSet.WRAP_CONTENT)

        constraintSet.applyTo(layoutRoot)
    }

    internal fun createTaskView(buttonListView: LabTask): LabObjectivesView {
        val taskView = LabObjectivesView(context)
        taskView.id = View.generateViewId()

        taskView.layoutParams = ConstraintLayout.LayoutParams(ConstraintSet.MATCH_CONSTRAINT_SPREAD, ConstraintSet.WRAP_CONTENT)

        // Lets the task view call onContentChanged when it expands or collapses.
        taskView.parentView = this

        taskView.accept(buttonListView)

        return taskView
    }

    /**
     * Skipped for row 0. For position 1, the divider runs from 10 px below row 0's icon to 10 px
     * above row 1's icon. Its start and end both attach to row 0's icon and its width is fixed at
     * 3 dp, so it is centered under the icon column. The MATCH_CONSTRAINT height fills the
     * vertical gap.
     */
    internal fun addDividerView(constraintSet: ConstraintSet, position: Int, layoutRoot: ConstraintLayout) {
        if (position <= 0) return
        val dividerView = View(context)
        dividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDisabled))
        dividerView.alpha = 0.6f

        dividerView.id = View.generateViewId()
        layoutRoot.addView(dividerView)

        constraintSet.connect(dividerView.id, ConstraintSet.START, idList[position - 1].first, ConstraintSet.START)
        constraintSet.connect(dividerView.id, ConstraintSet.END, idList[position - 1].first, ConstraintSet.END)
        constraintSet.connect(dividerView.id, ConstraintSet.TOP, idList[position - 1].first, ConstraintSet.BOTTOM, 10)
        constraintSet.connect(dividerView.id, ConstraintSet.BOTTOM, idList[position].first, ConstraintSet.TOP, 10)

        constraintSet.constrainHeight(dividerView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)

        constraintSet.constrainWidth(dividerView.id, AppUtils.dpToPx(3, context.resources))

        constraintSet.applyTo(layoutRoot)
    }

    /**
     * Icons sit at the parent start. Row 0 starts at the top, and each later icon sits below the
     * previous row's task view (idList[position - 1].second), so an expanded explanation pushes
     * the following rows down.
     */
    internal fun constrainIconView(constraintSet: ConstraintSet, iconView: ImageView, position: Int, layoutRoot: ConstraintLayout) {
        constraintSet.connect(iconView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        if (position == 0) {
            constraintSet.connect(iconView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        } else {
            constraintSet.connect(iconView.id, ConstraintSet.TOP, idList[position - 1].second, ConstraintSet.BOTTOM)
        }

        val space = context.resources.getDimensionPixelSize(R.dimen.image_medium_width)
        constraintSet.constrainWidth(iconView.id, space)
        constraintSet.constrainHeight(iconView.id, space)

        constraintSet.applyTo(layoutRoot)
    }

    /**
     * A null lab or a null task list adds no rows. The forEachIndexed index is the position the
     * helpers use to index idList.
     */
    override fun accept(entity: Lab?) {
        entity?.apply {
            tasks?.forEachIndexed { index, labTask ->
                addTask(labTask, index)
            }
        }
    }
}
