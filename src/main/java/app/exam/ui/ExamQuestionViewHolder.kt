/*
 * Shows one of three states in an exam question row's badge: a draining countdown ring, the
 * question number, or a status icon, hiding the other widgets each time. updateView chooses the
 * state from the item's status. The holder keeps at most one CountDownTimer and cancels it when
 * switching to the number or a status. When the timer runs out, the row switches to the WARNING
 * icon.
 */
package app.exam.ui

import android.content.res.Resources
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import adapter.list.EntityViewHolder
import app.resources.ids.ViewIdConstants
import app.logging.Logger
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.model.ca.exam.ExamQuestionStatus

class ExamQuestionViewHolder(itemView: View, val logger: Logger) :
    EntityViewHolder<QuestionListAdapter.QuestionListAdapterModel>(itemView) {

    companion object {
        const val TAG = "ExamQuestionViewHolder"
    }

    /**
     * Kept so a recycled holder can stop the previous item's timer; otherwise an old timer would
     * keep writing progress into this row's ring and later force the WARNING icon.
     */
    private var countDownTimer: CountDownTimer? = null

    fun startCountdown(timeLimit: Long) {
        itemView.findViewById<AppCompatImageView>(ViewIdConstants.viewholder_exam_question_imageview)?.visibility = View.GONE
        itemView.findViewById<TextView>(ViewIdConstants.viewholder_exam_question_number)?.visibility = View.GONE

        itemView.findViewById<CircularProgressBar>(ViewIdConstants.viewholder_exam_question_progress)?.apply {
            max = timeLimit.toInt()
            visibility = View.VISIBLE

            countDownTimer?.cancel()
            // Ticks every 1000 ms, and the ring's max is the same limit, so a 30000 ms limit
            // starts near full and falls toward zero as each tick writes the remaining time.
            countDownTimer = ProgressCountDownTimer(this, timeLimit, 1000, this@ExamQuestionViewHolder, timeLimit)
            countDownTimer?.start()
        }
    }

    fun showQuestionNumber(position: Int) {
        countDownTimer?.cancel()
        countDownTimer = null
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.viewholder_exam_question_progress)?.visibility = View.GONE
        itemView.findViewById<AppCompatImageView>(ViewIdConstants.viewholder_exam_question_imageview)?.visibility = View.GONE
        itemView.findViewById<TextView>(ViewIdConstants.viewholder_exam_question_number)?.apply {
            visibility = View.VISIBLE
            // position is zero-based, so the first row shows 1.
            text = (position + 1).toString()
        }
    }

    fun cancelTimerAndShowStatus(status: ExamQuestionStatus) {
        countDownTimer?.cancel()
        countDownTimer = null
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.viewholder_exam_question_progress)?.visibility = View.GONE
        itemView.findViewById<TextView>(ViewIdConstants.viewholder_exam_question_number)?.visibility = View.GONE

        setStatusImage(status)
    }

    /**
     * Unlike cancelTimerAndShowStatus, it leaves the timer alone because it is called from the
     * timer's own onFinish.
     */
    fun hideProgressAndShowStatus(status: ExamQuestionStatus) {
        itemView.findViewById<CircularProgressBar>(ViewIdConstants.viewholder_exam_question_progress)?.visibility = View.GONE
        itemView.findViewById<TextView>(ViewIdConstants.viewholder_exam_question_number)?.visibility = View.GONE

        setStatusImage(status)
    }

    fun setStatusImage(status: ExamQuestionStatus) {
        try {
            itemView.findViewById<AppCompatImageView>(ViewIdConstants.viewholder_exam_question_imageview)?.apply {
                this.visibility = View.VISIBLE
                // A non-positive id means the status has no icon; the view is still made visible
                // and the problem is only logged.
                if (status.imageResId > 0) {
                    setImageResource(status.imageResId)
                } else {
                    val message = "ImageRes is invalid for type [${status.value}]"
                    logger.logError(TAG, Exception(message), message)
                }
            }
        } catch (e: Resources.NotFoundException) {
            // setImageResource throws this when the id does not resolve to a drawable; it is
            // logged with its stack trace instead of crashing the list.
            logger.logError(TAG, e,  Log.getStackTraceString(e))
        }
    }

    override fun updateView(item: QuestionListAdapter.QuestionListAdapterModel?) {
        item?.let {
            when {
                it.status == ExamQuestionStatus.ACTIVE -> startCountdown(it.questionTimeLimit)
                it.status == ExamQuestionStatus.NONE -> showQuestionNumber(it.position)
                else -> cancelTimerAndShowStatus(it.status)
            }
        }
    }

    class ProgressCountDownTimer(
        private val bar: CircularProgressBar,
        durationMillis: Long,
        countDownIntervalMillis: Long,
        private val holder: ExamQuestionViewHolder,
        private val timeLimit: Long): CountDownTimer(durationMillis, countDownIntervalMillis) {

        override fun onFinish() {
            holder.hideProgressAndShowStatus(ExamQuestionStatus.WARNING)
        }

        override fun onTick(remainingMillis: Long) {
            bar.progress = remainingMillis
        }
    }
}
