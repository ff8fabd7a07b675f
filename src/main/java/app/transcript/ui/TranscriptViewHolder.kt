/*
 * Shows one subtitle row with its time range and text, and colours it when the latest playback
 * progress falls inside that range. updateView registers the holder on the event bus. Each
 * ProgressEvent arrives on a background thread, stores the progress and posts a redraw to the
 * view. recycle removes the subscription only when asked to.
 */
package app.transcript.ui

import adapter.list.EntityViewHolder
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.branera.branera.R.color as ColorIds
import app.dialog.ViewIds
import app.event.ProgressEvent
import app.events.bus.EventPublisher
import app.playback.host.Recyclable
import app.util.TimeFormat
import com.branera.core.model.video.VideoSubtitle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TranscriptViewHolder(itemView: View,
                           private val eventBus: EventPublisher) : EntityViewHolder<VideoSubtitle>(itemView), Recyclable
{
    // Latest progress from events; at the starting 0.0 only a cue starting below 1 s and ending at
    // 1 s or later is highlighted.
    private var currentVideoProgress : Double = 0.0

    private fun formatTimestampRange(startSeconds: Double, endSeconds: Double) : String
    {
        // Fractions are dropped before formatting, so 3.9 s formats the same as 3 s.
        return "${TimeFormat.durationToHoursMinutesSeconds(startSeconds.toLong(), false)} " +
               "-> ${TimeFormat.durationToHoursMinutesSeconds(endSeconds.toLong(), false)}"
    }

    override fun updateView(entity: VideoSubtitle?)
    {
        eventBus.register(this)

        // A null entity is drawn as the range 0 to 0 with empty text.
        val timestampStart = entity?.timestampStart ?: 0.0
        val timestampEnd = entity?.timestampEnd ?: 0.0

        itemView.findViewById<TextView>(ViewIds.viewholder_transcripts_timestamp)
            ?.let { it.text = formatTimestampRange(timestampStart, timestampEnd) }

        itemView.findViewById<TextView>(ViewIds.viewholder_transcripts_text)
            ?.let { it.text = entity?.text ?: "" }

        // Bounds are compared in whole seconds
        if (currentVideoProgress >= timestampStart.toLong() && currentVideoProgress < timestampEnd.toLong())
        {
            // For a cue from 10.7 to 15.2 s the bounds become 10 and 15, so progress 10.2 is
            // highlighted while 15.1 is not.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, ColorIds.learning_center_green_highlight))
        }
        else
        {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, ColorIds.colorPrimary))
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(progressEvent: ProgressEvent)
    {
        currentVideoProgress = progressEvent.progress
        // The post moves the redraw onto the view's thread, and it redraws whatever entity the
        // holder is bound to when it runs.
        itemView.post { updateView(entity) }
    }

    override fun recycle(unregisterBus: Boolean)
    {
        if (unregisterBus) eventBus.unregister(this)
    }
}
