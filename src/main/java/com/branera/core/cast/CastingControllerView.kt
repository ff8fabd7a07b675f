/*
 * A remote-control view for casting that inflates its layout and then forwards button presses and
 * seek-bar drags to a CastingControllerCallback. Play and pause are two buttons that swap
 * visibility. A touch flag shared between the touch listener and the change listener decides when
 * the position label follows progress.
 */
package com.branera.core.cast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import com.branera.branera.R
import app.util.AppUtils

class CastingControllerView @JvmOverloads constructor(context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    init {
        initControls(context)
    }

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP by the seek bar's touch listener.
     * onProgressChanged compares it with fromUser.
     */
    internal var userIsSeeking = false

    var castingControllerCallback: CastingControllerCallback? = null

    /**
     * Seeks relative to the bar's current progress, without clamping. For example, progress 5000
     * with offset -10000 calls onSeekTo(-5000). Nothing is sent if the bar is missing.
     */
    private fun seekBy(offset:Int) {
        findViewById<SeekBar>(R.id.cast_remote_progress)?.apply {
            castingControllerCallback?.onSeekTo(this.progress + offset)
        }
    }

    private fun notifyComplete() {
        castingControllerCallback?.onCompleteClicked()
    }

    /**
     * Runs when pause is tapped. It swaps the buttons so play shows, then asks the callback to
     * pause.
     */
    private fun showPlayButton() {
        findViewById<ImageButton>(R.id.cast_remote_play)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.cast_remote_pause)?.visibility = View.GONE
        castingControllerCallback?.onPauseRequested()
    }

    /**
     * Runs when play is tapped. It swaps the buttons so pause shows, then asks the callback to
     * play.
     */
    private fun showPauseButton() {
        findViewById<ImageButton>(R.id.cast_remote_play)?.visibility = View.GONE
        findViewById<ImageButton>(R.id.cast_remote_pause)?.visibility = View.VISIBLE
        castingControllerCallback?.onPlayRequested()
    }

    private fun initControls(context: Context) {

        // The layout must be inflated into this view first, because every findViewById below
        // depends on it.
        LayoutInflater.from(context).inflate(R.layout.content_view_cast_remote_controller, this)

        findViewById<ImageButton>(R.id.cast_remote_rew)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) = seekBy(-10000)
        })

        findViewById<ImageButton>(R.id.cast_remote_play)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) = showPauseButton()
        })

        findViewById<ImageButton>(R.id.cast_remote_pause)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) = showPlayButton()
        })

        // Hides pause at the start, so the view opens showing play.
        findViewById<ImageButton>(R.id.cast_remote_pause)?.visibility = View.GONE

        findViewById<ImageButton>(R.id.cast_remote_ffwd)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) = seekBy(30000)
        })

        findViewById<ImageButton>(R.id.cast_remote_complete)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) = notifyComplete()
        })

        findViewById<SeekBar>(R.id.cast_remote_progress)?.apply {

            // Returns false so that the SeekBar still handles the touch itself after the flag is
            // updated.
            setOnTouchListener(object: View.OnTouchListener {
                override fun onTouch(v: View, e: MotionEvent): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_UP -> {
                            userIsSeeking = false
                        }
                        MotionEvent.ACTION_DOWN -> {
                            userIsSeeking = true
                        }
                    }
                    return false
                }
            })

            setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Sends a single seek with the final progress when the drag ends. No seeks are
                // sent while dragging.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    this@CastingControllerView.findViewById<SeekBar>(R.id.cast_remote_progress)?.apply {
                        castingControllerCallback?.onSeekTo(progress)
                    }

                }
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The label updates when both values agree. These cases are programmatic
                    // updates while untouched, and user drags while touched. A programmatic update
                    // during a touch is skipped, so the label follows the finger.
                    if (fromUser == userIsSeeking) {
                        this@CastingControllerView.findViewById<TextView>(R.id.cast_remote_position)?.apply {
                            text = AppUtils.formatDuration(progress)
                        }
                    }
                    // The duration label is refreshed from max on every change, whatever the
                    // seeking state.
                    seekBar?.apply {
                        this@CastingControllerView.findViewById<TextView>(R.id.cast_remote_duration)?.apply {
                            text = AppUtils.formatDuration(max)
                        }
                    }
                }
            })
        }
    }

    interface CastingControllerCallback {

        fun onSeekTo(to:Int)

        fun onPauseRequested()

        fun onPlayRequested()

        fun onCompleteClicked()
    }
}
