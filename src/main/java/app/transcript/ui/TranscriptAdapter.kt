/*
 * Lists a video's subtitles and tracks which cue holds the current playback time.
 * onProgressChanged picks a scan range from the direction of the change, and highlightRange moves
 * currentProgressIndex to the first cue whose half-open range contains the progress. Rows are
 * coloured by the view holders, each built with the shared event bus.
 */
package app.transcript.ui

import adapter.list.EntityAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R.layout as LayoutRes
import app.events.bus.EventPublisher
import com.branera.core.model.video.VideoSubtitle
import kotlin.math.max

class TranscriptAdapter(private val eventBus: EventPublisher) : EntityAdapter<VideoSubtitle, TranscriptViewHolder, String>()
{
    /**
     * Index of the last cue found to contain the progress; it keeps its old value when no cue
     * matches.
     */
    private var currentProgressIndex: Int = 0
    private var currentVideoProgress: Double = 0.0

    override fun getIdFrom(entity: VideoSubtitle?): String? = entity?.id

    override fun onBindViewHolder(holder: TranscriptViewHolder, position: Int)
    {
        holder.bind(getItemAt(position))
    }

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): TranscriptViewHolder
    {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.viewholder_transcripts, parent, false)

        return TranscriptViewHolder(itemView, eventBus)
    }

    fun onProgressChanged(progress: Double)
    {
        val previousProgress = currentVideoProgress
        currentVideoProgress = progress
        // Forward scans run from the last match to the end, backward ones from the start up to but
        // not including it, and equal progress does nothing. With cues 0–5, 5–10 and 10–15 s and
        // index 0, progress 12 scans 0 to 2 and sets index 2; rewinding to 3 then scans 0 to 1 and
        // sets index 0.
        if (progress > previousProgress)
        {
            highlightRange(currentProgressIndex, itemCount)
        }
        else if (progress < previousProgress)
        {
            highlightRange(0, currentProgressIndex)
        }
    }

    private fun highlightRange(start: Int, end: Int)
    {
        for (index in start until end)
        {
            val subtitle = getItemAt(index) ?: continue
            if (currentVideoProgress >= subtitle.timestampStart && currentVideoProgress < subtitle.timestampEnd)
            {
                currentProgressIndex = index
                break
            }
        }
    }

    /**
     * The cue before the current match, clamped so it never drops below 0.
     */
    val previousIndex: Int get() = max(currentProgressIndex - 1, 0)
}
