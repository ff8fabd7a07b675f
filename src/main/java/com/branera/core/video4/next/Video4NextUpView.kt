/*
 * Shows a full-size overlay that offers the next video and counts down ten seconds before playing
 * it. showNextUp makes the view visible, sets the title and starts a CountDownTimer whose ticks
 * fill the circular progress bar. Tapping the progress bar, or letting the timer finish, hides the
 * view and calls the next-video listener. Tapping cancel stops the timer, hides the view and calls
 * the cancel listener. The single timer field is shared by these paths, and both click handlers
 * cancel it before they act.
 */
package com.branera.core.video4.next

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.branera.branera.R
import com.branera.core.widget.CircularProgressBar
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class Video4NextUpView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): LinearLayout(
        context,
        attrs,
        defStyleAttr
), KodeinAware {

    private var timer: CountDownTimer? = null
    private val parentKodein by closestKodein()
    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    init {
        inflateLayout(attrs, defStyleAttr)
    }

    /**
     * Child views are looked up on every access rather than cached. They exist only after
     * inflateLayout runs in init, and the ?. calls turn a missing id into a no-op.
     */
    private val progressBar: CircularProgressBar?
        get() = findViewById(R.id.content_core_exo2_next_up_progress_bar)

    private val nextVideoTitle: TextView?
        get() = findViewById(R.id.content_core_exo2_next_up_title)

    private val cancelAutoplayButton: View?
        get() = findViewById(R.id.content_core_exo2_next_up_cancel)

    /**
     * The progress ring doubles as the next-video button, so tapping it skips the rest of the
     * countdown.
     */
    private val nextVideoButton: View?
        get() = progressBar

    fun inflateLayout(attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.content_core_exo2_next_up, this)
        setOnClickListener(EmptyClickListener)
    }

    fun showNextUp(nextUpText: String, nextVideo: OnClickListener, cancelClicked: OnClickListener) {
        visibility = View.VISIBLE
        nextVideoTitle?.text = nextUpText
        cancelAutoplayButton?.setOnClickListener {
            timer?.cancel()
            visibility = View.GONE
            cancelClicked.onClick(it)
        }
        // The maximum is in milliseconds so that onTick can pass elapsed time directly; with 3000
        // ms remaining, the progress is 10000 - 3000 = 7000 of 10000.
        progressBar?.setMax(TIMER_DURATION.toInt())
        progressBar?.setProgress(0f)
        nextVideoButton?.setOnClickListener {
            timer?.cancel()
            visibility = View.GONE
            nextVideo.onClick(it)
        }
        // Cancels a countdown left over from an earlier call, so two timers can't both fire
        // nextVideo.
        timer?.cancel()
        timer = object :
                CountDownTimer(
                        TIMER_DURATION,
                        COUNTDOWN_INTERVAL
                ) {
            override fun onFinish() {
                progressBar?.setProgress(TIMER_DURATION.toFloat())
                visibility = View.GONE
                nextVideo.onClick(nextVideoButton)
            }

            override fun onTick(millisUntilFinished: Long) {
                progressBar?.setProgress((TIMER_DURATION - millisUntilFinished).toFloat())
            }
        }.also { it.start() }
    }

    companion object {
        /**
         * Ten seconds with a tick every 50 ms gives about 200 progress updates per countdown.
         */
        const val TIMER_DURATION = 10 * 1000L
        const val COUNTDOWN_INTERVAL = 50L
    }

    // Swallows clicks so they do not reach the views underneath this overlay.
    private object EmptyClickListener : OnClickListener {
        override fun onClick(v: View?) {}
    }
}
