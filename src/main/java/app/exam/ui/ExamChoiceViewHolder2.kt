package app.exam.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import adapter.list.EntityViewHolder
import app.resources.ids.ViewIdConstants
import app.util.AppUtils
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamQuestionChoice

class ExamChoiceViewHolder2(itemView: View) : EntityViewHolder<ExamQuestionChoice>(itemView) {
    companion object {
        /**
         * Length in milliseconds of each colour transition.
         */
        const val DEFAULT_DURATION = 150L
    }

    /**
     * Labels indexed by examChoiceOrder: order 0 is "A", order 6 is "G".
     */
    private val numbersList: List<String> = listOf("A", "B", "C", "D", "E", "F", "G")

    /** The color of the text for unselected answer choices.  */
    private val unselectedTextColor: Int

    /** The background color of unselected answer choices. */
    private val unselectedBackgroundColor: Int

    /** The background color of selected answer choices. */
    private val selectedBackgroundColor: Int

    /**
     * Colours are resolved once per holder; the answer text starts in unselectedTextColor before
     * any bind.
     */
    init {
        unselectedTextColor = ContextCompat
                .getColor(itemView.context, R.color.black)
        unselectedBackgroundColor = ContextCompat
                .getColor(itemView.context, R.color.white)
        selectedBackgroundColor = ContextCompat
                .getColor(itemView.context, R.color.off_white_light)
        itemView.findViewById<TextView>(ViewIdConstants.sticky_text)?.setTextColor(unselectedTextColor)
    }

    /**
     * Animates between two colors.
     *
     * @param backgroundFromColor
     * Start color for the background.
     * @param backgroundToColor
     * End color for the background.
     * @param numberBackgroundColor
     * Color for the number background.
     * @param numberTextColor
     * Color for the number text.
     */
    private fun animateColors(backgroundFromColor: Int, backgroundToColor: Int,
                              numberBackgroundColor: Int, numberTextColor: Int) {
        // set up animator for background
        val backgroundAnimator = ValueAnimator()
        backgroundAnimator.setIntValues(backgroundFromColor, backgroundToColor)
        // Without ArgbEvaluator the packed ARGB ints would be blended as plain numbers, giving
        // unrelated colours.
        backgroundAnimator.setEvaluator(ArgbEvaluator())
        backgroundAnimator.duration = DEFAULT_DURATION
        backgroundAnimator.addUpdateListener { valueAnimator -> itemView.setBackgroundColor(valueAnimator.animatedValue as Int) }

        // set up animator for number background
        val numberBackgroundAnimator = ValueAnimator()
        // Starts from the widget's current colour, so an interrupted transition carries on from
        // there; the background starts from the fixed from-colour.
        numberBackgroundAnimator.setIntValues(itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number).innerBackgroundColor, numberBackgroundColor)
        numberBackgroundAnimator.setEvaluator(ArgbEvaluator())
        numberBackgroundAnimator.duration = DEFAULT_DURATION
        // The view is looked up again on every frame and skipped if absent.
        numberBackgroundAnimator.addUpdateListener { valueAnimator ->
            itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number)?.let {
                it.innerBackgroundColor = valueAnimator.animatedValue as Int
            }
        }

        // set up animator for number text
        val numberTextAnimator = ValueAnimator()
        numberTextAnimator.setIntValues(itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number).textColor, numberTextColor)
        numberTextAnimator.setEvaluator(ArgbEvaluator())
        numberTextAnimator.duration = DEFAULT_DURATION
        numberTextAnimator.addUpdateListener { valueAnimator ->
            itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number)?.let {
                it.textColor = valueAnimator.animatedValue as Int
            }
        }

        // start the animations
        backgroundAnimator.start()
        // All three share DEFAULT_DURATION, so they finish together.
        numberBackgroundAnimator.start()
        numberTextAnimator.start()
    }

    /**
     * Toggles selection of this entity and adjusts the animation.
     *
     * @return Returns True if selected, or False otherwise.
     */
    fun toggleSelection(): Boolean {
        val choice = entity

        // change to the opposite of the current value
        if (choice != null) {
            // The model flag flips first; the colours follow the new value.
            choice.isUserSelected = !choice.isUserSelected

            if (choice.isUserSelected) {
                animateColors(unselectedBackgroundColor, selectedBackgroundColor,
                        primaryColor, primaryTextColor)
            } else {
                // Deselecting restores the number's unselected look: background-coloured fill with
                // primary-coloured text.
                animateColors(selectedBackgroundColor, unselectedBackgroundColor,
                        unselectedBackgroundColor, primaryColor)
            }
        }

        // False when no entity is bound.
        return entity?.isUserSelected ?: false
    }

    override fun updateView(choice: ExamQuestionChoice?) {
        // A null choice leaves the previous content in place.
        choice ?: return

        // update the number for the choice
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number)?.let {
            // Orders outside 0..6 show the number itself: order 9 shows "9", order -1 shows "-1".
            it.text = numbersList.getOrNull(choice.examChoiceOrder) ?: choice.examChoiceOrder.toString()
        }

        // update the text for the answer choice
        itemView.findViewById<TextView>(ViewIdConstants.sticky_text)?.let {
            // Trimming removes leading and trailing whitespace left by the HTML conversion.
            it.text = AppUtils.convertHtmlToSpannable(choice.text).trim()
        }

        // set the list item color
        if (entity?.isUserSelected == true) {
            // show selected colors
            animateColors(unselectedBackgroundColor, selectedBackgroundColor,
                    primaryColor, primaryTextColor)
        } else {
            // show unselected colors
            itemView.findViewById<TextView>(ViewIdConstants.sticky_text)?.setTextColor(unselectedTextColor)
            // Unselected rows are set instantly, so a recycled row drops its selected look at
            // once; selected rows animate from unselected on every bind.
            itemView.setBackgroundColor(unselectedBackgroundColor)
            itemView.findViewById<CircularProgressBar>(ViewIdConstants.answer_number)?.let {
                // The ring colour is set only here; the animations never change it.
                it.unfinishedStrokeColor = primaryColor
                it.innerBackgroundColor = unselectedBackgroundColor
                it.textColor = primaryColor
            }
        }
    }
}
