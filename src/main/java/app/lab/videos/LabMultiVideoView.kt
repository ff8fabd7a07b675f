/*
 * Displays a lab's videos as a spinner above one video player. The layout is inflated once at
 * construction. accept() gives the spinner an adapter built from the lab's videos and attaches a
 * selection listener, so that choosing an item plays that video's playlist URL. It then selects
 * position 0. recycle() passes only to the player; the spinner is left as it is.
 */
package app.lab.videos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import app.logging.Logger
import app.playback.host.InflatingLinearLayout
import app.playback.host.Recyclable
import app.util.VideoPlaylistUrls
import com.branera.core.video4.view.Video4View
import com.branera.branera.R
import com.branera.branera.model.ca.Lab
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/** A view that lists a lab's videos in a spinner and plays the selected one. */
class LabMultiVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InflatingLinearLayout<Lab>(context, attrs,
    defStyleAttr), Recyclable, KodeinAware {

    private val parentKodein by closestKodein()
    /**
     * The container is built lazily on top of the nearest parent container, so by-instance()
     * lookups such as logger resolve through it.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    private val logger: Logger by instance()

    /**
     * A null lab or null video list gives an empty adapter, so the spinner shows no items.
     */
    override fun accept(model: Lab?) {
        // Load videos from lab instance and display them in spinner
        val videos = model?.videos ?: listOf()
        val adapter = LabVideoSpinnerAdapter(context, videos, logger)

        // Each step looks the spinner up by id again; if it is missing, the safe call skips that
        // step without an error.
        findViewById<AppCompatSpinner>(
            app.resources.ids.ViewIdConstants.content_lab_multi_video_spinner)?.setAdapter(adapter)

        findViewById<AppCompatSpinner>(
            app.resources.ids.ViewIdConstants.content_lab_multi_video_spinner)?.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                // The position indexes the adapter captured above, so it matches the list passed
                // in this accept() call. A null item or key falls back to an empty videoUri.
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    findViewById<Video4View>(
                        app.resources.ids.ViewIdConstants.content_lab_multi_video_view)?.playDirect(VideoPlaylistUrls.buildPlaylistUrl(
                        videoUri = adapter.getItem(position)?.s3Key ?: ""), false)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })

        // Select the first video
        findViewById<AppCompatSpinner>(
            app.resources.ids.ViewIdConstants.content_lab_multi_video_spinner)?.setSelection(0)
    }

    /**
     * The destroy flag is forwarded unchanged to the player.
     */
    override fun recycle(destroy: Boolean) {
        findViewById<Video4View>(
            app.resources.ids.ViewIdConstants.content_lab_multi_video_view)?.recycle(destroy)
    }

    override val layoutId = R.layout.content_lab_multi_video

    /**
     * layoutId is declared above this block, so it is already assigned when inflateLayout runs.
     */
    init {
        inflateLayout()
    }

}
