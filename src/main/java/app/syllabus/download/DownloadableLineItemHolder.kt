/*
 * Displays one downloadable list row and keeps it in step with a ContentDownloadPresenter that
 * drives it through the DownloadView callbacks. updateView resets the row, lets the subclass fill
 * it through bindContent and then hands the holder to the controller. After that the controller
 * pushes progress, status text and online or offline state back through the final overrides.
 * Separately, the delete state inherited from DeletableHolder swaps the flipper child and
 * cross-fades the root background, and the chosen default background returns only once delete mode
 * is off.
 */
package app.syllabus.download

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.deletable.DeletableHolder
import app.resources.ids.ViewIdConstants
import app.util.SnackbarHelper.setEnabledIfNeeded
import app.util.SnackbarHelper.setVisibilityIfNeeded
import com.branera.core.widget.progressbar.CircularProgressBar2
import com.branera.branera.R

abstract class DownloadableLineItemHolder<E, C: ContentDownloadPresenter<E>>(itemView: View, internal val controller: C): DeletableHolder<E>(itemView), ContentDownloadPresenter.DownloadView<E> {
    /**
     * Optional background drawable; when it is non-null, applyDefaultBackground uses it instead of
     * defaultBackgroundColor.
     */
    private var defaultBackgroundDrawable: Int? = null
    private var defaultBackgroundColor = R.color.colorBackground

    init {
        // Only the platform ProgressBar used on API 21 and below gets this tint, applied to its
        // indeterminate drawable.
        getLollipopProgressBar()?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(itemView.context, R.color.learning_center_primary_blue_dark),
            PorterDuff.Mode.SRC_ATOP
        )
        // "Download" starts the row's download, or stops a running one.
        itemView.findViewById<View>(ViewIdConstants.content_downloadable_line_item_download_clickable)?.setOnClickListener { controller.toggleDownload() }
    }

    val frontImageView: ImageView? get() = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_flipview2_front)
    private fun getFlipView(): ViewFlipper? = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_flipview2)
    fun getCircularProgressBar(): CircularProgressBar2? = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_circular_progress)
    fun getLollipopProgressBar(): ProgressBar? = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_circular_progress_lollipop)
    fun getPercentageView(): TextView? = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_percentage)
    val subtitleView: TextView? get() = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_subtitle)
    val titleView: TextView? get() = itemView.findViewById(ViewIdConstants.content_downloadable_line_item_title)

    /**
     * update views based on whether or not the item is downloading.
     */
    private fun setViewsForDownloading(downloading: Boolean, overridePercent: Boolean = downloading) {
        // Example: downloading=true hides the subtitle and the flipper and shows the progress bar
        // and percentage; false does the reverse, unless overridePercent is passed separately.
        val titleVisibility = if (downloading) View.GONE else View.VISIBLE
        val downloadingVisibility = if (overridePercent) View.VISIBLE else View.GONE
        subtitleView?.setVisibilityIfNeeded(titleVisibility)
        setProgressVisibility(downloadingVisibility)
        getPercentageView()?.setVisibilityIfNeeded(downloadingVisibility)
        itemView.findViewById<ViewFlipper>(ViewIdConstants.content_downloadable_line_item_flipview2)?.setVisibilityIfNeeded(titleVisibility)
    }

    fun changeDefaultBackground(@ColorRes defaultBackgroundColor: Int, @DrawableRes defaultBackgroundDrawable: Int? = null) {
        // Background is reapplied only when the color or the drawable actually changes, so
        // repeated calls with the same values do nothing.
        val doNotify = defaultBackgroundColor != this.defaultBackgroundColor || defaultBackgroundDrawable != this.defaultBackgroundDrawable
        this.defaultBackgroundColor = defaultBackgroundColor
        this.defaultBackgroundDrawable = defaultBackgroundDrawable
        if (doNotify) {
            // While delete mode is on this applies nothing, so the new default shows up only after
            // delete mode ends.
            applyDefaultBackground()
        }
    }

    /**
     * Subclasses fill in the row's content here; it runs after updateView has reset the shared
     * views and before the controller binds.
     */
    abstract fun bindContent(item: E?)

    /**
     * Exposes the holder's isDownloadEnabled to the presenter through the DownloadView interface;
     * subclasses cannot override it.
     */
    final override val isDownloadEnabled2: Boolean get() = isDownloadEnabled

    final override fun updateView(item: E?) {
        val frontImageView = this.frontImageView
        frontImageView?.setColorFilter(primaryColor)
        subtitleView?.maxLines = 2
        // Clears any percentage left over from an earlier item bound to this holder before the
        // controller reports new progress.
        getPercentageView()?.text = ""
        bindContent(item)
        // Binding the controller last means any state it pushes back at once lands on views that
        // are already reset and filled.
        controller.bind(this, item)
    }

    fun refreshController() {
        controller.refreshState()
    }

    final override fun updateProgress(percent: Int, totalBytes: Long, damageBytes: Long) {
        // A percent of exactly 0 turns the circular bar indeterminate; any positive value makes it
        // determinate.
        setStopVisible(percent == 0)
        // Example: percent 42 shows the formatted percentage string and sets the bar to 42;
        // percent 0 or below leaves the text empty.
        val text = if (percent > 0)  itemView.context.getString(R.string.content_download_progress_percentage, percent) else ""
        setProgressValue(percent)
        getPercentageView()?.text = text
    }

    final override fun showStatus(@StringRes stringRes: Int?, @ColorRes colorId: Int?) {
        val textView = itemView.findViewById<TextView>(ViewIdConstants.content_downloadable_line_item_download_clickable)
        textView?.let { tv ->
            val statusText = if (stringRes != null && stringRes != R.string.empty_string) stringRes else null
            val enabled = statusText != null
            tv.setVisibilityIfNeeded(if (statusText != null) View.VISIBLE else View.GONE)
            tv.setEnabledIfNeeded(enabled)
            if (statusText != null) {
                // Only positive resource ids are passed to setText; any other non-null value falls
                // back to empty_string.
                if (statusText > 0) {
                    tv.setText(statusText)
                } else {
                    tv.setText(R.string.empty_string)
                }
                colorId?.let {
                    // A color is applied only for a positive id; otherwise the button keeps
                    // whatever color it had.
                    if (colorId > 0) {
                        tv.setTextColor(ContextCompat.getColor(tv.context, colorId))
                    }
                }
            }
        }
    }

    final override fun showOffline() {
        // Offline rows are dimmed to 60% opacity; showOnline restores full opacity.
        itemView.findViewById<RelativeLayout>(ViewIdConstants.content_downloadable_line_item_root)?.alpha = ALPHA_TRANSPARENT
    }

    final override fun showNotDownloaded() {
        // Passing empty_string makes showStatus hide and disable the download button, so the color
        // argument is never applied here.
        showStatus(R.string.empty_string, R.color.learning_center_primary_black)
    }

    fun setProgressValue(progress: Int) {
        // Above Lollipop (API 22 and up) the custom circular bar shows the progress; on older
        // devices no progress value is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getCircularProgressBar()?.setProgress(progress)
        }
    }

    fun setProgressVisibility(visibility: Int) {
        // Exactly one of the two bars can be visible: the custom one above Lollipop and the
        // platform one otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getCircularProgressBar()?.setVisibilityIfNeeded(visibility)
            getLollipopProgressBar()?.setVisibilityIfNeeded(View.GONE)
        }
        else {
            getCircularProgressBar()?.setVisibilityIfNeeded(View.GONE)
            getLollipopProgressBar()?.setVisibilityIfNeeded(visibility)
        }
    }

    final override fun setStopVisible(display: Boolean) {
        // Every call switches the row into downloading layout, whatever the value of display.
        setViewsForDownloading(true)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getCircularProgressBar()?.isIndeterminate = display
        }
    }

    final override fun showOnline() {
        itemView.findViewById<RelativeLayout>(ViewIdConstants.content_downloadable_line_item_root)?.alpha = ALPHA_OPAQUE
    }

    final override fun clearStatus() {
        setViewsForDownloading(false)
    }

    final override fun onDeleteEnabledChanged(previous: Boolean) {
        // Entering delete mode fades from the default color to colorDisabled; leaving it fades
        // back.
        if (deleteEnabled) {
            animateBackgroundTransition(defaultBackgroundColor, R.color.colorDisabled, previous)
        }
        else {
            animateBackgroundTransition(R.color.colorDisabled, defaultBackgroundColor, previous)
        }
    }

    private fun applyDefaultBackground() {
        // While delete mode is on the delete background stays in place; the default is restored
        // only when delete mode is off.
        if (!deleteEnabled) {
            if (defaultBackgroundDrawable != null) {
                itemView.findViewById<RelativeLayout?>(ViewIdConstants.content_downloadable_line_item_root)?.setBackgroundResource(defaultBackgroundDrawable!!)
            } else {
                itemView.findViewById<RelativeLayout?>(ViewIdConstants.content_downloadable_line_item_root)?.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        defaultBackgroundColor
                    )
                )
            }
        }
    }

    fun animateBackgroundTransition(@ColorRes from: Int, @ColorRes to: Int, animate: Boolean) {
        if (animate) {
            getFlipView()?.flipInterval = 150
            // Child 1 of the flipper is shown in delete mode and child 0 otherwise.
            getFlipView()?.displayedChild = if (deleteEnabled) 1 else 0
            val fromColor = ContextCompat.getColor(itemView.context, from)
            val toColor = ContextCompat.getColor(itemView.context, to)
            val colorAnimator = ValueAnimator()
            // The two resolved ARGB colors are interpolated by ArgbEvaluator over 100 ms, and each
            // frame is painted on the row root.
            colorAnimator.setIntValues(fromColor, toColor)
            colorAnimator.duration = DEFAULT_ANIMATION_DURATION
            colorAnimator.setEvaluator(ArgbEvaluator())
            colorAnimator.addUpdateListener {
                (itemView.findViewById<RelativeLayout>(ViewIdConstants.content_downloadable_line_item_root))?.setBackgroundColor(it.animatedValue as Int);
            }
            colorAnimator.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // When delete mode is off this swaps the final animated color for the default
                    // drawable or color; when it is on, the last animated color stays.
                    applyDefaultBackground()
                }
            })
            colorAnimator.start()
        }
        else {
            getFlipView()?.flipInterval = 0
            getFlipView()?.displayedChild = if (deleteEnabled) 1 else 0
            // Without animation the delete color is set directly; the following
            // applyDefaultBackground then does nothing while delete mode is on.
            if (deleteEnabled) {
                itemView.findViewById<RelativeLayout?>(ViewIdConstants.content_downloadable_line_item_root)?.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, to)
                )
            }
            applyDefaultBackground()
        }
    }

    fun isControllerActive(): Boolean {
        // Delegates to the controller; the holder keeps no active flag of its own.
        return controller.checkActive()
    }
    companion object {
        const val ALPHA_OPAQUE = 1f
        const val ALPHA_TRANSPARENT = 0.6f
        /**
         * Length of the background color animation in animateBackgroundTransition.
         */
        const val DEFAULT_ANIMATION_DURATION: Long = 100 // ms
    }
}

/** The delete state that [DeletableHolder] keeps. */
private val DeletableHolder<*>.deleteEnabled: Boolean
    get() = getDeleteEnabled()
