/*
 * Shows a video's subtitle lines in a list that follows playback and lets a tap on a line seek the
 * player. Progress events from the event bus go to the adapter, which updates its current line
 * index (previousIndex). syncScroll then smooth-scrolls that line to the top unless the user has
 * dragged the list. A drag shows a return button, and a tap on that button or on a line resumes
 * following. loadSubtitles registers with the bus, and releaseResources(true) unregisters.
 */
package com.branera.core.video4.transcripts.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.branera.branera.R
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.video.subtitles.VideoSubtitleTable as VideoSubtitleDao
import app.event.ProgressEvent
import app.events.bus.EventPublisher as EventBus
import app.transcript.ui.ProgressListener
import app.transcript.ui.TranscriptAdapter as TranscriptsViewListAdapter
import com.branera.core.model.video.VideoSubtitle
import com.branera.core.util.RecyclerViewInitializer

import kotlinx.android.synthetic.main.content_transcripts_view.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class TranscriptsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), KodeinAware {

    private val parentKodein by closestKodein()
    /**
     * Extends the nearest parent container and adds a provider binding for the adapter; the
     * delegated property below retrieves it once, so this view keeps a single adapter.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<TranscriptsViewListAdapter>() with provider {
            val eventPublisher: EventBus = instance()
            TranscriptsViewListAdapter(eventPublisher)
        }
    }

    private val subtitleDao by instance<VideoSubtitleDao>()
    private val adapter by instance<TranscriptsViewListAdapter>()
    private val eventBus by instance<EventBus>()

    private var videoId = ""
    /**
     * -1 means no line is being followed, so the next syncScroll scrolls to whatever index the
     * adapter holds, unless that index is also -1.
     */
    private var currentScrollTarget = -1
    private var manualScroll = false

    // Brings the target line to the top of the list at a slow, fixed speed
    private val scroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel; at 480 dpi this is about 0.21 ms, so a 1000 px scroll takes
            // roughly 208 ms.
            return 100f / displayMetrics.densityDpi
        }
    }
    var seekListener: ProgressListener? = null

    init {
        initViews(attrs, defStyleAttr)
    }

    /**
     * Without forced, only the adapter is recycled and the view stays subscribed to progress
     * events.
     */
    fun releaseResources(forced: Boolean) {
        if (forced)
            eventBus.unregister(this)
        adapter.recycle(forced)
    }

    fun hideReturnButton() {
        manualScroll = false
        content_transcripts_view_return_button?.visibility = View.GONE
    }

    fun initViews(attrs: AttributeSet?, defStyleAttr: Int) {
        FrameLayout.inflate(context, R.layout.content_transcripts_view, this)
        adapter.itemOnClick = object : ItemClickListener<VideoSubtitle> {
            override fun itemClicked(body: VideoSubtitle?, viewHolder: EntityViewHolder<VideoSubtitle>) {
                body?.let {
                    // The start time is multiplied by 1000 before it goes to the listener, so 12.5
                    // becomes 12500.
                    seekListener?.onProgressChanged((it.timestampStart * 1000).toLong())
                    // Marks the current index as already reached, so syncScroll scrolls again only
                    // once the adapter's index changes.
                    currentScrollTarget = adapter.previousIndex
                    hideReturnButton()
                }
            }
        }
        RecyclerViewInitializer.initRecyclerView(context, content_transcripts_view_recyclerview, adapter, 1, true)

        // A user drag stops the automatic following of the current line
        content_transcripts_view_recyclerview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only a user drag counts; the scrolls that syncScroll starts never enter the
                // dragging state, so they do not stop the following.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    manualScroll = true
                    currentScrollTarget = -1
                    showReturnButton()
                }
            }
        })
        content_transcripts_view_return_button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideReturnButton()
                // The drag set the target to -1, so this scrolls back to the current line at once.
                syncScroll()
            }
        })
    }

    fun loadSubtitles(videoId: String?) {
        // A blank id or the id already loaded is ignored, so the list is not reloaded for the same
        // video.
        if (!videoId.isNullOrBlank() && videoId != this.videoId) {
            eventBus.register(this)
            this.videoId = videoId
            adapter.refreshList(subtitleDao.getSubtitles(videoId))
        }
    }

    fun syncScroll() {
        // Skipping when the index equals the target keeps repeated progress events for the same
        // line from restarting the scroll.
        if (!manualScroll && adapter.previousIndex != currentScrollTarget) {
            currentScrollTarget = adapter.previousIndex
            scroller.targetPosition = adapter.previousIndex
            content_transcripts_view_recyclerview?.layoutManager?.startSmoothScroll(scroller)
        }
    }

    fun showReturnButton() {
        content_transcripts_view_return_button?.visibility = View.VISIBLE
    }

    /**
     * Delivered on the main thread because the handler updates the adapter and starts view
     * scrolling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(playerEvent: ProgressEvent) {
        adapter.onProgressChanged(playerEvent.progress)
        syncScroll()
    }
}
